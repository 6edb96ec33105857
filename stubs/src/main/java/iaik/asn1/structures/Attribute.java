// Stand-in for IAIK-JCE's Attribute: a CMS attribute, over BouncyCastle.
package iaik.asn1.structures;

import iaik.cms.attributes.SigningTime;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;

public class Attribute {
    private final org.bouncycastle.asn1.cms.Attribute attribute;

    /**
     * Only signing time can be built here, unlike IAIK-JCE's general Attribute.
     */
    public Attribute(SigningTime signingTime) {
        this.attribute = new org.bouncycastle.asn1.cms.Attribute(CMSAttributes.signingTime,
            new DERSet(new Time(signingTime.getDate())));
    }

    public org.bouncycastle.asn1.cms.Attribute toASN1Structure() {
        return attribute;
    }
}
