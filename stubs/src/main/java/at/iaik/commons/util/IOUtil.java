// Stand-in for IAIK commons' IOUtil: resource lookup on the classpath and the file system.
package at.iaik.commons.util;

import at.iaik.commons.data.Wrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

public class IOUtil {
    /** The classpath resource, or null if there is none. */
    public static InputStream getResourceAsStream(String uri) {
        return getResourceAsStream(uri, false, IOUtil.class.getClassLoader(), new Wrapper<>());
    }

    public static InputStream getResourceAsStream(String uri, ClassLoader classLoader, Wrapper<String> resolvedURI) {
        return getResourceAsStream(uri, false, classLoader, resolvedURI);
    }

    /**
     * Looks on the file system first (when asked to), then on the classpath; null if neither has
     * it. The location found is handed back in resolvedURI.
     */
    public static InputStream getResourceAsStream(String uri, boolean alsoFileSystem, ClassLoader classLoader,
                                                  Wrapper<String> resolvedURI) {
        File file = new File(uri);
        if (alsoFileSystem && file.isFile()) {
            try {
                resolvedURI.setValue(file.getAbsolutePath());
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                return null;
            }
        }
        URL url = classLoader.getResource(uri.startsWith("/") ? uri.substring(1) : uri);
        if (url == null) {
            return null;
        }
        resolvedURI.setValue(url.toExternalForm());
        return classLoader.getResourceAsStream(uri.startsWith("/") ? uri.substring(1) : uri);
    }

    /** All bytes of the stream, which is closed; null for a null stream. */
    public static byte[] loadBinaryFromInputStream(InputStream in) {
        if (in == null) {
            return null;
        }
        try (in) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static byte[] loadBinaryFromResource(String uri, ClassLoader classLoader) {
        return loadBinaryFromInputStream(classLoader.getResourceAsStream(uri));
    }
}
