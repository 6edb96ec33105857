// Stand-in for IAIK-JCE's CodingException: ASN.1 data that cannot be decoded.
package iaik.asn1;

public class CodingException extends Exception {
    public CodingException(String message) {
        super(message);
    }
}
