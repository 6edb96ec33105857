// Stand-in for PDF-AS 3's parameters of a verification after an analysis.
package at.gv.egiz.pdfas.deprecated.api.verify;

import at.gv.egiz.pdfas.deprecated.api.analyze.AnalyzeResult;

import java.util.Date;

import lombok.Data;

@Data
public class VerifyAfterAnalysisParameters {
    private AnalyzeResult analyzeResult;
    private boolean returnHashInputData;
    private String signatureDevice;
    private Date verificationTime;

    public boolean getReturnHashInputData() {
        return returnHashInputData;
    }
}
