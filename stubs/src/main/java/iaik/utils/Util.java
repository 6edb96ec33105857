// Stand-in for IAIK-JCE's Util: Base64 decoding and certificate reading over the JDK.
package iaik.utils;

import iaik.asn1.CodingException;
import iaik.x509.X509Certificate;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class Util {
    public static byte[] Base64Encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static String toBase64String(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] fromBase64String(String base64) throws Base64Exception {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Base64Exception(e);
        }
    }

    /** The certificates of the stream (DER ones one after the other, or PKCS#7), in their order. */
    public static X509Certificate[] readCertificateChain(InputStream in) throws CodingException {
        try {
            List<X509Certificate> chain = new ArrayList<>();
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                chain.add(new X509Certificate(certificate.getEncoded()));
            }
            return chain.toArray(new X509Certificate[0]);
        } catch (CertificateException e) {
            throw new CodingException("Cannot read the certificates: " + e.getMessage());
        }
    }
}
