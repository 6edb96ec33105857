// Stand-in for IAIK-JCE's Util: Base64 decoding over the JDK.
package iaik.utils;

import java.util.Base64;

public class Util {
    public static byte[] Base64Encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static String toBase64String(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] fromBase64String(String base64) throws Base64Exception {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Base64Exception(e);
        }
    }
}
