// Stand-in for asit.not's stylesheet history entry: one version of a stylesheet.
package asit.not.config.storage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StyleSheetHistory {
    private final byte[] styleSheet;

    public StyleSheetHistory(byte[] styleSheet) {
        this.styleSheet = styleSheet;
    }

    /** The stylesheet's bytes; the stream needs no closing. */
    public InputStream getStyleSheetStream() {
        return new ByteArrayInputStream(styleSheet);
    }
}
