// Stand-in for IAIK commons' XMLUtil: namespace-aware parsing and schema validation over JAXP.
package at.iaik.commons.util;

import at.iaik.commons.helper.xml.XMLErrorHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XMLUtil {
    public static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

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

    public static boolean isXMLdsigSigned(Document document) {
        return document.getElementsByTagNameNS(XMLDSIG_NS, "Signature").getLength() > 0;
    }
}
