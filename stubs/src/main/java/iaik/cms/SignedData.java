// Stand-in for IAIK-CMS's SignedData: a parsed CMS SignedData, or one built from its content,
// certificates and signer infos, over BouncyCastle.
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;

public class SignedData {
    /** The content is carried inside the SignedData. */
    public static final int IMPLICIT = 1;
    /** The content is not carried inside (a detached signature). */
    public static final int EXPLICIT = 2;

    private CMSSignedData signedData;
    private byte[] content;
    private int mode;
    private X509Certificate[] certificates = new X509Certificate[0];
    private final List<SignerInfo> signerInfos = new ArrayList<>();

    public SignedData(InputStream in) throws CMSException, IOException {
        this.signedData = new CMSSignedData(in);
    }

    /** A SignedData to build over the content, carried inside (IMPLICIT) or not (EXPLICIT). */
    public SignedData(byte[] content, int mode) {
        this.content = content;
        this.mode = mode;
    }

    /** The parsed SignedData, or the one built from what has been set so far. */
    public CMSSignedData getCMSSignedData() {
        if (signedData != null) {
            return signedData;
        }
        ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();
        ASN1EncodableVector infos = new ASN1EncodableVector();
        for (SignerInfo signerInfo : signerInfos) {
            digestAlgorithms.add(signerInfo.getDigestAlgorithm().toAlgorithmIdentifier());
            infos.add(signerInfo.toASN1Structure());
        }
        ASN1EncodableVector certs = new ASN1EncodableVector();
        for (X509Certificate certificate : certificates) {
            certs.add(Certificate.getInstance(certificate.toByteArray()));
        }
        ContentInfo encapsulated = new ContentInfo(CMSObjectIdentifiers.data,
            mode == IMPLICIT ? new DEROctetString(content) : null);
        try {
            return new CMSSignedData(new ContentInfo(CMSObjectIdentifiers.signedData,
                new org.bouncycastle.asn1.cms.SignedData(new DERSet(digestAlgorithms), encapsulated,
                    new DERSet(certs), null, new DERSet(infos))));
        } catch (CMSException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getMode() {
        return getCMSSignedData().isDetachedSignature() ? EXPLICIT : IMPLICIT;
    }

    public SignerInfo[] getSignerInfos() {
        return getCMSSignedData().getSignerInfos().getSigners().stream()
            .map(SignerInfo::new).toArray(SignerInfo[]::new);
    }

    public byte[] getEncoded() throws IOException {
        return getCMSSignedData().getEncoded();
    }

    public void setCertificates(X509Certificate[] certificates) {
        this.certificates = certificates;
    }

    public void addSignerInfo(SignerInfo signerInfo) {
        signerInfos.add(signerInfo);
    }

    /**
     * For a SignedData without its content. The SignedData built here carries its content (the
     * callers build IMPLICIT ones), from which a verifier computes the digest itself.
     */
    public void setMessageDigest(AlgorithmID digestAlgorithm, byte[] digest) {
    }
}
