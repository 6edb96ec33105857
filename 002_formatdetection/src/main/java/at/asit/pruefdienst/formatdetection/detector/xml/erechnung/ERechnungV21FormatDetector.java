/*
 * Recognises an ebInterface 2.1 invoice. The constructor binds prefix er to the 2.1 namespace and
 * compiles a boolean XPath test. The provide* overrides return that namespace, the root name
 * Invoice, no schema and the test.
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

public class ERechnungV21FormatDetector extends AbstractXMLInstanceFormatDetector {

	private static final String NAMESPACE_URI = "http://www.ebinterface.at/schema/2p1/";
	private static final String[] DOC_EL_LOCAL_NAMES = { "Invoice" };
	private XPathExpression XPATH_EXPRESSION;
	private static final Logger LOG = Logger.getLogger(ERechnungV21FormatDetector.class);
	
	/**
	 * Create a new document class format detector.
	 */
	public ERechnungV21FormatDetector() {
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		// The expression text is the same as the 2.0 detector's, so only the URI bound here tells
		// the two apart. It comes from provideNamespaceURI, which keeps the reported namespace and
		// the matched namespace in step.
		NamespaceContextImpl nsContext = new NamespaceContextImpl("er", provideNamespaceURI());
		xpath.setNamespaceContext(nsContext);
		this.XPATH_EXPRESSION = null;
		try {
			// An absent or whitespace-only er:SchemaVersion normalizes to "" and passes, while a
			// value like "2.1" fails. InvoiceNumber and InvoiceDate must each have at least one
			// text node, otherwise the whole and-expression is false.
			this.XPATH_EXPRESSION = xpath.compile(
				"/er:Invoice/er:InvoiceNumber/text() and /er:Invoice/er:InvoiceDate/text()"
					+ " and (normalize-space(/er:Invoice/@er:SchemaVersion) = \"\")"
			);
		} catch (XPathExpressionException e) {
			//impossible
			ERechnungV21FormatDetector.LOG.error(e);
		}
	}

	@Override
	public String provideNamespaceURI() {
		return ERechnungV21FormatDetector.NAMESPACE_URI;
	}

	@Override
	public Schema provideSchema() {
		return null;
	}

	@Override
	public String[] provideDocumentElementLocalNames() {
		return ERechnungV21FormatDetector.DOC_EL_LOCAL_NAMES;
	}

	@Override
	public XPathExpression provideXPathExpression() {
		return this.XPATH_EXPRESSION;
	}
}
