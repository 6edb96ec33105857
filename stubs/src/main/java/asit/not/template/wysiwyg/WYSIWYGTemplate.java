// Stand-in for asit.not's WYSIWYGTemplate: a filled template that becomes the notification element.
package asit.not.template.wysiwyg;

import asit.not.person.Adressat;
import asit.not.template.DefaultTextElementFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WYSIWYGTemplate {
    private final Document body;
    private String verfahrensID;
    private DefaultTextElementFactory textElementFactory;
    private Adressat adressat;

    public WYSIWYGTemplate(Document body) {
        this.body = body;
    }

    public String getVerfahrensID() {
        return verfahrensID;
    }

    public void setVerfahrensID(String verfahrensID) {
        this.verfahrensID = verfahrensID;
    }

    public DefaultTextElementFactory getTextElementFactory() {
        return textElementFactory;
    }

    public void setTextElementFactory(DefaultTextElementFactory textElementFactory) {
        this.textElementFactory = textElementFactory;
    }

    public Adressat getAdressat() {
        return adressat;
    }

    public void setAdressat(Adressat adressat) {
        this.adressat = adressat;
    }

    /**
     * The body's root element, imported into doc (not appended). The body's first element named
     * VerfahrensID (any namespace) is replaced by one holding the Verfahrens-ID; the first element
     * named Adressat gets the addressee's person as its content.
     */
    public Element toElement(Document doc) {
        Element root = (Element) doc.importNode(body.getDocumentElement(), true);
        Element id = (Element) root.getElementsByTagNameNS("*", "VerfahrensID").item(0);
        if (id != null) {
            id.getParentNode().replaceChild(
                textElementFactory.createTextElement(doc, id.getNamespaceURI(), id.getTagName(), verfahrensID), id);
        }
        Element adressatElement = (Element) root.getElementsByTagNameNS("*", "Adressat").item(0);
        if (adressatElement != null && adressat != null) {
            adressat.appendTo(adressatElement);
        }
        return root;
    }
}
