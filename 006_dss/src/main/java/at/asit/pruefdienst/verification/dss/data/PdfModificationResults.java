/*
 * Indexes per-signature results by the fingerprint of each signature's byte range, which
 * PdfSignatureUtils computes. A LinkedHashMap keeps the input order for getAllResults.
 */
package at.asit.pruefdienst.verification.dss.data;

import at.asit.pruefdienst.verification.dss.utils.PdfSignatureUtils;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class PdfModificationResults {
    final Map<String, PdfModificationResult> results;

    public PdfModificationResults(List<PdfModificationResult> resultList){
        results = resultList.stream()
            .collect(Collectors.toMap(
                x -> PdfSignatureUtils.calcByteRangeFingerprint(x.getSignatureByteRange()),
                x -> x,
                (v1, v2) -> {
                    // Two results with the same fingerprint make construction fail with this
                    // exception instead of one replacing the other.
                    throw new IllegalStateException("Found same element twice");
                },
              LinkedHashMap::new)
            );
    }

    public Optional<PdfModificationResult> getResult(String fingerprint){
        // An unknown fingerprint gives an empty Optional.
        return Optional.ofNullable(results.get(fingerprint));
    }

    public List<PdfModificationResult> getAllResults(){
        // Returns a new list in insertion order, so changing it leaves the map untouched.
        return Lists.newArrayList(results.values());
    }
}
