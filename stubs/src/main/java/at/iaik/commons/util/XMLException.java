// Stand-in for IAIK commons' XMLException.
package at.iaik.commons.util;

public class XMLException extends Exception {
    public XMLException(String message) {
        super(message);
    }

    public XMLException(String message, Throwable cause) {
        super(message, cause);
    }
}
