// Stand-in for IAIK commons' MiscUtil: small string, array and resource-path helpers.
package at.iaik.commons.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiscUtil {
    private static final Pattern SYS_PROP = Pattern.compile("\\$\\{([^}]+)\\}");

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isEmpty(byte[] b) {
        return b == null || b.length == 0;
    }

    public static boolean isNotEmpty(byte[] b) {
        return !isEmpty(b);
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isNotEmpty(Object[] a) {
        return !isEmpty(a);
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }

    public static boolean areAllNotEmpty(String... strings) {
        return Arrays.stream(strings).allMatch(MiscUtil::isNotEmpty);
    }

    /** Trims every entry; null stays null. */
    public static String[] trim(String[] strings) {
        return strings == null ? null : Arrays.stream(strings).map(s -> s == null ? null : s.trim()).toArray(String[]::new);
    }

    public static boolean in(Object o, Object... candidates) {
        return candidates != null && Arrays.asList(candidates).contains(o);
    }

    /** Replaces each ${name} with the system property of that name; unknown ones stay as they are. */
    public static String substituteSysProps(String s) {
        if (s == null) {
            return null;
        }
        Matcher m = SYS_PROP.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(System.getProperty(m.group(1), m.group())));
        }
        return m.appendTail(sb).toString();
    }

    public static String setPrecedingSlash(String s) {
        return s == null || s.startsWith("/") ? s : "/" + s;
    }

    public static String removeSucceedingSlash(String s) {
        return s != null && s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    /** Prefixes each entry, in place, with the resource path of the class's package. */
    public static void prependPackagePath(Class<?> clazz, String[] resources) {
        String path = clazz.getPackage().getName().replace('.', '/') + "/";
        for (int i = 0; i < resources.length; i++) {
            resources[i] = path + resources[i];
        }
    }
}
