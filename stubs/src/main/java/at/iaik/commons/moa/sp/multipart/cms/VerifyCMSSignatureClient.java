// Stand-in for MOA-SP's CMS signature verification client: verifies the chosen signer of the CMS
// signature (over the given data object, else over its own content) in-process with BouncyCastle,
// and its certificate against the trust profile at the date of verification.
package at.iaik.commons.moa.sp.multipart.cms;

import at.iaik.commons.moa.sp.multipart.MultipartClient;

import java.security.cert.CertificateException;
import java.util.Date;

import lombok.Setter;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;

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

    /** Verifies the first signer the signator names (1-based), the first signer if it names none. */
    public VerifyCMSSignatureResponse sendVerifyCMSSignatureRequest() throws VerifyCMSSignatureClientException {
        try {
            CMSSignedData signedData = dataObject == null ? new CMSSignedData(cmsSignature)
                : new CMSSignedData(new CMSProcessableByteArray(dataObject), cmsSignature);
            VerifyCMSSignatureResponse response = new VerifyCMSSignatureResponse();
            response.setCAdESFormCheckResult(
                verifyCMS(signedData, signator == null ? 1 : signator[0], dateOfVerification, response));
            return response;
        } catch (CMSException | CertificateException | IndexOutOfBoundsException e) {
            throw new VerifyCMSSignatureClientException("Cannot verify the CMS signature: " + e.getMessage(), e);
        }
    }
}
