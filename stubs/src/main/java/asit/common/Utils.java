// Stand-in for asit.common's Utils: JAXP document helpers and a Base64 check.
package asit.common;

import java.io.OutputStream;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Utils {

    /** A new namespace-aware factory. */
    public static DocumentBuilderFactory getDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory;
    }

    /** Throws IllegalArgumentException unless the value, whitespace aside, is non-empty Base64. */
    public static void checkBase64Signature(String value) {
        if (Base64.getDecoder().decode(value.replaceAll("\\s", "")).length == 0) {
            throw new IllegalArgumentException("Empty signature value.");
        }
    }

    /** Writes the element and its subtree as UTF-8 XML. */
    public static void serializeElement(Element element, OutputStream out) throws TransformerException {
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(element), new StreamResult(out));
    }

    public static Document createEmptyDocument(boolean namespaceAware) throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        return factory.newDocumentBuilder().newDocument();
    }
}
