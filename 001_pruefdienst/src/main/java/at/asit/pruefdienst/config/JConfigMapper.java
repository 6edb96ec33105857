package at.asit.pruefdienst.config;

import at.asit.pruefdienst.data.PDFSignatureHandlerConstraint;
import at.iaik.commons.jconfig.JConfigDefaultConfiguration;
import at.iaik.commons.util.JConfigUtil;
import at.iaik.commons.util.MiscUtil;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jconfig.Category;

/**
 * This class maps the JConfig configuration to typed accessors.
 */
public class JConfigMapper {

    /**
     * Contains the default message resources of the application.
     */
    public static final String DEFAULT_MESSAGE_RESOURCES =
        "languages/applicationResources";

    /** The Logger of this class. */
    private static final Logger LOG;

    static {
        LOG = Logger.getLogger(JConfigMapper.class);
    }

    /** The application default name. */
    public static final String APPLICATION_NAME =
        "Signature Verification Service";

    /**
     * The system property key, which maps to the configuration.
     */
    public static final String MAIN_CFG_SYSTEM_PROPERTY =
        "signatureverification.configuration";

    /**
     * The default configuration resource to use if the system property
     * {@link #MAIN_CFG_SYSTEM_PROPERTY} is not set.
     */
    public static final String DEFAULT_CFG_RESOURCE_URI =
        "application_default_config.xml";

    /** The configuration instance. */
    private final JConfigDefaultConfiguration cfg;

    /**
     * Creates a new instance of this class.
     * 
     * @param cfg
     *            The configuration instance.
     */
    public JConfigMapper(final JConfigDefaultConfiguration cfg) {
        this.cfg = cfg;
    }

    /**
     * Retrieves whether creation of PDF reports is enabled through WebService
     * Interface.
     * 
     * @return <code>true</code> if PDF report creation through WebService
     *         Interface is enabled.
     */
    public Boolean isWebServicePdfReportEnabled() {
        // Defaults to true, so a missing "pdfreport.enabled" in the "report" category leaves
        // WebService PDF reports on.
        return cfg.getBooleanProperty("pdfreport.enabled", true, "report");
    }

    /**
     * Retrieves the configuration value property of the SP MOA config
     * <code>property</code>.
     * 
     * @param property
     *            The property to retrieve.
     * @return Returns the property value or <code>null</code> if the
     *         property does not exist.
     * @see JConfigDefaultConfiguration#getProperty(String, String, String)
     */
    public String getMOASPConfiguration(final String property) {
        return cfg.getProperty(property, null, "moa/sp");
    }

    /**
     * Retrieves the configuration value property of the SS MOA config
     * <code>property</code>.
     * 
     * @param property
     *            The property to retrieve.
     * @return Returns the property value or <code>null</code> if the
     *         property does not exist.
     * @see JConfigDefaultConfiguration#getProperty(String, String, String)
     */
    public String getMOASSConfiguration(final String property) {
        return cfg.getProperty(property, null, "moa/ss");
    }

    /**
     * Retrieves the configuration value property of the report templates
     * <code>property</code>.
     * 
     * @param property
     *            The property to retrieve.
     * @return Returns the property value or <code>null</code> if the
     *         property does not exist.
     * @see JConfigDefaultConfiguration#getProperty(String, String, String)
     */
    public String getReportTemplateConfiguration(final String property) {
        return cfg.getProperty(property, null, "templates/report");
    }

    /**
     * Any pdf-as boolean that is absent counts as true, whichever property is asked for, so
     * callers cannot tell a missing entry from an explicit true.
     */
    public boolean getPDFASBooleanConfiguration(final String property) {
        return cfg.getBooleanProperty(property, true, "pdf-as");
    }

    /**
     * Retrieves the configuration value property of PDF-AS config
     * <code>property</code>.
     * 
     * @param property
     *            The property to retrieve.
     * @return Returns the property value or <code>null</code> if the
     *         property does not exist.
     * @see JConfigDefaultConfiguration#getProperty(String, String, String)
     * @see MiscUtil#substituteSysProps()
     */
    public String getPDFASConfiguration(final String property) {
        String value = cfg.getProperty(property, null, "pdf-as");

        // Only non-null values go through MiscUtil.substituteSysProps; a missing property is
        // returned as null.
        if (value != null)
            value = MiscUtil.substituteSysProps(value);

        return value;
    }
    
