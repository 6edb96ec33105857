// Stand-in for IAIK commons' MOAException.
package at.iaik.commons.moa;

public class MOAException extends RuntimeException {
    public MOAException(String message, Throwable cause) {
        super(message, cause);
    }
}
