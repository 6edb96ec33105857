// Stand-in for IAIK commons' XMLUtil: namespace-aware parsing and schema validation over JAXP.
package at.iaik.commons.util;

import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.helper.xml.XMLErrorHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLUtil {
    public static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";
    private static final String XADES_132_NS = "http://uri.etsi.org/01903/v1.3.2#";
    private static final String XADES_111_NS = "http://uri.etsi.org/01903/v1.1.1#";

    public static Schema parseSchema(byte[] schemaData) throws XMLException {
        try {
            return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(new StreamSource(new ByteArrayInputStream(schemaData)));
        } catch (SAXException e) {
            throw new XMLException(e.getMessage(), e);
        }
    }

    /** Parses the schema resources together as one schema; a missing or broken one fails. */
    public static Schema parseSchema(ClassLoader classLoader, String[] resources) {
        Source[] sources = new Source[resources.length];
        for (int i = 0; i < resources.length; i++) {
            URL url = classLoader.getResource(resources[i]);
            if (url == null) {
                throw new IllegalArgumentException("Schema resource \"" + resources[i] + "\" not found.");
            }
            sources[i] = new StreamSource(url.toExternalForm());
        }
        try {
            return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(sources);
        } catch (SAXException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static Document parseXML(byte[] data) throws XMLException {
        return parseXML(data, null, null);
    }

    /** Parses namespace-aware; with a schema, any error that the handler sees fails the parse. */
    public static Document parseXML(byte[] data, Schema schema, XMLErrorHandler errorHandler) throws XMLException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setSchema(schema);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(errorHandler);
            Document document = builder.parse(new ByteArrayInputStream(data));
            if (errorHandler != null && errorHandler.isErrorOccurred()) {
                throw new XMLException("XML document is not valid.");
            }
            return document;
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new XMLException(e.getMessage(), e);
        }
    }

    public static boolean validateXML(Source source, Schema schema, XMLErrorHandler errorHandler) {
        try {
            Validator validator = schema.newValidator();
            validator.setErrorHandler(errorHandler);
            validator.validate(source);
            return !errorHandler.isErrorOccurred();
        } catch (SAXException | IOException e) {
            return false;
        }
    }

    /**
     * An XPath that selects the element: by its id attribute where it has one and useId is set,
     * else by its position from the root. The prefixes it uses are registered in ns.
     */
    public static String getXPathFromNode(Node node, NamespaceContextImpl ns, String idAttributeName, boolean useId) {
        Element element = (Element) node;
        if (useId && element.hasAttribute(idAttributeName)) {
            return "//" + qualifiedName(element, ns) + "[@" + idAttributeName + "='" + element.getAttribute(idAttributeName) + "']";
        }
        StringBuilder path = new StringBuilder();
        for (Node n = element; n instanceof Element; n = n.getParentNode()) {
            int position = 1;
            for (Node s = n.getPreviousSibling(); s != null; s = s.getPreviousSibling()) {
                if (s instanceof Element && s.getLocalName().equals(n.getLocalName())
                    && Objects.equals(s.getNamespaceURI(), n.getNamespaceURI())) {
                    position++;
                }
            }
            path.insert(0, "/" + qualifiedName((Element) n, ns) + "[" + position + "]");
        }
        return path.toString();
    }

    private static String qualifiedName(Element element, NamespaceContextImpl ns) {
        String uri = element.getNamespaceURI();
        if (uri == null) {
            return element.getLocalName();
        }
        String prefix = ns.getPrefix(uri);
        if (prefix == null) {
            prefix = "ns" + Collections.list(ns.getRegisteredPrefixes()).size();
            ns.addNamespace(prefix, uri);
        }
        return prefix + ":" + element.getLocalName();
    }

    public static Date getETSISigningTimeFromSignaturNode(Node signature, boolean xades132) {
        return getETSISigningTimeFromSignaturNode(signature, xades132, false);
    }

    /** The XAdES SigningTime in the signature (XAdES 1.3.2 and 1.1.1 both searched), or null. */
    public static Date getETSISigningTimeFromSignaturNode(Node signature, boolean xades132, boolean xades111) {
        for (String ns : new String[] {XADES_132_NS, XADES_111_NS}) {
            NodeList times = ((Element) signature).getElementsByTagNameNS(ns, "SigningTime");
            if (times.getLength() > 0) {
                try {
                    return DateTimeUtil.parseXMLDateTimeString(times.item(0).getTextContent().trim());
                } catch (ParseException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public static NodeList evaluateXPathExpression(Document document, NamespaceContextImpl ns, String expression) {
        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            xpath.setNamespaceContext(ns);
            return (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static byte[] toByteArray(Document document) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serialize(document, new StreamResult(out));
        return out.toByteArray();
    }

    public static String toString(Node node) {
        StringWriter out = new StringWriter();
        serialize(node, new StreamResult(out));
        return out.toString();
    }

    private static void serialize(Node node, StreamResult result) {
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), result);
        } catch (TransformerException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The XML indented; the encoding names how the text is to be read and written. */
    public static String prettyPrintXML(String xml, String encoding) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            StringWriter out = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static String formatNamespace(String prefix, String uri) {
        return "xmlns:" + prefix + "=\"" + uri + "\"";
    }

    public static boolean isXMLdsigSigned(Document document) {
        return document.getElementsByTagNameNS(XMLDSIG_NS, "Signature").getLength() > 0;
    }
}
