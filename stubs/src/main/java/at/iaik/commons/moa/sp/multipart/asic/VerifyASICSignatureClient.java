// Stand-in for MOA-SP's ASiC signature verification client.
package at.iaik.commons.moa.sp.multipart.asic;

import at.iaik.commons.moa.sp.multipart.MultipartClient;

public class VerifyASICSignatureClient extends MultipartClient {
}
