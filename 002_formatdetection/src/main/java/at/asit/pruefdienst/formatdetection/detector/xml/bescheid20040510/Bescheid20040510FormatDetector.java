package at.asit.pruefdienst.formatdetection.detector.xml.bescheid20040510;

import at.asit.pruefdienst.formatdetection.detector.xml.AbstractXMLInstanceFormatDetector;
import at.iaik.commons.util.MiscUtil;

import javax.xml.validation.Schema;
import javax.xml.xpath.XPathExpression;

/**
 * Format detection for Bescheid documents based on namespace and document
 * element (no schema validation).
 *
 */
public class Bescheid20040510FormatDetector extends
		AbstractXMLInstanceFormatDetector {


	/**
	 * List of XSD schemata
	 */
	private static final String[] SCHEMATA_URIS = { "W3C-XMLDSig.xsd",
			"PersonData_new_dt_final.xsd", "bescheid.xsd", };
	static {
		MiscUtil.prependPackagePath(Bescheid20040510FormatDetector.class, SCHEMATA_URIS);
	}
	
	/**
	 * The XSD schema (not used, validation is disabled)
	 */
	private static final Schema SCHEMA = null;

	/**
	 * Bescheid element namespace
	 */
	private static final String NAMESPACE_URI = "http://reference.e-government.gv.at/namespace/notificationdata/20040510#";

	/**
	 * Bescheid
	 */
	private static final String[] DOC_EL_LOCAL_NAMES = { "Bescheid" };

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
		// Always null, so documents of this format are not validated against the listed schemata.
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
		// No XPath; the namespace and the Bescheid element decide. The VerfahrensID-based
		// detectors in this package match documents that also meet these two criteria.
		return null;
	}

}
