// Stand-in for PDF-AS 3's PdfAsException.
package at.gv.egiz.pdfas.deprecated.api.exceptions;

public class PdfAsException extends Exception {
    public PdfAsException(String message, Throwable cause) {
        super(message, cause);
    }
}
