// Stand-in for the criminal-record library's SRBConfiguration: the SRB configuration file in force.
package at.gv.egiz.strafregister.config;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class SRBConfiguration {
    private static volatile Properties configuration;

    /** Reads the properties file named by the system property srb.configuration. */
    public static void updateSRBConfiguration() throws IOException {
        String file = System.getProperty("srb.configuration");
        if (file == null) {
            throw new IOException("System property srb.configuration is not set.");
        }
        Properties properties = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            properties.load(in);
        }
        configuration = properties;
    }

    /** The value from the configuration last read, or null. */
    public static String getProperty(String key) {
        Properties properties = configuration;
        if (properties == null) {
            throw new IllegalStateException("The SRB configuration has not been read.");
        }
        return properties.getProperty(key);
    }
}
