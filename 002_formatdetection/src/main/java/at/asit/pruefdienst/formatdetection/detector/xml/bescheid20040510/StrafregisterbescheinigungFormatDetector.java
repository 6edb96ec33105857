/*
 * Recognizes Bescheid documents in the 20040510 notification-data namespace whose VerfahrensID
 * child begins with the prefix urn:xyz-demo:. The constructor compiles this test once into an
 * instance field, and provideXPathExpression returns it. Namespace, schema and document-element
 * names are all returned as null, so the compiled XPath is the only test this detector
 * contributes.
 */
package at.asit.pruefdienst.formatdetection.detector.xml.bescheid20040510;

import at.asit.pruefdienst.formatdetection.detector.xml.AbstractXMLInstanceFormatDetector;
import at.iaik.commons.helper.xml.NamespaceContextImpl;

import javax.xml.validation.Schema;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;

public class StrafregisterbescheinigungFormatDetector extends AbstractXMLInstanceFormatDetector {

	/**
	 * Log.
	 */
	private static final Logger LOG =
			Logger.getLogger(StrafregisterbescheinigungFormatDetector.class);
	

	/**
	 * Element namespace.
	 */
	private static final String NAMESPACE_URI = "http://reference.e-government.gv.at/namespace/notificationdata/20040510#";


	/**
	 * XPath.
	 */
	private XPathExpression XPATH_EXPRESSION;
	

	/**
	 * Constructor.
	 */
	public StrafregisterbescheinigungFormatDetector() {
		XPathFactory xpf = XPathFactory.newInstance();
		XPath xpath = xpf.newXPath();
        // The prefix must be bound before compiling, because both location steps in the expression
        // are qualified with it.
        xpath.setNamespaceContext(new NamespaceContextImpl("prefix", NAMESPACE_URI));
        // If the compile below throws, the field remains null and that null is what
        // provideXPathExpression returns.
        XPATH_EXPRESSION = null;
        try {
        	/* Example:
        	 * <VerfahrensID>urn:xyz-demo:2c6c643b-a95b-420c-b0c4-c50cb0ed81c2</VerfahrensID> */
			XPATH_EXPRESSION = xpath
					.compile("/prefix:Bescheid" +
							"/prefix:VerfahrensID" +
							"[starts-with(.,\"urn:xyz-demo:\")]");
		} catch (XPathExpressionException e) {
			// The exception is logged only, so the detector is still created.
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
