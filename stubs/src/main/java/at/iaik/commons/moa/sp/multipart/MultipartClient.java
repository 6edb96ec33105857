// Part of the MOA-SP stand-in: what the CMS, ASiC and PDF verification clients share, the trust
// profile, the endpoint (kept, the verification runs in-process), extended (form) validation and
// the verification of one CMS signer with BouncyCastle.
package at.iaik.commons.moa.sp.multipart;

import at.iaik.commons.moa.sp.TrustProfile;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;

@Getter
@Setter
public abstract class MultipartClient {
    private String trustProfileID;
    private String endpointAddress;
    private boolean extendedValidation;

    /**
     * Verifies the signer (1-based) of the signed data into the result: its signature over the
     * content, and its certificate (from the SignedData) against the trust profile at the date (now
     * if null). Returns the CAdES form check: "CAdES" if the signer carries an ESS
     * signing-certificate attribute, else null.
     */
    protected FormCheckResult verifyCMS(CMSSignedData signedData, int signator, Date date, SignatureCheckResult result)
        throws CertificateException {
        Date verificationDate = date == null ? new Date() : date;
        SignerInformation signer = new ArrayList<>(signedData.getSignerInfos().getSigners()).get(signator - 1);
        result.setDateOfVerification(verificationDate);
        result.setSignatureCheckCode(1);
        result.setCertificateCheckCode(TrustProfile.NOT_TRUSTED);
        @SuppressWarnings("unchecked")
        Collection<X509CertificateHolder> matches = signedData.getCertificates().getMatches(signer.getSID());
        if (!matches.isEmpty()) {
            X509Certificate signerCertificate = new JcaX509CertificateConverter().getCertificate(matches.iterator().next());
            iaik.x509.X509Certificate certificate = new iaik.x509.X509Certificate(signerCertificate.getEncoded());
            result.setSubjectCertificate(certificate);
            result.setSubjectName(certificate.getSubjectDN());
            result.setIssuerName(certificate.getIssuerDN());
            result.setSubjectSerialNumber(certificate.getSerialNumber());
            result.setCertificateCheckCode(TrustProfile.check(trustProfileID, signerCertificate, verificationDate));
            result.setPublicAuthority(TrustProfile.isPublicAuthority(signerCertificate));
            try {
                // The signature covers no unsigned attribute; BouncyCastle refuses an unsigned signing time.
                // The key alone checks the signature: the certificate's dates are the certificate check's.
                boolean valid = SignerInformation.replaceUnsignedAttributes(signer, null)
                    .verify(new JcaSimpleSignerInfoVerifierBuilder().build(signerCertificate.getPublicKey()));
                result.setSignatureCheckCode(valid ? 0 : 1);
            } catch (CMSException | OperatorCreationException e) {
                // the content digest does not match, or the signature cannot be checked: code 1
            }
        }
        AttributeTable attributes = signer.getSignedAttributes();
        boolean cades = attributes != null && (attributes.get(PKCSObjectIdentifiers.id_aa_signingCertificateV2) != null
            || attributes.get(PKCSObjectIdentifiers.id_aa_signingCertificate) != null);
        return cades ? new FormCheckResult("CAdES") : null;
    }
}
