// Part of the MOA-SP stand-in: what the CMS, ASiC and PDF verification clients share, the trust
// profile, the endpoint (kept, the verification runs in-process), extended (form) validation and the
// check of one CMS signer with BouncyCastle.
package at.iaik.commons.moa.sp.multipart;

import at.iaik.commons.moa.sp.TrustProfile;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;

@Getter
@Setter
public abstract class MultipartClient {
    /** The e-government OID of an administrative authority's certificate. */
    private static final String PUBLIC_AUTHORITY_OID = "1.2.40.0.10.1.1.1";

    private String trustProfileID;
    private String endpointAddress;
    private boolean extendedValidation;

    /**
     * Verifies the signer's signature (over the content of the SignedData) with its certificate from
     * the SignedData, and checks that certificate against the trust profile at the date.
     */
    protected void checkSigner(CMSSignedData cms, SignerInformation signer, Date date, SignatureCheckResult result)
        throws CMSException, IOException, CertificateException {
        @SuppressWarnings("unchecked")
        Collection<X509CertificateHolder> matches = cms.getCertificates().getMatches(signer.getSID());
        if (matches.isEmpty()) {
            throw new CMSException("The signer certificate is not in the SignedData.");
        }
        X509CertificateHolder holder = matches.iterator().next();
        X509Certificate certificate = new X509Certificate(holder.getEncoded());
        boolean valid;
        try {
            // The signature covers no unsigned attribute; BouncyCastle refuses an unsigned signing time.
            valid = SignerInformation.replaceUnsignedAttributes(signer, null)
                .verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder));
        } catch (CMSException | OperatorCreationException e) {
            valid = false;
        }
        result.setSignatureCheckCode(valid ? 0 : 1);
        result.setCertificateCheckCode(TrustProfile.check(trustProfileID, certificate, date));
        result.setDateOfVerification(date);
        result.setSubjectCertificate(certificate);
        result.setSubjectName(certificate.getSubjectDN());
        result.setIssuerName(certificate.getIssuerDN());
        result.setSubjectSerialNumber(certificate.getSerialNumber());
        result.setPublicAuthority(certificate.getNonCriticalExtensionOIDs() != null
            && certificate.getNonCriticalExtensionOIDs().contains(PUBLIC_AUTHORITY_OID));
    }
}
