// Stand-in for IAIK-JCE's RFC2253NameParser: parses an RFC 2253 string with the JDK's X500Principal.
package iaik.utils;

import iaik.asn1.structures.Name;

import javax.security.auth.x500.X500Principal;

public class RFC2253NameParser {
    private final String name;

    public RFC2253NameParser(String name) {
        this.name = name;
    }

    /** The JDK parser knows the attribute OIDs, so there is nothing to switch on. */
    public static void checkObjectIDForAssociatedOIDs(boolean check) {
    }

    public Name parse() throws RFC2253NameParserException {
        try {
            return new Name(new X500Principal(name));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new RFC2253NameParserException("Cannot parse name \"" + name + "\"", e);
        }
    }
}
