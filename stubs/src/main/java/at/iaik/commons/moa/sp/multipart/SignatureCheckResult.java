// Stand-in for what MOA-SP reports of one verified signature and its signer certificate, shared by
// the CMS, PDF and ASiC results. Check codes: 0 = valid, non-zero = failed.
package at.iaik.commons.moa.sp.multipart;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class SignatureCheckResult {
    private X509Certificate subjectCertificate;
    private int certificateCheckCode = -1;
    private int signatureCheckCode = -1;
    private Name issuerName;
    private BigInteger subjectSerialNumber;
    private Name subjectName;
    private boolean qualifiedCertificate;
    private boolean keyInSscd;
    private boolean publicAuthority;
    private Date dateOfVerification;
    private String publicAuthorityCode;
    private String secureSignatureCreationDevice;
    private String issuerCountryCode;
    private String tslIssuerCountryCode;
    private String serviceTypeStatus;
    private String serviceTypeIdentifier;
    private String qualifiedSource;
    private List<String> qualifiers;
    private List<String> additionalServiceInformation;
}
