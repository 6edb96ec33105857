// Stand-in for MOA-SP's PDF signature verification client.
package at.iaik.commons.moa.sp.multipart.pdf;

import at.iaik.commons.moa.sp.multipart.MultipartClient;

public class VerifyPDFSignatureClient extends MultipartClient {
}
