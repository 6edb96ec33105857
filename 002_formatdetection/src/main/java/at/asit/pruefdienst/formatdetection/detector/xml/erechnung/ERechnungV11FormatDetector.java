/*
 * Recognises a version 1.1 invoice whose elements carry no namespace. The constructor compiles an
 * XPath test that needs InvoiceNumber and InvoiceDate text under the Invoice root and a
 * SchemaVersion attribute of 1.1. The provide* overrides return that test, an empty namespace URI,
 * the root name Invoice and no schema.
 */
package at.asit.pruefdienst.formatdetection.detector.xml.erechnung;

import at.asit.pruefdienst.formatdetection.detector.xml.AbstractXMLInstanceFormatDetector;

import javax.xml.validation.Schema;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;

public class ERechnungV11FormatDetector extends AbstractXMLInstanceFormatDetector {

	private static final String NAMESPACE_URI = "";
	private static final String[] DOC_EL_LOCAL_NAMES = { "Invoice" };
	private XPathExpression XPATH_EXPRESSION;
	private final static Logger LOG = Logger.getLogger(ERechnungV11FormatDetector.class);
	
	/**
	 * Create a new document class format detector.
	 */
	public ERechnungV11FormatDetector() {
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();

		this.XPATH_EXPRESSION = null;
		try {
			// Unprefixed names in XPath 1.0 match only elements in no namespace, so an Invoice in
			// any namespace fails. SchemaVersion=" 1.1 " passes after normalize-space, while "1.0"
			// does not. If compilation throws, the field stays null.
			this.XPATH_EXPRESSION = xpath.compile(
				"/Invoice/InvoiceNumber/text() and /Invoice/InvoiceDate/text()"
					+ " and (normalize-space(/Invoice/@SchemaVersion) = \"1.1\")"
			);
		} catch (XPathExpressionException e) {
			//impossible
			ERechnungV11FormatDetector.LOG.error(e);
		}
	}

	@Override
	public Schema provideSchema() {
		return null;
	}

	@Override
	public String[] provideDocumentElementLocalNames() {
		return ERechnungV11FormatDetector.DOC_EL_LOCAL_NAMES;
	}

	@Override
	public XPathExpression provideXPathExpression() {
		return this.XPATH_EXPRESSION;
	}

	@Override
	public String provideNamespaceURI() {
		return ERechnungV11FormatDetector.NAMESPACE_URI;
	}
}
