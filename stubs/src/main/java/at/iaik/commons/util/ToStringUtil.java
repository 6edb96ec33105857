// Stand-in for IAIK commons' ToStringUtil.
package at.iaik.commons.util;

import java.util.Arrays;

public class ToStringUtil {
    /** Arrays with their elements, anything else with its own toString; null as "null". */
    public static String toString(Object o) {
        return o instanceof Object[] ? Arrays.deepToString((Object[]) o) : String.valueOf(o);
    }
}
