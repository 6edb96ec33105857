// Stand-in for PDF-AS 3's factory. Its analysis of legacy text-based signatures is a plain stand-in
// that finds none, so there is never anything to verify.
package at.gv.egiz.pdfas.deprecated;

import at.gv.egiz.pdfas.deprecated.api.PdfAs;
import at.gv.egiz.pdfas.deprecated.api.analyze.AnalyzeResult;
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyResults;

import java.io.File;
import java.util.List;

public class PdfAsFactory {
    /** The configuration directory is not read: the stand-in needs no settings. */
    public static PdfAs createPdfAs(File configurationDirectory) {
        return new PdfAs() {
            @Override
            public AnalyzeResult analyze(at.gv.egiz.pdfas.deprecated.api.analyze.AnalyzeParameters parameters) {
                return new AnalyzeResult(List.of(), List.of(), false);
            }

            @Override
            public VerifyResults verify(at.gv.egiz.pdfas.deprecated.api.verify.VerifyAfterAnalysisParameters parameters) {
                return new VerifyResults(List.of());
            }
        };
    }
}
