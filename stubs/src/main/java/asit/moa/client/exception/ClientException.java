// Stand-in for the MOA-SP client's ClientException.
package asit.moa.client.exception;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
