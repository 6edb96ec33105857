// Stand-in for PDF-AS 3's PDFDocumentException: a document PDF-AS cannot process.
package at.knowcenter.wag.deprecated.egov.egiz.exceptions;

public class PDFDocumentException extends PresentableException {
    public PDFDocumentException(int errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
