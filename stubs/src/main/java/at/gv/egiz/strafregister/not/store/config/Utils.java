// Stand-in for the criminal-record library's store Utils: where the notification stores live.
package at.gv.egiz.strafregister.not.store.config;

import at.gv.egiz.strafregister.config.SRBConfiguration;

import java.nio.file.Paths;

public class Utils {

    /**
     * The SRB configuration's store.directory, resolved against the SRB resource directory (system
     * property egiz.bescheide.configuration).
     */
    public static String getBaseDirectory() {
        String directory = SRBConfiguration.getProperty("store.directory");
        if (directory == null) {
            throw new IllegalStateException("The SRB configuration " + System.getProperty("srb.configuration")
                + " has no store.directory.");
        }
        String srbDirectory = System.getProperty("egiz.bescheide.configuration", "");
        return Paths.get(srbDirectory).resolve(directory).toString();
    }
}
