// Stand-in for asit.not's KompNatuerlichePerson: a natural person by first and family name.
package asit.not.person;

import asit.not.template.DefaultTextElementFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class KompNatuerlichePerson {
    private DefaultTextElementFactory textElementFactory;
    private String vorname;
    private String familienname;

    public void setTextElementFactory(DefaultTextElementFactory textElementFactory) {
        this.textElementFactory = textElementFactory;
    }

    public String getVorname() {
        return vorname;
    }

    public void setVorname(String vorname) {
        this.vorname = vorname;
    }

    public String getFamilienname() {
        return familienname;
    }

    public void setFamilienname(String familienname) {
        this.familienname = familienname;
    }

    /**
     * A NatuerlichePerson element holding Vorname and Familienname, all in the namespace and with
     * the prefix of parent, owned by parent's document (not appended).
     */
    public Element toElement(Element parent) {
        Document doc = parent.getOwnerDocument();
        String ns = parent.getNamespaceURI();
        String prefix = parent.getPrefix() == null ? "" : parent.getPrefix() + ":";
        Element person = doc.createElementNS(ns, prefix + "NatuerlichePerson");
        person.appendChild(textElementFactory.createTextElement(doc, ns, prefix + "Vorname", vorname));
        person.appendChild(textElementFactory.createTextElement(doc, ns, prefix + "Familienname", familienname));
        return person;
    }
}
