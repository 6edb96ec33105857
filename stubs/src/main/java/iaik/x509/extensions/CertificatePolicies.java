// Stand-in for IAIK-JCE's CertificatePolicies extension, decoded with BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.PolicyInformation;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionInitException;

import java.util.Arrays;

import org.bouncycastle.asn1.ASN1OctetString;

public class CertificatePolicies extends V3Extension {
    public static final ObjectID oid = new ObjectID("2.5.29.32", "CertificatePolicies");

    private final PolicyInformation[] policyInformation;

    /** Decodes the extension value as the certificate carries it (an OCTET STRING). */
    public CertificatePolicies(byte[] extensionValue) throws X509ExtensionInitException {
        try {
            org.bouncycastle.asn1.x509.CertificatePolicies policies =
                org.bouncycastle.asn1.x509.CertificatePolicies.getInstance(
                    ASN1OctetString.getInstance(extensionValue).getOctets());
            policyInformation = Arrays.stream(policies.getPolicyInformation())
                .map(PolicyInformation::new).toArray(PolicyInformation[]::new);
        } catch (RuntimeException e) {
            throw new X509ExtensionInitException(e);
        }
    }

    public PolicyInformation[] getPolicyInformation() {
        return policyInformation;
    }
}
