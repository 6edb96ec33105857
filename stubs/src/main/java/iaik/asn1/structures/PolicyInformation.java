// Stand-in for IAIK-JCE's PolicyInformation, over BouncyCastle.
package iaik.asn1.structures;

import org.bouncycastle.asn1.ASN1Sequence;

public class PolicyInformation {
    /**
     * Only the qualifiers are kept; IAIK-JCE's PolicyInformation also gives the policy identifier.
     */
    private final PolicyQualifierInfo[] policyQualifiers;

    public PolicyInformation(org.bouncycastle.asn1.x509.PolicyInformation info) {
        ASN1Sequence qualifiers = info.getPolicyQualifiers();
        if (qualifiers == null) {
            policyQualifiers = null;
        } else {
            policyQualifiers = new PolicyQualifierInfo[qualifiers.size()];
            for (int i = 0; i < policyQualifiers.length; i++) {
                policyQualifiers[i] = new PolicyQualifierInfo(
                    org.bouncycastle.asn1.x509.PolicyQualifierInfo.getInstance(qualifiers.getObjectAt(i)));
            }
        }
    }

    public PolicyQualifierInfo[] getPolicyQualifiers() {
        return policyQualifiers;
    }
}
