// Stand-in for IAIK-JCE's DerCoder: DER decoding over BouncyCastle.
package iaik.asn1;

import iaik.utils.ASN1InputStream;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

public class DerCoder {
    /** The first ASN.1 object of the stream; what follows it (e.g. padding) is not read. */
    public static ASN1Object decode(ASN1InputStream in) throws IOException, CodingException {
        ASN1Primitive object = new org.bouncycastle.asn1.ASN1InputStream(in).readObject();
        if (object == null) {
            throw new CodingException("No ASN.1 object in the stream.");
        }
        return new ASN1Object(object);
    }
}
