// Stand-in for IAIK-JCE's ASN1Object: a decoded ASN.1 object, over BouncyCastle.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

public class ASN1Object {
    private final ASN1Primitive object;

    public ASN1Object(ASN1Primitive object) {
        this.object = object;
    }

    /** The octets of an OCTET STRING; the BouncyCastle object for any other type. */
    public Object getValue() {
        return object instanceof ASN1OctetString ? ((ASN1OctetString) object).getOctets() : object;
    }
}
