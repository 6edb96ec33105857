/*
 * Verifies ASiC containers by sending the container bytes to the ASiC signature client from the
 * MOA-SP connection factory, then turning each returned CMS or XML signature result into a
 * SignatureVerificationResult inside one VerificationRecord. verify first picks the container
 * extension sent with the request: asics by default, or asice if the file name, the mimetype entry
 * or the archive comment read by getComment points to it. If the request fails, it retries once as
 * asice. When userData is given, the bytes are also written to a temporary file opened as a
 * ZipFile, and prepareSignedData with readEntry copies each signature's signed files into a new
 * ZIP attached to its result.
 */
package at.asit.pruefdienst.verification.verifyclient.other;

import asit.moa.client.verify.ASICXMLSignatureResultImpl;

import at.asit.pruefdienst.exception.VerificationException;
import at.asit.pruefdienst.verification.SignatureVerificationResult;
import at.asit.pruefdienst.verification.VerificationRecord;
import at.asit.pruefdienst.verification.VerificationType;
import at.asit.pruefdienst.verification.exception.DocumentNotSignedException;
import at.asit.pruefdienst.verification.verifyclient.AbstractVerifyClient;
import at.iaik.commons.data.DataPackage;
import at.iaik.commons.moa.sp.multipart.asic.ASICCMSSignatureResult;
import at.iaik.commons.moa.sp.multipart.asic.VerifyASICSignatureClient;
import at.iaik.commons.moa.sp.multipart.asic.VerifyASICSignatureResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Implementation of the ASIC verification.
 *
 */
public class ASICVerifyClientImpl extends AbstractVerifyClient {


  /**
   * The four-byte signature of the ZIP end-of-central-directory record, matched byte by byte in
   * getComment.
   */
  private static final byte[] eocdHeader = {0x50, 0x4b, 0x05, 0x06};

  public ASICVerifyClientImpl() {
    super();
  }

  /**
   * Reads the archive comment that follows the ZIP end-of-central-directory record.
   */
  public String getComment(byte[] data) throws UnsupportedEncodingException {

    // partsFound counts how many signature bytes have matched in a row. commentLengthOffset starts
    // at 20 because the comment length field sits 20 bytes after the start of the record.
    int partsFound = 0;
    int commentLengthOffset = 20;

    for (int i = 0; i < data.length - 4; i++) {

      if (data[i] == eocdHeader[partsFound]) {
        partsFound++;
      } else {
        partsFound = 0;
      }

      // The first complete match ends the search. Example: a record starting at byte 100 completes
      // at i = 103, so the offset becomes 20 + 103 - 3 = 120 and the length is read from bytes 120
      // and 121.
      if (partsFound == 4) {


        commentLengthOffset += i - 3;
        break;

      }

    }

    ByteBuffer buffer = ByteBuffer
        .wrap(new byte[] {data[commentLengthOffset], data[commentLengthOffset + 1]});
    // ZIP stores the length little-endian, so bytes 0x05 0x00 give 5, and in the example above the
    // comment is taken from bytes 122 to 126.
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    int commentLength = buffer.getShort();
    String result = "";

    for (int i = commentLengthOffset + 2; i < commentLengthOffset + 2 + (commentLength); i++) {
      // Each byte is cast straight to one char, with no charset decoding.
      result += (char) data[i];
    }

    return result;

  }

  /**
   * Builds an in-memory ZIP holding only those entries of zipFile whose names appear in filenames
   * after URL decoding, each copied under its own name, and wraps it as application/zip. Entries
   * are visited in archive order, so the output follows the container order rather than the list
   * order. If no name matches, the result is an empty archive.
   */
  public DataPackage prepareSignedData(List<String> filenames, ZipFile zipFile) throws IOException {

    Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ZipOutputStream zipOut = new ZipOutputStream(baos);

    List<String> filenames_decoded = new ArrayList<String>();

    // Signed file names arrive URL-encoded, so a name such as a%20b.xml must become a b.xml before
    // it can match the entry name.
    for (String s : filenames)
      filenames_decoded.add(URLDecoder.decode(s));

    while (entries.hasMoreElements()) {
      ZipEntry entry = entries.nextElement();

      if (filenames_decoded.contains(entry.getName())) {

        zipOut.putNextEntry(new ZipEntry(entry.getName()));
        byte[] buffer = readEntry(zipFile, entry);

        zipOut.write(buffer);
        zipOut.flush();
        zipOut.closeEntry();
      }

    }

    // Closing writes the central directory; calling toByteArray before this would give an
    // incomplete archive.
    zipOut.close();

    return new DataPackage("application/zip", baos.toByteArray());
  }