    /**
     * 
     * @return the configured source for the attached report signed data
     */
    public SignedDataSource getPdfAsSignedDataSource() {
        String pdfAsSignedDataSource = getPDFASConfiguration("signeddata.source");
        // A missing "signeddata.source" means OFF. Any other value goes to valueOf untrimmed and
        // must equal a constant name exactly; the validator limits it to OFF, MOA and PDFAS.
        return pdfAsSignedDataSource == null ? SignedDataSource.OFF : SignedDataSource.valueOf(pdfAsSignedDataSource);
    }

    /**
     * Retrieves the configuration value property of SRB config
     * <code>property</code>.
     * 
     * @param property
     *            The property to retrieve.
     * @return Returns the property value or <code>null</code> if the
     *         property does not exist.
     * @see JConfigDefaultConfiguration#getProperty(String, String, String)
     * @see MiscUtil#substituteSysProps()
     */
    public String getSRBConfiguration(final String property) {
        String value = cfg.getProperty(property, null, "srb");

        // Same null handling as getPDFASConfiguration: substitution runs only on values that are
        // present.
        if (value != null)
            value = MiscUtil.substituteSysProps(value);

        return value;
    }

    /**
     * Retrieves the verifyclient implementation classname that is associated
     * with the format described by <code>formatId</code>. The first matching
     * definition from top-down is used.
     * 
     * @param formatId
     *            The format id which is associated with the verifyclient
     *            implementation.
     * @return the verifyclient implementation classname, or
     *         <code>null</code> if no verifyclient implementation is
     *         associated with <code>formatId</code>.
     * @see JConfigUtil#getNestedCategories(Category)
     * @see MiscUtil#isEmpty(String)
     * @see MiscUtil#trim(String[])
     */
    public String getVerifyClientImplFromFormatId(final String formatId) {
        // Child categories are scanned in configuration order and the first one whose format list
        // contains formatId wins, so a later entry for the same format is never used.
        Category cat = cfg.getCategory("format-to-verifyclient");
        Category[] nc = JConfigUtil.getNestedCategories(cat);

        for (Category c : nc) {
            String verifierImpl = c.getProperty("verifier.impl");
            // An entry without an implementation class is logged and skipped, so the scan goes on
            // with the next entry instead of returning an empty name.
            if (MiscUtil.isEmpty(verifierImpl)) {
                LOG.error("Property \"verifier.impl\" must not be null or empty.");
                continue;
            }

            String[] formatIds = c.getArray("format.id");
            if (formatIds != null) {
                // Only the configured ids are trimmed; formatId is compared as given, so "pdf "
                // would not match a configured " pdf".
                formatIds = MiscUtil.trim(formatIds);
                if (MiscUtil.in(formatId, formatIds)) {
                    return verifierImpl;
                }
            } else {
                LOG.warn("Property \"format.id\" ".concat("must "
                    + "not be null or empty."));
            }
        }
        // Reached when no entry lists formatId, or when every matching entry was skipped.
        return null;
    }

