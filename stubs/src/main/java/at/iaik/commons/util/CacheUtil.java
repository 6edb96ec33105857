// Stand-in for IAIK commons' CacheUtil: file contents read once and kept.
package at.iaik.commons.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheUtil {
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    /** The file's bytes, read on the first call; null if there is no such file. */
    public static byte[] getFileDataInstance(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return FILES.computeIfAbsent(path, p -> {
            try {
                return Files.readAllBytes(new File(p).toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
