// Stand-in for IAIK commons' CertificateUtil: key usages by name, extended key usages by OID.
package at.iaik.commons.util;

import iaik.asn1.ObjectID;
import iaik.x509.X509Certificate;

import java.security.cert.CertificateParsingException;
import java.util.ArrayList;
import java.util.List;

public class CertificateUtil {
    /** In the bit order of RFC 5280. */
    private static final String[] KEY_USAGES = {"digitalSignature", "nonRepudiation", "keyEncipherment",
        "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};

    public static String[] getKeyUsage(X509Certificate certificate) {
        boolean[] bits = certificate.getKeyUsage();
        List<String> usages = new ArrayList<>();
        for (int i = 0; bits != null && i < bits.length && i < KEY_USAGES.length; i++) {
            if (bits[i]) {
                usages.add(KEY_USAGES[i]);
            }
        }
        return usages.toArray(new String[0]);
    }

    public static ObjectID[] getExtendedKeyUsageOIDs(X509Certificate certificate) {
        try {
            List<String> oids = certificate.getExtendedKeyUsage();
            return oids == null ? new ObjectID[0] : oids.stream().map(ObjectID::new).toArray(ObjectID[]::new);
        } catch (CertificateParsingException e) {
            return new ObjectID[0];
        }
    }
}
