/*
 * Recognizes eHSP-Token documents by their namespace and by the single document-element name
 * eHSP-Token. It supplies a schema built from three XSD files that sit next to this class. The
 * static block prefixes the file names with the package path before SCHEMA is parsed, because
 * static initializers run in textual order.
 */
package at.asit.pruefdienst.formatdetection.detector.xml.ehsptoken;

import at.asit.pruefdienst.formatdetection.detector.xml.AbstractXMLInstanceFormatDetector;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import javax.xml.validation.Schema;
import javax.xml.xpath.XPathExpression;

public class EHSPTokenFormatDetector extends
		AbstractXMLInstanceFormatDetector
{
	/**
	 * List of XSD schemata
	 */
	private static final String[] SCHEMATA_URIS = { "xmldsig-core-schema.xsd",
			"PersonData_20_en_moaWID.xsd", "GDA-Token_1.0.xsd"};
	static
	{
		MiscUtil.prependPackagePath(EHSPTokenFormatDetector.class, SCHEMATA_URIS);
	}

	/**
	 * The XSD schema
	 */
	private static final Schema SCHEMA = XMLUtil.parseSchema(
			EHSPTokenFormatDetector.class.getClassLoader(),
			SCHEMATA_URIS);

	/**
	 * eHSP-Token element namespace
	 */
	private static final String NAMESPACE_URI = "http://www.ehvd.at/namespace/ehsp-token/20060316#";

	/**
	 * eHSP-Token
	 */
	private static final String[] DOC_EL_LOCAL_NAMES = { "eHSP-Token" };

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String provideNamespaceURI()
	{
		return NAMESPACE_URI;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Schema provideSchema()
	{
		return SCHEMA;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] provideDocumentElementLocalNames()
	{
		return DOC_EL_LOCAL_NAMES;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public XPathExpression provideXPathExpression() {
		// No XPath test is supplied, so matching rests on namespace, element name and schema.
		return null;
	}

}
