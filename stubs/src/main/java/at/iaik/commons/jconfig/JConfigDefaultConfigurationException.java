// Stand-in for IAIK commons' JConfigDefaultConfigurationException.
package at.iaik.commons.jconfig;

public class JConfigDefaultConfigurationException extends RuntimeException {
    public JConfigDefaultConfigurationException(String message) {
        super(message);
    }

    public JConfigDefaultConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
