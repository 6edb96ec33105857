// Stand-in for PDF-AS 3's SignatureInformation: one signature found by the analysis.
package at.gv.egiz.pdfas.deprecated.api.commons;

public interface SignatureInformation {
}
