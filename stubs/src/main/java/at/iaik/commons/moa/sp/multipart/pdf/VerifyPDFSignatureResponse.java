// Stand-in for MOA-SP's response to a PDF signature verification: one result per signature.
package at.iaik.commons.moa.sp.multipart.pdf;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class VerifyPDFSignatureResponse {
    private final List<PDFSignatureResult> pdfSignatureResults;
}