    /**
     * Retrieves the filter implementation classnames that are associated with
     * the format described by <code>formatId</code>. The filter
     * implementation classnames are sorted by according to their definition from
     * top-down.
     * 
     * @param formatId
     *            The format id which is associated with the filter
     *            implementation.
     * @return list of filter implementation classnames. Or
     *         <code>empty list</code> if no filter implementation is
     *         associated with <code>formatId</code>.
     * @see JConfigUtil#getNestedCategories(Category)
     * @see MiscUtil#isEmpty(String)
     * @see MiscUtil#trim(String[])
     */
    public List<String> getVerifyFilterImplFromFormatId(final String formatId) {
        Category cat = cfg.getCategory("format-filter");
        Category[] nc = JConfigUtil.getNestedCategories(cat);

        // Unlike the verifier lookup, every matching entry is collected, in configuration order.
        // An implementation listed under two matching entries appears twice. The list is empty,
        // never null, when nothing matches.
        ArrayList<String> resultList = new ArrayList<String>();

        for (Category c : nc) {
            String filterImpl = c.getProperty("filter.impl");
            if (MiscUtil.isEmpty(filterImpl)) {
                LOG.error("Property \"filter.impl\" must not be null or empty.");
                continue;
            }

            String[] formatIds = c.getArray("format.id");
            if (formatIds != null) {
                formatIds = MiscUtil.trim(formatIds);
                if (MiscUtil.in(formatId, formatIds)) {
                    resultList.add(filterImpl);
                }
            } else {
                LOG.warn("Property \"format.id\" ".concat("must "
                    + "not be null or empty."));
            }
        }
        return resultList;
    }

    /**
     * Retrieves the configuration value property of the general
     * <code>property</code>.
     * 
     * @param property
     *            The property to retrieve.
     * @return Returns the property value or <code>null</code> if the
     *         property does not exist.
     * @see JConfigDefaultConfiguration#getProperty(String, String, String)
     */
    public String getGeneralConfiguration(final String property) {
        return cfg.getProperty(property, null, "general");
    }

    /**
     * Retrieves whether a detached signature is supported by the protocol.
     * 
     * @return Returns <code>true</code> if a detached signature is supported
     *         by the protocol, <code>false</code> otherwise.
     * @see JConfigDefaultConfiguration#getBooleanProperty(String, boolean,
     *      String)
     */
    public boolean isDetachedSignatureEnabled() {
        // Off unless explicitly enabled in "general".
        return cfg.getBooleanProperty("detached.signature.enabled", false,
            "general");
    }

    /**
     * Retrieves whether form validation is enabled.
     * 
     * @return Returns <code>true</code> if form validation is enabled,
     *         <code>false</code> otherwise.
     * @see JConfigDefaultConfiguration#getBooleanProperty(String, boolean,
     *      String)
     */
    public boolean isFormValidationEnabled() {
        return cfg.getBooleanProperty("form.validation.enabled", false,
            "general");
    }

    /**
     * Builds a {@link HashSet} of issuers of allowed official signatures.
     * 
     * @return Returns a {@link HashSet} containing the issuers of allowed
     *         official signatures
     */
    public HashSet<Name> getOfficialSignatureAllowedIssuers() {

        try {
            Category cat =
                cfg.getCategory("officialsignature/allowed-issuers");
            // A new set is built on each call; nothing is cached here, unlike the annotation map.
            HashSet<Name> result = new HashSet<Name>();

            for (Category nc : JConfigUtil.getNestedCategories(cat)) {
                Properties props = nc.getProperties();

                // One unparsable issuer.name aborts the whole lookup: the parser exception is
                // wrapped in a RuntimeException below and no partial set is returned. Certificate
                // annotations instead skip a bad entry.
                result.add(new RFC2253NameParser(props.getProperty(
                    "issuer.name")).parse());

            }

            return result;
        } catch (RFC2253NameParserException eIssuer) {
            throw new RuntimeException(eIssuer);
        }

    }

    public boolean getAdobeSupportAllFilters() {
        // Defaults to false when the adobe category has no "support.all.filters".
        return cfg.getBooleanProperty("support.all.filters", false, "adobe");
    }

    public PDFSignatureHandlerConstraint[]
            getAdobeSupportedFiltersStr() {
        // A missing property yields an empty array. Each entry is trimmed and becomes one
        // constraint, and configured order is kept.
        String[] supportedFilters =
            cfg.getArrayProperty("supported.filters", new String[0],
                "adobe");
        PDFSignatureHandlerConstraint[] result =
            new PDFSignatureHandlerConstraint[supportedFilters.length];

        for (int i = 0; i < supportedFilters.length; i++) {
            result[i] =
                new PDFSignatureHandlerConstraint(
                    supportedFilters[i].trim());
        }
        return result;
    }

