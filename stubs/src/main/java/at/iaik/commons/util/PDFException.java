// Stand-in for IAIK commons' PDFException.
package at.iaik.commons.util;

public class PDFException extends Exception {
    public PDFException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
