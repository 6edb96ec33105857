// Stand-in for PDF-AS 3's verification filter parameters: which signatures the analysis looks for.
package at.gv.egiz.pdfas.deprecated.framework.vfilter;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class VerificationFilterParameters {
    private final boolean extractBinarySignaturesOnly;
    private final boolean assumeOnlySignatureUpdateBlocks;

    public boolean extractBinarySignaturesOnly() {
        return extractBinarySignaturesOnly;
    }

    public boolean assumeOnlySignatureUpdateBlocks() {
        return assumeOnlySignatureUpdateBlocks;
    }
}
