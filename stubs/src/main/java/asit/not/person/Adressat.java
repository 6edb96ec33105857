// Stand-in for asit.not's Adressat: the addressee of a notification.
package asit.not.person;

import org.w3c.dom.Element;

public class Adressat {
    private KompNatuerlichePerson person;

    public void setPerson(KompNatuerlichePerson person) {
        this.person = person;
    }

    /** Appends the person's element, if there is a person, to the notification's Adressat element. */
    public void appendTo(Element adressatElement) {
        if (person != null) {
            adressatElement.appendChild(person.toElement(adressatElement));
        }
    }
}
