// Stand-in for IAIK-JCE's PolicyQualifierInfo: a CPS URI or a user notice's explicit text.
package iaik.asn1.structures;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.UserNotice;

public class PolicyQualifierInfo {
    /** The explicit text of a user notice. */
    public static class ExplicitText {
        private final String value;

        ExplicitText(String value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }

    private String cpsUri;
    private ExplicitText explicitText;

    public PolicyQualifierInfo(org.bouncycastle.asn1.x509.PolicyQualifierInfo info) {
        if (PolicyQualifierId.id_qt_cps.equals(info.getPolicyQualifierId())) {
            cpsUri = ((ASN1String) info.getQualifier()).getString();
        } else if (PolicyQualifierId.id_qt_unotice.equals(info.getPolicyQualifierId())) {
            UserNotice notice = UserNotice.getInstance(info.getQualifier());
            if (notice.getExplicitText() != null) {
                explicitText = new ExplicitText(notice.getExplicitText().getString());
            }
        }
    }

    public String getCPSuri() {
        return cpsUri;
    }

    public ExplicitText getExplicitText() {
        return explicitText;
    }
}
