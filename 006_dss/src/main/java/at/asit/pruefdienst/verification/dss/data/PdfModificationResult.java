/*
 * Holds one signature's modification findings as plain ints and booleans, built through the Lombok
 * builder and read through the generated getters.
 */
package at.asit.pruefdienst.verification.dss.data;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Builder
@ToString
@Getter
public class PdfModificationResult {
    /**
     * PdfModificationResults turns this value into the fingerprint that serves as the signature's
     * lookup key.
     */
    List<Integer> signatureByteRange;
    boolean visualChanges;
    boolean anyChanges;

    List<Integer> pagesVisuallyChanged;
    List<Integer> pagesAnnotationOverlap;
    List<Integer> pagesChangedAfterSignature;
}
