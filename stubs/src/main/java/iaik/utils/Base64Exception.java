// Stand-in for IAIK-JCE's Base64Exception.
package iaik.utils;

public class Base64Exception extends Exception {
    public Base64Exception(Throwable cause) {
        super(cause);
    }
}
