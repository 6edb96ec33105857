// Stand-in for PDF-AS 3's PresentableException: a failure with a PDF-AS error code.
package at.knowcenter.wag.deprecated.egov.egiz.exceptions;

import at.gv.egiz.pdfas.deprecated.api.exceptions.PdfAsException;

public class PresentableException extends PdfAsException {
    private final int errorCode;

    public PresentableException(int errorCode, Throwable cause) {
        super("PDF-AS error " + errorCode + (cause == null ? "" : ": " + cause.getMessage()), cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
