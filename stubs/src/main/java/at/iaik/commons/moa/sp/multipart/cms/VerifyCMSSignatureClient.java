// Stand-in for MOA-SP's CMS signature verification client.
package at.iaik.commons.moa.sp.multipart.cms;

import at.iaik.commons.moa.sp.multipart.MultipartClient;

public class VerifyCMSSignatureClient extends MultipartClient {
}
