// Stand-in for IAIK commons' XMLErrorHandler: logs parser and validator messages at a given level
// and remembers whether an error occurred.
package at.iaik.commons.helper.xml;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class XMLErrorHandler implements ErrorHandler {
    private static final Logger log = Logger.getLogger(XMLErrorHandler.class);

    private final Level level;
    private boolean errorOccurred;

    public XMLErrorHandler(Level level) {
        this.level = level;
    }

    public boolean isErrorOccurred() {
        return errorOccurred;
    }

    @Override
    public void warning(SAXParseException e) {
        log.log(Level.DEBUG, e.getMessage());
    }

    @Override
    public void error(SAXParseException e) {
        errorOccurred = true;
        log.log(level, e.getMessage());
    }

    @Override
    public void fatalError(SAXParseException e) {
        error(e);
    }
}
