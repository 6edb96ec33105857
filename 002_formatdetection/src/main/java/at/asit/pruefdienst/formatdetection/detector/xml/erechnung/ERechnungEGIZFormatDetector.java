/*
 * Recognises an invoice whose Invoice root is in the EGIZ namespace but whose InvoiceNumber,
 * InvoiceDate and SchemaVersion are in the ebInterface namespace, with schema version 1.1. The
 * constructor compiles one boolean XPath test for each instance. The provide* overrides of
 * AbstractXMLInstanceFormatDetector return the namespace, the root name Invoice, no schema and
 * that test.
 */
package at.asit.pruefdienst.formatdetection.detector.xml.erechnung;

import at.asit.pruefdienst.formatdetection.detector.xml.AbstractXMLInstanceFormatDetector;
import at.iaik.commons.helper.xml.NamespaceContextImpl;

import javax.xml.validation.Schema;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;

public class ERechnungEGIZFormatDetector extends AbstractXMLInstanceFormatDetector {

	private static final String NAMESPACE_URI = "http://www.egiz.gv.at/namespace/erechnung/version/0.0.0#";
	private static final String[] DOC_EL_LOCAL_NAMES = { "Invoice" };
	private XPathExpression XPATH_EXPRESSION;
	private static final Logger LOG = Logger.getLogger(ERechnungEGIZFormatDetector.class);
	

	/**
	 * Create a new document class format detector.
	 */
	public ERechnungEGIZFormatDetector() {
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		// Binds prefix er to the same namespace that provideNamespaceURI returns, and adds eb for
		// the child elements and the version attribute, so that both prefixes in the expression
		// below resolve. If compilation throws, the field keeps the null set first and
		// provideXPathExpression returns null.
		NamespaceContextImpl nsContext = new NamespaceContextImpl("er", provideNamespaceURI());
		nsContext.addNamespace("eb", "http://www.wko.at/ebinterface#");
		xpath.setNamespaceContext(nsContext);
		this.XPATH_EXPRESSION = null;
		try {
			this.XPATH_EXPRESSION = xpath.compile(
				"/er:Invoice/eb:InvoiceNumber/text() and /er:Invoice/eb:InvoiceDate/text()"
					+ " and (normalize-space(/er:Invoice/@eb:SchemaVersion) = \"1.1\")"
			); 
		} catch (XPathExpressionException e) {
			//impossible
			ERechnungEGIZFormatDetector.LOG.error(e);
		}
	}

	@Override
	public String provideNamespaceURI() {
		return ERechnungEGIZFormatDetector.NAMESPACE_URI;
	}

	@Override
	public Schema provideSchema() {
		return null;
	}

	@Override
	public String[] provideDocumentElementLocalNames() {
		return ERechnungEGIZFormatDetector.DOC_EL_LOCAL_NAMES;
	}

	@Override
	public XPathExpression provideXPathExpression() {
		return this.XPATH_EXPRESSION;
	}
}
