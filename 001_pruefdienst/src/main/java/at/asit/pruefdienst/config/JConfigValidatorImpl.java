/*
 * Checks a loaded JConfig configuration against the categories and properties that JConfigMapper
 * reads later. doValidate runs the inherited assert helpers block by block, and each block's
 * category assertion returns a boolean that decides whether its property checks run. The log4j
 * Level passed to each assertion sets how severe a missing or malformed entry is treated. For
 * categories with one child per entry, such as format-to-verifyclient or ldap-mapping, the nested
 * categories are iterated and each check is given the full "parent/child" path.
 */
package at.asit.pruefdienst.config;

import at.asit.pruefdienst.exception.InternalErrorException;
import at.iaik.commons.jconfig.JConfigDefaultConfiguration;
import at.iaik.commons.jconfig.JConfigDefaultValidator;
import at.iaik.commons.util.JConfigUtil;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jconfig.Category;
import org.jconfig.NestedCategory;

/**
 * This class validates the configuration JConfig.
 * 
 */
public class JConfigValidatorImpl extends JConfigDefaultValidator {

    /** The logger. */
    private static final Logger log =
        Logger.getLogger(JConfigValidatorImpl.class);

    /**
     * Creates a new instance of this class.
     * 
     * @param cfg
     *            The {@link JConfigDefaultConfiguration}.
     */
    public JConfigValidatorImpl(final JConfigDefaultConfiguration cfg) {
        // The superclass keeps the configuration, and doValidate later gets it back through
        // getJConfigDefaultConfiguration because this class holds no field of its own.
        super(cfg);
    }

