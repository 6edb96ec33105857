// Stand-in for IAIK-CMS's SignerInfo: one signer of a CMS SignedData, parsed or to build, over
// BouncyCastle.
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;

import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.SignerInformation;

public class SignerInfo {
    private SignerInformation signerInformation;
    private IssuerAndSerialNumber issuerAndSerialNumber;
    private AlgorithmID digestAlgorithm;
    private byte[] signatureValue;
    private final ASN1EncodableVector unsignedAttributes = new ASN1EncodableVector();

    public SignerInfo(SignerInformation signerInformation) {
        this.signerInformation = signerInformation;
    }

    /**
     * A signer info to build, without signed attributes. No key signs here: the signature value is
     * set, and the signature algorithm is rsaEncryption, IAIK's default.
     */
    public SignerInfo(IssuerAndSerialNumber issuerAndSerialNumber, AlgorithmID digestAlgorithm, PrivateKey privateKey) {
        this.issuerAndSerialNumber = issuerAndSerialNumber;
        this.digestAlgorithm = digestAlgorithm;
    }

    public SignerInformation getSignerInformation() {
        return signerInformation;
    }

    AlgorithmID getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public void addUnSignedAttribute(Attribute attribute) {
        unsignedAttributes.add(attribute.toASN1Structure());
    }

    public void setSignatureValue(byte[] signatureValue) {
        this.signatureValue = signatureValue;
    }

    org.bouncycastle.asn1.cms.SignerInfo toASN1Structure() {
        return new org.bouncycastle.asn1.cms.SignerInfo(new SignerIdentifier(issuerAndSerialNumber.toASN1Structure()),
            digestAlgorithm.toAlgorithmIdentifier(), (ASN1Set) null,
            new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
            new DEROctetString(signatureValue), unsignedAttributes.size() == 0 ? null : new DERSet(unsignedAttributes));
    }
}
