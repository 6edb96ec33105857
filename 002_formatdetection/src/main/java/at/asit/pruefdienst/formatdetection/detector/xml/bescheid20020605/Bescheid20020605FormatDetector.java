package at.asit.pruefdienst.formatdetection.detector.xml.bescheid20020605;

import at.asit.pruefdienst.formatdetection.detector.xml.AbstractXMLInstanceFormatDetector;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import javax.xml.validation.Schema;
import javax.xml.xpath.XPathExpression;

/**
 * Format detection for Notification documents based on namespace and
 * document element (schema validation only if schemata are listed).
 *
 */
public class Bescheid20020605FormatDetector extends
		AbstractXMLInstanceFormatDetector {

	/**
	 * List of XSD schemata
	 */
	private static final String[] SCHEMATA_URIS = {};
	static {
		// Static initializers run in textual order, so this block must stay above SCHEMA for any
		// listed file to carry its package path before parsing.
		MiscUtil.prependPackagePath(Bescheid20020605FormatDetector.class, SCHEMATA_URIS);
	}

	/**
	 * The XSD schema (null if no schemata are listed)
	 */
	private static final Schema SCHEMA = MiscUtil.isNotEmpty(SCHEMATA_URIS) ? XMLUtil.parseSchema(
			Bescheid20020605FormatDetector.class.getClassLoader(),
			SCHEMATA_URIS)
			: null;

	/**
	 * Notification element namespace
	 */
	private static final String NAMESPACE_URI = "http://reference.e-government.gv.at/namespace/notificationdata/20020605#";

	/**
	 * Notification
	 */
	private static final String[] DOC_EL_LOCAL_NAMES = { "Notification" };

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String provideNamespaceURI() {
		return NAMESPACE_URI;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Schema provideSchema() {
		return SCHEMA;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] provideDocumentElementLocalNames() {
		return DOC_EL_LOCAL_NAMES;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public XPathExpression provideXPathExpression() {
		// No XPath filter; only the namespace and the Notification document element decide.
		return null;
	}

}
