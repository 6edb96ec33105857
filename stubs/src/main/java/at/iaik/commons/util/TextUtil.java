// Stand-in for IAIK commons' TextUtil.
package at.iaik.commons.util;

public class TextUtil {
    /** The value in double quotes, for log and debug output. */
    public static String q(Object o) {
        return "\"" + o + "\"";
    }
}
