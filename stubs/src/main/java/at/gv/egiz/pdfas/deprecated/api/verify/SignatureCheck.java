// Stand-in for PDF-AS 3's SignatureCheck: one check's code (0 = valid).
package at.gv.egiz.pdfas.deprecated.api.verify;

public interface SignatureCheck {
    int getCode();
}
