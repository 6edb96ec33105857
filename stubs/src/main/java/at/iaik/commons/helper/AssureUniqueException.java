// Stand-in for IAIK commons' AssureUniqueException.
package at.iaik.commons.helper;

public class AssureUniqueException extends Exception {
    public AssureUniqueException(String message) {
        super(message);
    }
}
