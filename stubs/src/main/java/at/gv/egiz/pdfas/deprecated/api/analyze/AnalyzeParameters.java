// Stand-in for PDF-AS 3's analysis parameters.
package at.gv.egiz.pdfas.deprecated.api.analyze;

import at.gv.egiz.pdfas.deprecated.api.io.DataSource;

import lombok.Data;

@Data
public class AnalyzeParameters {
    private DataSource document;
    private String verifyMode;
}
