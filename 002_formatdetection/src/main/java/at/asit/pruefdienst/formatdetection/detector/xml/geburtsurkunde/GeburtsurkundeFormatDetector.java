/*
 * Recognises a document whose root Certificate element is in the certificate-data namespace, and
 * supplies a schema built from four XSD files. No XPath test is given, because
 * provideXPathExpression returns null. The schema is parsed once, when the class loads, and every
 * detector instance returns that same object.
 */
package at.asit.pruefdienst.formatdetection.detector.xml.geburtsurkunde;

import at.asit.pruefdienst.formatdetection.detector.xml.AbstractXMLInstanceFormatDetector;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import javax.xml.validation.Schema;
import javax.xml.xpath.XPathExpression;

public class GeburtsurkundeFormatDetector extends AbstractXMLInstanceFormatDetector {
	
	private static final String SCHEMATA_URIS[] = {
		"W3C-XMLDSig.xsd",
		"PersonData_20_en_dt.xsd",
		"bescheid.xsd",
		"geburtsurkunde.xsd"
	};

	private static final Schema SCHEMA;
	private static final String NAMESPACE_URI = "http://reference.e-government.gv.at/namespace/certificatedata/20060814#";
	private static final String[] DOC_EL_LOCAL_NAMES = { "Certificate" };
	
	static {
		// Runs before parseSchema, which reads the same array, so the package-path step must come
		// first. The files are then loaded through this class's class loader.
		MiscUtil.prependPackagePath(GeburtsurkundeFormatDetector.class, SCHEMATA_URIS);
		
		SCHEMA = XMLUtil.parseSchema(GeburtsurkundeFormatDetector.class.getClassLoader(), SCHEMATA_URIS);
	}

	/**
	 * Create a new document class format detector.
	 */
	public GeburtsurkundeFormatDetector() {
	}

	@Override
	public String provideNamespaceURI() {
		return GeburtsurkundeFormatDetector.NAMESPACE_URI;
	}

	@Override
	public Schema provideSchema() {
		return SCHEMA;
	}

	@Override
	public String[] provideDocumentElementLocalNames() {
		return GeburtsurkundeFormatDetector.DOC_EL_LOCAL_NAMES;
	}

	@Override
	public XPathExpression provideXPathExpression() {
		return null;
	}
}
