/*
 * Recognises an ebInterface 2.0 invoice. The constructor binds prefix er to the 2.0 namespace and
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

public class ERechnungV20FormatDetector extends AbstractXMLInstanceFormatDetector {

	private static final String NAMESPACE_URI = "http://www.ebinterface.at/schema/2p0/";
	private static final String[] DOC_EL_LOCAL_NAMES = { "Invoice" };
	private XPathExpression XPATH_EXPRESSION;
	private static final Logger LOG = Logger.getLogger(ERechnungV20FormatDetector.class);
	

	/**
	 * Create a new document class format detector.
	 */
	public ERechnungV20FormatDetector() {
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		// The prefix is bound through provideNamespaceURI, so changing NAMESPACE_URI changes both
		// the reported namespace and the namespace the expression matches.
		NamespaceContextImpl nsContext = new NamespaceContextImpl("er", provideNamespaceURI());
		xpath.setNamespaceContext(nsContext);
		this.XPATH_EXPRESSION = null;
		try {
			// The version clause compares against an empty string. normalize-space of a missing
			// attribute is "", so the clause passes when er:SchemaVersion is absent or blank and
			// fails on any non-space text such as "2.0". The two text() clauses need non-empty
			// InvoiceNumber and InvoiceDate children in the same namespace.
			this.XPATH_EXPRESSION = xpath.compile(
				"/er:Invoice/er:InvoiceNumber/text() and /er:Invoice/er:InvoiceDate/text()"
					+ " and (normalize-space(/er:Invoice/@er:SchemaVersion) = \"\")"
			);
		} catch (XPathExpressionException e) {
			//impossible
			ERechnungV20FormatDetector.LOG.error(e);
		}
	}

	@Override
	public String provideNamespaceURI() {
		return NAMESPACE_URI;
	}

	@Override
	public Schema provideSchema() {
		return null;
	}

	@Override
	public String[] provideDocumentElementLocalNames() {
		return ERechnungV20FormatDetector.DOC_EL_LOCAL_NAMES;
	}

	@Override
	public XPathExpression provideXPathExpression() {
		return this.XPATH_EXPRESSION;
	}
}
