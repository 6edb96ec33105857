// Stand-in for IAIK commons' SecurityLayerException.
package at.iaik.commons.securitylayer;

public class SecurityLayerException extends Exception {
    public SecurityLayerException(String message) {
        super(message);
    }
}
