// Stand-in for PDF-AS 3's analysis result: the signatures found in a document.
package at.gv.egiz.pdfas.deprecated.api.analyze;

import at.gv.egiz.pdfas.deprecated.api.commons.SignatureInformation;
import at.knowcenter.wag.deprecated.egov.egiz.pdf.NoSignatureHolder;

import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class AnalyzeResult {
    private final List<SignatureInformation> signatures;
    private final Collection<NoSignatureHolder> noSignatures;
    private final boolean corrected;

    public boolean hasBeenCorrected() {
        return corrected;
    }
}