    /**
     * {@inheritDoc}
     * 
     * @see at.iaik.commons.jconfig.JConfigDefaultValidator#doValidate()
     */
    @Override
    public void doValidate() {
        /*
         * check whether configuration was loaded.
         */
        assertConfigurationWasLoaded(Level.FATAL);

        /*
         * check the moa configuration.
         */
        if (assertCategory("moa", Level.FATAL)
            && assertCategory("moa/sp", Level.FATAL)) {
            assertProperty("connection.url");
            assertProperty("service.uri");
            assertProperty("trustprofile.id");
        }

        /*
         * check the report configuration.
         */
        if (assertCategory("report", Level.FATAL)) {
            // JConfigMapper.isWebServicePdfReportEnabled reads this key from the report category
            // with a default of true.
            assertBooleanProperty("pdfreport.enabled");
        }

        /*
         * check the pdf-as configuration.
         */
        if (assertCategory("pdf-as", Level.FATAL)) {
            assertProperty("resource.path");
            assertBooleanProperty("sign.report", Level.ERROR);
            assertProperty("signature.type", Level.ERROR);
            // Only OFF, MOA and PDFAS are accepted because JConfigMapper.getPdfAsSignedDataSource
            // passes the value to SignedDataSource.valueOf, which throws IllegalArgumentException
            // for any other name, including different case such as "off".
            assertPropertyFormat("signeddata.source", 
                    new String[] {"OFF", "MOA","PDFAS"}, Level.ERROR);
        }

        /*
         * check SRB configuration.
         */
        if (assertCategory("srb", Level.INFO)) {
            // The srb category is optional (INFO), but once it is present its resource.path is
            // required at ERROR.
            assertProperty("resource.path", Level.ERROR);
        }

        /*
         * check verifier configuration.
         */
        if (assertCategory("format-to-verifyclient", Level.ERROR)) {
            // The nested entries are read here only to build the per-entry paths, for example
            // "format-to-verifyclient/pdf", for the property checks below.
            JConfigDefaultConfiguration cfg = super.
                    getJConfigDefaultConfiguration();
            Category cat = cfg.getCategory("format-to-verifyclient");
            Category[] nc = JConfigUtil.getNestedCategories(cat);
            for (Category lCat : nc) {
                // JConfigMapper.getVerifyClientImplFromFormatId skips entries with an empty
                // verifier.impl and only logs a warning for a missing format.id, so problems in
                // these entries surface at lookup time unless they are caught here.
                assertProperty("format-to-verifyclient/"
                    + lCat.getCategoryName(), "format.id", Level.ERROR);
                assertProperty("format-to-verifyclient/"
                    + lCat.getCategoryName(), "verifier.impl", Level.ERROR);
            }
        }

        /*
         * check filter configuration.
         */
        if (assertCategory("format-filter", Level.INFO)) {
            JConfigDefaultConfiguration cfg = super.
                    getJConfigDefaultConfiguration();
            Category cat = cfg.getCategory("format-filter");
            Category[] nc = JConfigUtil.getNestedCategories(cat);
            for (Category lCat : nc) {
                // Unlike the verifier block, the whole format-filter category is optional (INFO),
                // yet each entry that exists needs both properties.
                assertProperty("format-filter/"
                    + lCat.getCategoryName(), "format.id", Level.ERROR);
                assertProperty("format-filter/"
                    + lCat.getCategoryName(), "filter.impl", Level.ERROR);
            }
        }

        /*
         * check additional adobe related configuration
         */
        if (assertCategory("adobe", Level.WARN)) {
            // The ignored.* keys are checked only at DEBUG because JConfigMapper falls back to an
            // empty array when they are absent.
            assertProperty("supported.filters");
            assertProperty("ignored.subfilters", Level.DEBUG);
            assertProperty("ignored.subfilter.prefixes", Level.DEBUG);
            assertProperty("ignored.filters", Level.DEBUG);
        }

        /*
         * check certificate annotation configuration.
         */
        if (assertCategory("certificate_annotation", Level.INFO)) {
            JConfigDefaultConfiguration cfg = super.
                    getJConfigDefaultConfiguration();
            Category cat = cfg.getCategory("certificate_annotation");
            Category[] nc = JConfigUtil.getNestedCategories(cat);
            for (Category lCat : nc) {
                // The issuer name is checked as an X.500 name because
                // JConfigMapper.getCertificateAnnotation parses it with RFC2253NameParser and only
                // logs and skips entries that fail to parse.
                assertX500NameProperty("certificate_annotation/"
                    + lCat.getCategoryName(), "issuer.name",
                    Level.ERROR);
                assertProperty("certificate_annotation/"
                    + lCat.getCategoryName(), "annotation", Level.ERROR);
            }
        }

        /*
         * check issuers of official Signatures
         */
        if (assertCategory("officialsignature", Level.INFO)
            && assertCategory("officialsignature/allowed-issuers",
                Level.WARN)) {
            JConfigDefaultConfiguration cfg = super.
                    getJConfigDefaultConfiguration();
            Category cat =
                cfg.getCategory("officialsignature/allowed-issuers");
            Category[] nc = JConfigUtil.getNestedCategories(cat);
            for (Category lCat : nc) {
                // Here a parse failure matters more, since
                // JConfigMapper.getOfficialSignatureAllowedIssuers wraps an
                // RFC2253NameParserException in a RuntimeException and so aborts the whole lookup.
                assertX500NameProperty("officialsignature/allowed-issuers/"
                    + lCat.getCategoryName(), "issuer.name", Level.ERROR);
            }
        }

        /*
         * check if ldap-mappings are correctly specified
         */
        if (assertCategory("ldap-mapping", Level.WARN)) {
            JConfigDefaultConfiguration cfg = super.
                    getJConfigDefaultConfiguration();
            Category cat = cfg.getCategory("ldap-mapping");
            Category[] nc = JConfigUtil.getNestedCategories(cat);
            for (Category lCat : nc) {
                assertX500NameProperty("ldap-mapping/"
                    + lCat.getCategoryName(), "issuer.name", Level.ERROR);
                assertProperty("ldap-mapping/" + lCat.getCategoryName(),
                        "ldap.url", Level.ERROR);
                assertProperty("ldap-mapping/" + lCat.getCategoryName(),
                        "serialnumber.attrname", Level.INFO);
            }
        }

        /* verify known e-Government OIDs */
        if (assertCategory("known_egov_oids", Level.WARN)) {
            // The pattern allows digit groups separated by single dots: "1.2.3" matches, while
            // "1..2" and "1.2." fail because each dot must be followed by at least one digit
            // before the end.
            assertProperty("root.oid", Pattern
                .compile("^(\\d+\\.?)*\\d+$"));
            JConfigDefaultConfiguration cfg = super.
                    getJConfigDefaultConfiguration();
            Category cat = cfg.getCategory("known_egov_oids");

            // The child entries are reached through NestedCategory.getChildCategories, so any
            // other Category type stops validation with an InternalErrorException instead of a
            // ClassCastException.
            if (!(cat instanceof NestedCategory)) {
                throw new InternalErrorException(
                    "Category is not instance of "
                            + NestedCategory.class.getName() + ".");
            }

            Iterator it =
                ((NestedCategory) cat).getChildCategories().iterator();
            while (it.hasNext()) {
                Category lCat = (Category) it.next();
                assertProperty("known_egov_oids/"
                    + lCat.getCategoryName(), "name", Level.ERROR);
                
                // A description is optional per OID entry (INFO), but a name is required (ERROR).
                assertProperty("known_egov_oids/"
                    + lCat.getCategoryName(), "description", Level.INFO);

            }
        }

        /*
         * check templates configuration.
         */
        if (assertCategory("templates", Level.ERROR)
            && assertCategory("templates/report", Level.ERROR)) {
            assertProperty("stylesheet.fop");
        }

        /*
         * check general configuration.
         */
        if (assertCategory("general", Level.FATAL)) {
            // The value is checked as a message digest algorithm name, unlike the plain presence
            // checks in the other blocks.
            assertMessageDigestProperty("messagedigest.algorithm");
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see at.iaik.commons.jconfig.JConfigDefaultValidator
     *      #getApplicationName()
     */
    @Override
    public String getApplicationName() {
        // Uses the same constant as JConfigMapper, so validation output and the mapper share one
        // application name.
        return JConfigMapper.APPLICATION_NAME;
    }

}
