// Stand-in for IAIK commons' PDFUtil.
package at.iaik.commons.util;

import java.nio.charset.StandardCharsets;

public class PDFUtil {
    private static final byte[] PDF_HEADER = "%PDF-".getBytes(StandardCharsets.US_ASCII);

    public static boolean isPDF(byte[] data) {
        if (data == null || data.length < PDF_HEADER.length) {
            return false;
        }
        for (int i = 0; i < PDF_HEADER.length; i++) {
            if (data[i] != PDF_HEADER[i]) {
                return false;
            }
        }
        return true;
    }
}
