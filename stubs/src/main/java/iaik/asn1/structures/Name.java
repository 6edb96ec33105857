// Stand-in for IAIK-JCE's Name: an X.500 distinguished name, over BouncyCastle's X500Name.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.Principal;
import java.util.Arrays;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;

public class Name implements Principal {
    private static final Map<String, String> KEYWORDS =
        Map.of("1.2.840.113549.1.9.1", "EMAILADDRESS", "2.5.4.5", "SERIALNUMBER", "2.5.4.12", "T");

    private final X500Name name;

    public Name(byte[] encoded) {
        this.name = X500Name.getInstance(encoded);
    }

    public Name(X500Principal principal) {
        this(principal.getEncoded());
    }

    public byte[] getEncoded() {
        try {
            return name.getEncoded();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** All values of the attribute, or null if the name has none. */
    public Object[] getRDNValues(ObjectID oid) {
        RDN[] rdns = name.getRDNs(new ASN1ObjectIdentifier(oid.getID()));
        if (rdns.length == 0) {
            return null;
        }
        return Arrays.stream(rdns).map(rdn -> {
            Object value = rdn.getFirst().getValue();
            return value instanceof ASN1String ? ((ASN1String) value).getString() : value.toString();
        }).toArray();
    }

    /** The first value of the attribute, or null. */
    public Object getRDNValue(ObjectID oid) {
        Object[] values = getRDNValues(oid);
        return values == null ? null : values[0];
    }

    @Override
    public String getName() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Name && ((Name) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return new X500Principal(getEncoded()).getName(X500Principal.RFC2253, KEYWORDS);
    }
}
