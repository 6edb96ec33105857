// Stand-in for IAIK-CMS's IssuerAndSerialNumber: identifies a signer's certificate, over BouncyCastle.
package iaik.cms;

import iaik.x509.X509Certificate;

import org.bouncycastle.asn1.x509.Certificate;

public class IssuerAndSerialNumber {
    private final org.bouncycastle.asn1.cms.IssuerAndSerialNumber issuerAndSerialNumber;

    public IssuerAndSerialNumber(X509Certificate certificate) {
        this.issuerAndSerialNumber = new org.bouncycastle.asn1.cms.IssuerAndSerialNumber(
            Certificate.getInstance(certificate.toByteArray()));
    }

    public org.bouncycastle.asn1.cms.IssuerAndSerialNumber toASN1Structure() {
        return issuerAndSerialNumber;
    }
}
