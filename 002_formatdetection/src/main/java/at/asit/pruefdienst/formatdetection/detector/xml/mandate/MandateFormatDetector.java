/*
 * Recognises a mandate document. The root must be Mandate in the mandates namespace, and the XPath
 * test compiled in the constructor also needs a MandateID attribute on it. The provide* overrides
 * return the namespace, the root name Mandate, the SCHEMA field and that test.
 */
package at.asit.pruefdienst.formatdetection.detector.xml.mandate;

import at.asit.pruefdienst.formatdetection.detector.xml.AbstractXMLInstanceFormatDetector;
import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.util.MiscUtil;

import javax.xml.validation.Schema;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;

public class MandateFormatDetector extends AbstractXMLInstanceFormatDetector {

	private final static Logger LOG = Logger.getLogger(MandateFormatDetector.class);
	private XPathExpression XPATH_EXPRESSION;
	private static final String SCHEMATA_URIS[] = {
		"W3C-XMLDSig.xsd",
		"PostalAddress-1_2.xsd",
		"TelcomNumber-1_0.xsd",
		"PersonName-1_2.xsd",
		"PersonData.xsd",
		"Mandate_0.0.9_2.xsd"
	};	
	static {
		MiscUtil.prependPackagePath(MandateFormatDetector.class, SCHEMATA_URIS);
	}
	private static final Schema SCHEMA = null;
	
	private static final String NAMESPACE_URI = "http://reference.e-government.gv.at/namespace/mandates/20040701#";
	private static final String DOC_EL_LOCAL_NAMES[] = { "Mandate" };

	/**
	 * Create a new document class format detector.
	 */
	public MandateFormatDetector() {
		
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		// The prefix name itself does not matter; only the URI it maps to must match the document.
		// Since MandateID is written unprefixed, it must be an attribute without a namespace.
		xpath.setNamespaceContext(new NamespaceContextImpl("prefix", NAMESPACE_URI));
		this.XPATH_EXPRESSION = null;
		try {
			// For example, a Mandate root in the mandates namespace with MandateID="m1" yields
			// true, and the same root without the attribute yields false. On a compile error the
			// field keeps the null set just above.
			this.XPATH_EXPRESSION = xpath.compile("/prefix:Mandate[@MandateID]");
		} catch (XPathExpressionException e) {
			//impossible
			MandateFormatDetector.LOG.error(e);
		}
		
	}

	@Override
	public String provideNamespaceURI() {
		return MandateFormatDetector.NAMESPACE_URI;
	}

	@Override
	public Schema provideSchema() {
		return SCHEMA;
	}

	@Override
	public String[] provideDocumentElementLocalNames() {
		return MandateFormatDetector.DOC_EL_LOCAL_NAMES;
	}

	@Override
	public XPathExpression provideXPathExpression() {
		return this.XPATH_EXPRESSION;
	}
	
	
}