  /**
   * Reads a whole entry into memory in 8 KB chunks; the entry stream is closed even when reading
   * fails.
   */
  private static byte[] readEntry(ZipFile zipFile, ZipEntry entry) throws IOException {
    InputStream in = zipFile.getInputStream(entry);
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] chunk = new byte[8192];
      int bytesRead;
      while ((bytesRead = in.read(chunk)) != -1) {
        out.write(chunk, 0, bytesRead);
      }
      return out.toByteArray();
    } finally {
      in.close();
    }
  }

  @Override
  public VerificationRecord verify(Object candidate, Map<String, Object> userData)
      throws VerificationException {
    VerificationRecord verificationRecord = deps.getVRecordFactory().create();
    File f = null;
    ZipFile zipFile = null;
    try {
      Set<String> signatureTypes = new HashSet<String>();

      VerifyASICSignatureClient verifyASICSignatureClient =
          deps.getMoaSpConnectionFactory().createASICSignatureClient();
      // A candidate that is not a byte array fails this cast, and the outer catch wraps the
      // resulting exception as VerificationException.
      verifyASICSignatureClient.setAsicSignature((byte[]) candidate);
      // asics is the default, and it stays in effect when no userData or no fileName is given.
      verifyASICSignatureClient.setAsicExtension("asics");

      if (userData != null) {
        String fileName = (String) userData.get("fileName");
        // ZipFile needs a file, so the bytes are copied to a temporary file. The archive is used
        // later for mimetype detection and for prepareSignedData.
        f = File.createTempFile("tmp", null);
        FileOutputStream fos = new FileOutputStream(f);
        fos.write((byte[]) candidate);
        fos.close();
        zipFile = new ZipFile(f);

        if (fileName != null) {


          // A known suffix decides the extension directly: .asice and .sce mean asice, while
          // .asics and .scs mean asics.
          if (fileName.endsWith(".asice") || fileName.endsWith(".sce")
              || fileName.endsWith(".asics") || fileName.endsWith(".scs")) {

            if (fileName.endsWith(".asice") || fileName.endsWith(".sce"))
              verifyASICSignatureClient.setAsicExtension("asice");
            else
              verifyASICSignatureClient.setAsicExtension("asics");

          } else {

            Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();

            boolean foundMimetype = false;

            while (entries.hasMoreElements()) {
              ZipEntry entry = entries.nextElement();

              // Only the entry named exactly mimetype is read. Its contents are compared as a
              // whole string, and any other value leaves asics in place.
              if (!entry.getName().equals("mimetype"))
                continue;

              byte[] buffer = readEntry(zipFile, entry);

              String contents = new String(buffer);

              if (contents.equals("application/vnd.etsi.asic-e+zip"))

              {
                verifyASICSignatureClient.setAsicExtension("asice");
              }

              foundMimetype = true;
              break;

            }

            // When there is no mimetype entry, the archive comment is the last source for the
            // container type.
            if (!foundMimetype && getComment((byte[]) candidate)
                .equals("mimetype=application/vnd.etsi.asic-e+zip")) {
              verifyASICSignatureClient.setAsicExtension("asice");
            }

          }

        }
      }

      VerifyASICSignatureResponse verifyASICSignatureResponse = null;
      try {
        verifyASICSignatureResponse = verifyASICSignatureClient.sendVerifyASICSignatureRequest();

      } catch (Exception e) {
        // Any failure of the first request triggers exactly one retry as asice; a second failure
        // goes to the outer catch.
        verifyASICSignatureClient.setAsicExtension("asice");
        verifyASICSignatureResponse = verifyASICSignatureClient.sendVerifyASICSignatureRequest();
      }


      List<ASICCMSSignatureResult> cmsResult = verifyASICSignatureResponse.getAsicCMSSignatureResult();
      List<ASICXMLSignatureResultImpl> xmlResult = verifyASICSignatureResponse.getAsicXMLSignatureResult();

      // A container with both CMS and XML results is rejected, and one with neither is reported as
      // not signed, so exactly one of the two lists is processed below.
      if (cmsResult.size() > 0 && xmlResult.size() > 0) {
        throw new VerificationException("CMS and XML signature in ASIC container?");
      } else if (cmsResult.size() <= 0 && xmlResult.size() <= 0) {

        throw new DocumentNotSignedException("Unable to find any validable signatures.");

      }


      if (cmsResult.size() > 0) {
        for (ASICCMSSignatureResult result : cmsResult) {

          SignatureVerificationResult svResult = deps.getSvrFactory().create(result);

          // zipFile exists only when userData was given, so signed data is attached only in that
          // case.
          if (zipFile != null)
            svResult.addSignedData(prepareSignedData(result.getSignedFiles(), zipFile));

          svResult.setTypeOfVerification(VerificationType.CMS);

          verificationRecord.addSignatureVerificationResult(svResult);
          // Null and empty signature types are skipped, and the set removes duplicates.
          if (svResult.getSignatureType() != null && !svResult.getSignatureType().equalsIgnoreCase(""))
            signatureTypes.add(svResult.getSignatureType());

        }
      } else {

        for (ASICXMLSignatureResultImpl result : xmlResult) {

          SignatureVerificationResult svResult = deps.getSvrFactory().create(result);

          if (zipFile != null)
            svResult.addSignedData(prepareSignedData(result.getSignedFiles(), zipFile));
          svResult.setTypeOfVerification(VerificationType.XML);

          verificationRecord.addSignatureVerificationResult(svResult);

          if (svResult.getSignatureType() != null && !svResult.getSignatureType().equalsIgnoreCase(""))
            signatureTypes.add(svResult.getSignatureType());

        }

      }

      String fileTypeDetails = "";

      // Joins the types as #{X}, #{Y}; the order follows HashSet iteration, not the order of the
      // results.
      for (String s : signatureTypes) {
        if (!"".equals(fileTypeDetails)) {
          fileTypeDetails += ", ";
        }
        fileTypeDetails += "#{" + s + "}";
      }

      verificationRecord.setFileTypeDetails(fileTypeDetails);

      return verificationRecord;


    } catch (Exception e) {
      // VerificationExceptions, including the one thrown above, pass through unchanged; every
      // other exception is wrapped.
      if (e instanceof VerificationException) {
        throw (VerificationException) e;
      }

      throw new VerificationException(e);
    } finally {
      // The archive is closed and the temporary file deleted on every path.
      IOUtils.closeQuietly(zipFile);
      if (f != null)
        f.delete();
    }
  }

  @Override
  public VerificationRecord verify(Object candidate, List<byte[]> detachedData,
      Map<String, Object> userData) throws VerificationException {
    // This client never verifies detached data; the call always fails.
    throw new VerificationException("Detached signatures of this type are not supported yet");
  }
}
