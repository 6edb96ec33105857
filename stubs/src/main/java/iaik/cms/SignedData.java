// Stand-in for IAIK-CMS's SignedData: a parsed CMS SignedData, over BouncyCastle.
package iaik.cms;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;

public class SignedData {
    /** The content is carried inside the SignedData. */
    public static final int IMPLICIT = 1;
    /** The content is not carried inside (a detached signature). */
    public static final int EXPLICIT = 2;

    private final CMSSignedData signedData;

    public SignedData(InputStream in) throws CMSException, IOException {
        this.signedData = new CMSSignedData(in);
    }

    public CMSSignedData getCMSSignedData() {
        return signedData;
    }

    public int getMode() {
        return signedData.isDetachedSignature() ? EXPLICIT : IMPLICIT;
    }

    public SignerInfo[] getSignerInfos() {
        return signedData.getSignerInfos().getSigners().stream()
            .map(SignerInfo::new).toArray(SignerInfo[]::new);
    }
}
