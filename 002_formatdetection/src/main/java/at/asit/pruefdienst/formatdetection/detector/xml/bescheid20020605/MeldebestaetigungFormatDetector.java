/*
 * Recognizes XML documents whose root is a Notification element in the 20020605 notification-data
 * namespace with a Type attribute that starts with a fixed URN prefix. The constructor compiles
 * that test once, and provideXPathExpression hands it out. The namespace, schema and
 * document-element providers return null, so the XPath is the only criterion this class supplies.
 */
package at.asit.pruefdienst.formatdetection.detector.xml.bescheid20020605;

import at.asit.pruefdienst.formatdetection.detector.xml.AbstractXMLInstanceFormatDetector;
import at.iaik.commons.helper.xml.NamespaceContextImpl;

import javax.xml.validation.Schema;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;

public class MeldebestaetigungFormatDetector extends AbstractXMLInstanceFormatDetector {

	/**
	 * Log
	 */
	private static final Logger LOG =
			Logger.getLogger(MeldebestaetigungFormatDetector.class);
	
	/**
	 * Element namespace.
	 */
	private static final String NAMESPACE_URI = "http://reference.e-government.gv.at/namespace/notificationdata/20020605#";


	/**
	 * XPath.
	 */
	private XPathExpression XPATH_EXPRESSION;
	
	
	/**
	 * Constructor.
	 */
	public MeldebestaetigungFormatDetector() {
		XPathFactory xpf = XPathFactory.newInstance();
		XPath xpath = xpf.newXPath();
        // Binds the prefix used in the expression to the notification namespace, so
        // prefix:Notification matches only elements in that namespace.
        xpath.setNamespaceContext(new NamespaceContextImpl("prefix", NAMESPACE_URI));
        try {
			XPATH_EXPRESSION = xpath
					.compile("/prefix:Notification" +
							"[starts-with(@Type, \"urn:publicid:bmi.gv.at:ZP+bescheid+mb-\")]");
		} catch (XPathExpressionException e) {
			// A compile failure is only logged, and the field keeps its default null, which
			// provideXPathExpression then returns.
			LOG.error(e);
		}
		
	}
	
	
	@Override
	public String provideNamespaceURI() {
		return null;
	}

	
	@Override
	public Schema provideSchema() {
		return null;
	}

	
	@Override
	public String[] provideDocumentElementLocalNames() {
		return null;
	}

	
	@Override
	public XPathExpression provideXPathExpression() {
		return XPATH_EXPRESSION;
	}
	
}
