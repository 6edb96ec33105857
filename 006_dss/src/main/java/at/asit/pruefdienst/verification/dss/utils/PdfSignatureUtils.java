/*
 * Turns a byte range, given as an integer list or as comma-separated text, into a SHA-256 hex
 * fingerprint. Both paths normalise to the same comma-joined string, so equal ranges give equal
 * fingerprints.
 */
package at.asit.pruefdienst.verification.dss.utils;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.experimental.UtilityClass;

import org.apache.commons.lang3.stream.Streams;

@UtilityClass
public class PdfSignatureUtils {
  private static final String LIST_DELIMITER = ",";

  public static String calcByteRangeFingerprint(List<Integer> byteRange) {
    return calcFingerprint(byteRange.stream());
  }

  public static String calcByteRangeFingerprint(String byteRange) {
    String[] ranges = byteRange.split(LIST_DELIMITER);
    // Entries are trimmed before parsing, so "0, 100" and [0, 100] both hash "0,100". An empty or
    // non-numeric entry throws NumberFormatException.
    return calcFingerprint(Streams.of(ranges).map(el -> Integer.parseInt(el.trim())));
  }

  // SHA-256 hex digest of the comma-joined byte range values
  private static String calcFingerprint(Stream<Integer> input) {
    return getHashFromInput(input.map(Object::toString).collect(Collectors.joining(LIST_DELIMITER)));
  }

  private static String getHashFromInput(String input) {
    // Guava renders the digest as 64 lowercase hex characters.
    return Hashing.sha256().hashString(input, StandardCharsets.UTF_8).toString();
  }
}
