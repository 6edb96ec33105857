// Stand-in for asit.not's DefaultTextElementFactory: makes the text elements of a notification.
package asit.not.template;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DefaultTextElementFactory {
    /** Text elements carry their text as given; the only mode this stand-in has. */
    public static final int MODE_DOCUMENT = 1;

    /** A new factory. */
    public static DefaultTextElementFactory getInstance() {
        return new DefaultTextElementFactory();
    }

    public void setMode(int mode) {
        if (mode != MODE_DOCUMENT) {
            throw new IllegalArgumentException("Unsupported text element mode " + mode);
        }
    }

    /** An element of doc with the text as its content; a null text gives an empty element. */
    public Element createTextElement(Document doc, String namespaceURI, String qualifiedName, String text) {
        Element element = doc.createElementNS(namespaceURI, qualifiedName);
        if (text != null) {
            element.setTextContent(text);
        }
        return element;
    }
}
