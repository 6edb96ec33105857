// Stand-in for IAIK-CMS's SignerInfo: one signer of a CMS SignedData, over BouncyCastle.
package iaik.cms;

import org.bouncycastle.cms.SignerInformation;

public class SignerInfo {
    private final SignerInformation signerInformation;

    public SignerInfo(SignerInformation signerInformation) {
        this.signerInformation = signerInformation;
    }

    public SignerInformation getSignerInformation() {
        return signerInformation;
    }
}
