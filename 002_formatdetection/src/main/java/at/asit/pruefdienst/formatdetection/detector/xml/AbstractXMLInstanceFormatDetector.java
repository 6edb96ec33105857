/*
 * Decides whether a candidate is an XML document of the kind a subclass describes. The accept
 * method first turns a byte array into a DOM Document. It then runs, in order, the namespace, root
 * local name, schema and XPath checks, each driven by one of the four abstract provide methods,
 * and the first failing check rejects. A document that passes all of them is accepted, and the
 * result records whether it carries an XML signature.
 */
package at.asit.pruefdienst.formatdetection.detector.xml;

import at.asit.pruefdienst.formatdetection.FormatDetectorResult;
import at.asit.pruefdienst.formatdetection.detector.AbstractFormatDetector;
import at.iaik.commons.helper.xml.XMLErrorHandler;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLException;
import at.iaik.commons.util.XMLUtil;

import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Umbrella for all XML detectors.
 */
public abstract class AbstractXMLInstanceFormatDetector extends AbstractFormatDetector {

    private static final Logger log = Logger.getLogger(AbstractXMLInstanceFormatDetector.class);

    @Override
    public FormatDetectorResult accept(Object candidate) {
        FormatDetectorResult result = formatDetectorResultFactory.create(candidate, this);

        // At least one of schema, non-empty namespace or XPath expression must be given, or every
        // call throws; local names alone do not satisfy this rule.
        if (this.provideSchema() == null &&
            MiscUtil.isEmpty(this.provideNamespaceURI()) &&
            this.provideXPathExpression() == null)
            throw new IllegalArgumentException("One of [ schema, namespace, xpath expression ] has to be provided by a format detector.");

        if (candidate instanceof byte[]) {
            log.warn("Candidate is instance of byte[]. Should be org.w3c.dom.Document.");
            try {
                // The parsed Document replaces the candidate for the checks below and is stored on
                // the result as processed data; a parse failure rejects.
                candidate = XMLUtil.parseXML((byte[]) candidate);
                result.setProcessedData(candidate);
            } catch (XMLException e) {
                log.warn(e.getMessage());
                return result.reject();
            }
        }

        // Anything that is neither a Document nor parseable bytes, null included, falls through to
        // the reject in the else branch.
        if (candidate instanceof Document) {
            // do the detection
            Document document = (Document) candidate;

            // if not declared, no namespace required
            if (this.provideNamespaceURI() != null) {
                // The comparison runs when the expected namespace is non-empty; a root in no
                // namespace then does not match and is rejected.
                if (MiscUtil.isNotEmpty(this.provideNamespaceURI())) {
                	log.debug("Testing document namespace uri (\"" + document.getDocumentElement().getNamespaceURI() + "\")...");
                    if (!this.provideNamespaceURI().equals(document.getDocumentElement().getNamespaceURI())) {
                    	log.debug("failed");
                        return result.reject();
                    } else {
                    	log.debug("passed");
                    }
                } else if ("".equals(this.provideNamespaceURI()) &&
                           MiscUtil.isEmpty(document.getDocumentElement().getNamespaceURI())) {
                	// Reached only when the expected namespace is empty and the root is unbound;
                	// this just logs, and a bound root with an empty expectation also passes
                	// because no branch rejects.
                	log.debug("Document root is not bound to any namespace.");
                }
            }

            String[] localNames = this.provideDocumentElementLocalNames();
            String xmlLocalName = document.getDocumentElement().getLocalName();

            // The root name test is skipped when no names are provided or the root has no local
            // name, as with nodes from a DOM built without namespace awareness.
            if (MiscUtil.isNotEmpty (localNames)
                && MiscUtil.isNotEmpty (xmlLocalName)) {
                log.debug("Testing document local name (\"" + xmlLocalName + "\")...");

                if (! MiscUtil.in (xmlLocalName, localNames)) {
                    log.debug("failed");
                    return result.reject();
                } else {
                    log.debug("passed");
                }
            }

            if (this.provideSchema() != null) {
                XMLErrorHandler errorHandler = new XMLErrorHandler(Level.ERROR);
                log.debug("Testing against schema...");
                // Validation runs on the whole DOM, so it comes after the cheaper namespace and
                // name tests.
                if (!XMLUtil.validateXML(new DOMSource(document), this.provideSchema(), errorHandler)) {
                	log.debug("failed");
                    return result.reject();
                } else {
                	log.debug("passed");
                }
            }

            if (this.provideXPathExpression() != null) {
                log.debug("Testing against XPATH expression...");
                try {
                    // Evaluated as a boolean against the root element, so a path that selects a
                    // non-empty node-set counts as true, which makes plain paths work as existence
                    // tests.
                    boolean foundXpath = (Boolean) this.provideXPathExpression().evaluate(document.getDocumentElement(), XPathConstants.BOOLEAN);

                    if (!foundXpath) {
                        log.debug("failed");
                        return result.reject();
                    }
                } catch (Exception e) {
                    // Any evaluation error, a failed cast included, rejects instead of propagating
                    // to the caller.
                    e.printStackTrace();
                    log.debug("failed");
                    return result.reject();
                }

                log.debug("passed");
            }

            // The signature flag does not affect acceptance; it is only reported alongside it.
            result.setSigned(XMLUtil.isXMLdsigSigned(document));
            return result.accept();
        } else {
            return result.reject();
        }
    }

    /**
     * Null skips the schema validation step.
     */
    public abstract Schema provideSchema();
    /**
     * Null skips the namespace test, empty leaves the root namespace uncompared, and a non-empty
     * value must equal the root namespace exactly.
     */
    public abstract String provideNamespaceURI();
    /**
     * Local names allowed for the root element; when none are given, the name test is skipped.
     */
    public abstract String[] provideDocumentElementLocalNames();
    /**
     * Null skips the XPath test; otherwise the expression must be true for the root element.
     */
    public abstract XPathExpression provideXPathExpression();
}
