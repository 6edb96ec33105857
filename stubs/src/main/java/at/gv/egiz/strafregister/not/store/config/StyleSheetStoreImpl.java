// Stand-in for the criminal-record library's StyleSheetStoreImpl: stylesheet versions as files in one directory.
package at.gv.egiz.strafregister.not.store.config;

import asit.not.NotificationException;
import asit.not.config.storage.StoreConfiguration;
import asit.not.config.storage.StyleSheetHistory;
import asit.not.config.storage.StyleSheetStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Version (sv, tv) of stylesheet &lt;id&gt; is the file &lt;id&gt;.&lt;sv&gt;.&lt;tv&gt;.xsl. */
public class StyleSheetStoreImpl implements StyleSheetStore {
    private final File directory;

    /** The store configuration is not needed here: the stylesheets are all in the directory. */
    public StyleSheetStoreImpl(String directory, StoreConfiguration storeConfiguration) {
        this.directory = new File(directory);
    }

    @Override
    public StyleSheetHistory getLatestHistory(String styleSheetId) throws NotificationException {
        Pattern name = Pattern.compile(Pattern.quote(styleSheetId) + "\\.(\\d+)\\.(\\d+)\\.xsl");
        int[] latest = null;
        String[] files = directory.list();
        for (int i = 0; files != null && i < files.length; i++) {
            Matcher m = name.matcher(files[i]);
            if (m.matches()) {
                int sv = Integer.parseInt(m.group(1));
                int tv = Integer.parseInt(m.group(2));
                if (latest == null || sv > latest[0] || (sv == latest[0] && tv > latest[1])) {
                    latest = new int[] {sv, tv};
                }
            }
        }
        if (latest == null) {
            throw new NotificationException("No stylesheet " + styleSheetId + " in " + directory + ".");
        }
        return getHistory(styleSheetId, latest[0], latest[1]);
    }

    @Override
    public StyleSheetHistory getHistory(String styleSheetId, int sv, int tv) throws NotificationException {
        File file = new File(directory, styleSheetId + "." + sv + "." + tv + ".xsl");
        try {
            return new StyleSheetHistory(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new NotificationException("No stylesheet " + styleSheetId + " for sv=" + sv + ", tv=" + tv
                + " in " + directory + ": " + e, e);
        }
    }
}
