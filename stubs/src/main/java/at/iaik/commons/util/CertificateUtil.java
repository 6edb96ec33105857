// Stand-in for IAIK commons' CertificateUtil: key usages by name, extended key usages by OID.
package at.iaik.commons.util;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.PolicyQualifierInfo;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.CertificatePolicies;

import java.security.cert.CertificateParsingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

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

    public static String[] getCPSURIs(X509Certificate certificate) {
        return policyQualifiers(certificate).map(PolicyQualifierInfo::getCPSuri).filter(Objects::nonNull)
            .toArray(String[]::new);
    }

    public static String[] getCPSTexts(X509Certificate certificate) {
        return policyQualifiers(certificate).map(PolicyQualifierInfo::getExplicitText).filter(Objects::nonNull)
            .map(t -> (String) t.getValue()).toArray(String[]::new);
    }

    private static Stream<PolicyQualifierInfo> policyQualifiers(X509Certificate certificate) {
        try {
            CertificatePolicies policies = (CertificatePolicies) certificate.getExtension(CertificatePolicies.oid);
            return policies == null ? Stream.empty() : Arrays.stream(policies.getPolicyInformation())
                .filter(p -> p.getPolicyQualifiers() != null).flatMap(p -> Arrays.stream(p.getPolicyQualifiers()));
        } catch (X509ExtensionInitException e) {
            return Stream.empty();
        }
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
