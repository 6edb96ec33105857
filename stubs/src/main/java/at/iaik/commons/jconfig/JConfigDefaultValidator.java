// Stand-in for IAIK commons' JConfigDefaultValidator: the assertions a configuration validator is
// written with. Each failed assertion is logged at its level; the highest level is kept. The
// property assertions without a category refer to the category last passed to assertCategory.
package at.iaik.commons.jconfig;

import at.iaik.commons.util.MiscUtil;

import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class JConfigDefaultValidator {
    private static final Logger log = Logger.getLogger(JConfigDefaultValidator.class);

    private final JConfigDefaultConfiguration cfg;
    private Level maxSeverity = Level.ALL;
    private String currentCategory;
    private boolean logResults;

    protected JConfigDefaultValidator(JConfigDefaultConfiguration cfg) {
        this.cfg = cfg;
    }

    public abstract void doValidate();

    public String getApplicationName() {
        return getClass().getSimpleName();
    }

    public void validate(boolean logResults) {
        this.logResults = logResults;
        maxSeverity = Level.ALL;
        doValidate();
        if (logResults) {
            log.info(getApplicationName() + ": configuration validated, highest severity " + maxSeverity + ".");
        }
    }

    public Level getMaxSeverity() {
        return maxSeverity;
    }

    protected JConfigDefaultConfiguration getJConfigDefaultConfiguration() {
        return cfg;
    }

    private boolean report(boolean ok, Level level, String message) {
        if (!ok) {
            if (level.isGreaterOrEqual(maxSeverity)) {
                maxSeverity = level;
            }
            if (logResults) {
                log.log(level, getApplicationName() + ": " + message);
            }
        }
        return ok;
    }

    private String value(String categoryPath, String property) {
        return cfg.getProperty(property, null, categoryPath);
    }

    protected boolean assertConfigurationWasLoaded(Level level) {
        return report(cfg != null, level, "configuration was not loaded");
    }

    protected boolean assertCategory(String path, Level level) {
        currentCategory = path;
        return report(cfg.getCategory(path) != null, level, "category \"" + path + "\" is missing");
    }

    protected boolean assertProperty(String property) {
        return assertProperty(currentCategory, property, Level.ERROR);
    }

    protected boolean assertProperty(String property, Level level) {
        return assertProperty(currentCategory, property, level);
    }

    protected boolean assertProperty(String categoryPath, String property, Level level) {
        return report(MiscUtil.isNotEmpty(value(categoryPath, property)), level,
            "property \"" + categoryPath + "/" + property + "\" is missing");
    }

    protected boolean assertProperty(String property, Pattern pattern) {
        String value = value(currentCategory, property);
        return report(value != null && pattern.matcher(value).matches(), Level.ERROR,
            "property \"" + currentCategory + "/" + property + "\" does not match " + pattern);
    }

    protected boolean assertBooleanProperty(String property) {
        return assertBooleanProperty(property, Level.ERROR);
    }

    protected boolean assertBooleanProperty(String property, Level level) {
        return report(JConfigDefaultConfiguration.toBoolean(value(currentCategory, property)) != null, level,
            "property \"" + currentCategory + "/" + property + "\" is not a boolean");
    }

    protected boolean assertPropertyFormat(String property, String[] allowed, Level level) {
        String value = value(currentCategory, property);
        return report(value == null || Arrays.asList(allowed).contains(value), level,
            "property \"" + currentCategory + "/" + property + "\" is not one of " + Arrays.toString(allowed));
    }

    protected boolean assertX500NameProperty(String categoryPath, String property, Level level) {
        boolean ok;
        try {
            new RFC2253NameParser(value(categoryPath, property)).parse();
            ok = true;
        } catch (RFC2253NameParserException e) {
            ok = false;
        }
        return report(ok, level, "property \"" + categoryPath + "/" + property + "\" is not an X.500 name");
    }

    protected boolean assertMessageDigestProperty(String property) {
        boolean ok;
        try {
            MessageDigest.getInstance(String.valueOf(value(currentCategory, property)));
            ok = true;
        } catch (NoSuchAlgorithmException e) {
            ok = false;
        }
        return report(ok, Level.ERROR,
            "property \"" + currentCategory + "/" + property + "\" is not a message digest algorithm");
    }
}
