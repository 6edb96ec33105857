// Stand-in for MOA-SP's CMS signature verification client: verifies the selected signer of the CMS
// SignedData in-process with BouncyCastle and checks its certificate against the trust profile at
// the date of verification.
package at.iaik.commons.moa.sp.multipart.cms;

import at.iaik.commons.moa.sp.multipart.MultipartClient;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Setter;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

public class VerifyCMSSignatureClient extends MultipartClient {
    /** The signed content of a detached signature. */
    @Setter private byte[] dataObject;
    /** Default: now. */
    @Setter private Date dateOfVerification;
    /** The 1-based index of the signer to verify; default: the first. */
    @Setter private int[] signator;
    private byte[] cmsSignature;

    public void setCMSSignature(byte[] cmsSignature) {
        this.cmsSignature = cmsSignature;
    }

    public VerifyCMSSignatureResponse sendVerifyCMSSignatureRequest() throws VerifyCMSSignatureClientException {
        try {
            CMSSignedData cms = dataObject == null ? new CMSSignedData(cmsSignature)
                : new CMSSignedData(new CMSProcessableByteArray(dataObject), cmsSignature);
            List<SignerInformation> signers = new ArrayList<>(cms.getSignerInfos().getSigners());
            VerifyCMSSignatureResponse response = new VerifyCMSSignatureResponse();
            checkSigner(cms, signers.get(signator == null ? 0 : signator[0] - 1),
                dateOfVerification == null ? new Date() : dateOfVerification, response);
            return response;
        } catch (CMSException | IOException | CertificateException | IndexOutOfBoundsException e) {
            throw new VerifyCMSSignatureClientException("Cannot verify the CMS signature: " + e.getMessage(), e);
        }
    }
}
