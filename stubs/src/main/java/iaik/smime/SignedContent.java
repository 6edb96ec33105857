// Stand-in for IAIK-S/MIME's SignedContent: the signed content of an S/MIME message, over BouncyCastle.
package iaik.smime;

import iaik.cms.SignerInfo;

import org.bouncycastle.mail.smime.SMIMESigned;

public class SignedContent {
    private final SMIMESigned signed;

    public SignedContent(SMIMESigned signed) {
        this.signed = signed;
    }

    public SMIMESigned getSMIMESigned() {
        return signed;
    }

    public SignerInfo[] getSignerInfos() {
        return signed.getSignerInfos().getSigners().stream()
            .map(SignerInfo::new).toArray(SignerInfo[]::new);
    }
}
