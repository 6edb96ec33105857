// Stand-in for PDF-AS 3's API: analysis and verification of legacy (text-based) signatures.
package at.gv.egiz.pdfas.deprecated.api;

import at.gv.egiz.pdfas.deprecated.api.analyze.AnalyzeParameters;
import at.gv.egiz.pdfas.deprecated.api.analyze.AnalyzeResult;
import at.gv.egiz.pdfas.deprecated.api.exceptions.PdfAsException;
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyAfterAnalysisParameters;
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyResults;

public interface PdfAs {
    AnalyzeResult analyze(AnalyzeParameters parameters) throws PdfAsException;

    VerifyResults verify(VerifyAfterAnalysisParameters parameters) throws PdfAsException;
}
