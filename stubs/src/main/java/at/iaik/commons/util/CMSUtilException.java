// Stand-in for IAIK commons' CMSUtilException.
package at.iaik.commons.util;

public class CMSUtilException extends Exception {
    public CMSUtilException(String message, Throwable cause) {
        super(message, cause);
    }
}
