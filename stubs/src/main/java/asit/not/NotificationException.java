// Stand-in for asit.not's NotificationException: a notification (template, store, signature) cannot be built.
package asit.not;

public class NotificationException extends Exception {
    private static final long serialVersionUID = 1L;

    public NotificationException(String message) {
        super(message);
    }

    public NotificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
