// Stand-in for IAIK-JCE's X509ExtensionInitException.
package iaik.x509;

public class X509ExtensionInitException extends Exception {
    public X509ExtensionInitException(Throwable cause) {
        super(cause);
    }
}
