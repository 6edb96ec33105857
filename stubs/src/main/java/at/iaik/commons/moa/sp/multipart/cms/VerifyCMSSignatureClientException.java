// Stand-in for MOA-SP's client exception: the CMS signature could not be verified at all.
package at.iaik.commons.moa.sp.multipart.cms;

public class VerifyCMSSignatureClientException extends Exception {
    public VerifyCMSSignatureClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
