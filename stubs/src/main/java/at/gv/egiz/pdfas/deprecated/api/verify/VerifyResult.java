// Stand-in for PDF-AS 3's result of a verified (legacy, text-based) signature. The PDF-AS 3
// stand-in finds no such signatures, so nothing implements it here.
package at.gv.egiz.pdfas.deprecated.api.verify;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

public interface VerifyResult {
    X509Certificate getSignerCertificate();

    SignatureCheck getCertificateCheck();

    SignatureCheck getValueCheckCode();

    SignatureCheck getManifestCheckCode();

    boolean isQualifiedCertificate();

    String getSecureSignatureCreationDevice();

    String getSignatureType();

    Date getSigningTime();

    Date getVerificationTime();

    boolean isPublicAuthority();

    String getPublicAuthorityCode();

    String getIssuerCountryCode();

    String getTslIssuerCountryCode();

    String getServiceTypeStatus();

    String getServiceTypeIdentifier();

    String getQualifiedSource();

    List<String> getQualifiers();

    List<String> getAdditionalServiceInformation();

    SignedData getSignedData();

    String getHashInputData();
}
