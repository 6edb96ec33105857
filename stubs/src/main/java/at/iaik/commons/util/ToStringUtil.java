// Stand-in for IAIK commons' ToStringUtil.
package at.iaik.commons.util;

import java.util.Arrays;

public class ToStringUtil {
    /** Arrays with their elements, anything else with its own toString; null as "null". */
    public static String toString(Object o) {
        return o instanceof Object[] ? Arrays.deepToString((Object[]) o) : String.valueOf(o);
    }

    /** The bytes as hex pairs joined by the separator, e.g. "0a:ff". */
    public static String toString(byte[] bytes, String separator, boolean lowerCase) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(sb.length() == 0 ? "" : separator).append(String.format(lowerCase ? "%02x" : "%02X", b));
        }
        return sb.toString();
    }

    /** Each element as a string; null for null. */
    public static String[] toStringArray(Object[] objects) {
        return objects == null ? null : Arrays.stream(objects).map(String::valueOf).toArray(String[]::new);
    }
}