    public Set<String> getAdobeIgnoredFilters() {
        String[] ignoredFilters =
            cfg.getArrayProperty("ignored.filters", new String[0], "adobe");
        // Entries are trimmed before insertion, so "a" and " a" collapse into one element.
        Set<String> ignoredFilterSet = new HashSet<String>();
        for (int i = 0; i < ignoredFilters.length; i++) {
            ignoredFilterSet.add(ignoredFilters[i].trim());
        }
        return ignoredFilterSet;
    }

    /**
     * getAdobeIgnoredSubFilters.
     * 
     * @return the ignored SubFilters, as a set of String
     */
    public Set<String> getAdobeIgnoredSubFilters() {
        String[] ignoredSubFilters =
            cfg.getArrayProperty("ignored.subfilters", new String[0], "adobe");
        // Trimmed like the ignored filters, so duplicates collapse in the set.
        Set<String> result = new HashSet<String>();
        for (int i = 0; i < ignoredSubFilters.length; i++) {
            result.add(ignoredSubFilters[i].trim());
        }
        return result;
    }

    /**
     * getAdobeIgnoredSubFilterPrefixes.
     * 
     * @return an array of String that contain all Prefixes which should be
     *         ignored
     */
    public String[] getAdobeIgnoredSubFilterPrefixes() {
        String[] result =
            cfg.getArrayProperty("ignored.subfilter.prefixes",
                new String[0], "adobe");
        // Entries are not trimmed here, unlike the other adobe lists. Each is only passed through
        // MiscUtil.setPrecedingSlash, and the array is updated in place.
        for (int i = 0; i < result.length; i++) {
            result[i] = MiscUtil.setPrecedingSlash(result[i]);
        }
        return result;
    }

    public List<String> getAdobeSupportedSubFilters() {
        // Entries are returned untrimmed. Arrays.asList gives a fixed-size list, so add or remove
        // throws UnsupportedOperationException.
        return Arrays.asList(cfg.getArrayProperty("supported.subfilters",
            new String[0], "adobe"));
    }

    /** contains the registered certificate annotations. */
    private Map<Name, String> registeredCertificateAnnotations = null;

    /**
     * Retrieves the annotation of a certificate issuer dn <code>name</code>.
     * 
     * @param name
     *            The dn of the issuer of the certificate.
     * @return Returns the annotation.
     * @see RFC2253NameParser
     */
    public synchronized String getCertificateAnnotation(final Name name) {
        // The map is built on first use and then kept for the life of this instance, so later
        // changes to "certificate_annotation" are not picked up. Because the method is
        // synchronized, only one thread builds it.
        if (this.registeredCertificateAnnotations == null) {
            Category cat = cfg.getCategory("certificate_annotation");
            this.registeredCertificateAnnotations =
                new HashMap<Name, String>();

            for (Category nc : JConfigUtil.getNestedCategories(cat)) {
                Properties props = nc.getProperties();

                try {
                    Name issuerName =
                        new RFC2253NameParser(props.getProperty("issuer.name"))
                            .parse();

                    String annotation =
                        props.getProperty("annotation");

                    // If two entries parse to an equal issuer name, the later one overwrites the
                    // earlier annotation.
                    registeredCertificateAnnotations.put(issuerName,
                        annotation);
                } catch (RFC2253NameParserException e) {
                    // A bad issuer name is logged and only that entry is dropped; the remaining
                    // entries are still loaded.
                    LOG.error(e);
                }
            }
        }
        // Returns null when the issuer has no registered annotation.
        return registeredCertificateAnnotations.get(name);
    }

    /**
     * Retrieves the allowed system clock difference between service clock and
     * client clock while verifying timestamps.
     * 
     * @return Returns the allowed difference.
     * @see JConfigDefaultConfiguration#getLongProperty(String, long, String)
     */
    public long getAllowedSigningTimeDifferenceInSeconds() {
        // Defaults to 600 seconds, a tolerance of 10 minutes, when the property is absent.
        return cfg.getLongProperty(
            "allowed.signing.time.difference.in.seconds",
            600L, "general");
    }

}
