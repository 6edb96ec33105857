// Stand-in for IAIK-JCE's RFC2253NameParserException.
package iaik.utils;

public class RFC2253NameParserException extends Exception {
    public RFC2253NameParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
