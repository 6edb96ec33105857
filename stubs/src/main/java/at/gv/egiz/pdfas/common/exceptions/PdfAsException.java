// Stand-in for PDF-AS 4's PdfAsException.
package at.gv.egiz.pdfas.common.exceptions;

public class PdfAsException extends Exception {
    public PdfAsException(String message, Throwable cause) {
        super(message, cause);
    }
}
