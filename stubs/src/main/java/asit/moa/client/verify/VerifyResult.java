// Stand-in for the MOA-SP client's result of an XML signature verification. Check codes: 0 = valid,
// non-zero = failed; -1 = not checked.
package asit.moa.client.verify;

import at.iaik.commons.moa.sp.multipart.FormCheckResult;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.w3c.dom.Node;

@Data
public class VerifyResult {
    /** One piece of data that a reference covered, as it went into the digest. */
    @Data
    @AllArgsConstructor
    public static class HashInputData {
        private byte[] decodedContent;
    }

    private X509Certificate certificate;
    private int certificateCheckCode = -1;
    private int signatureCheckCode = -1;
    private int manifestCheckCode = -1;
    private int xmldsigManifestCheckCode = -1;
    private Name issuerName;
    private Name subjectName;
    private BigInteger subjectSerial;
    private boolean qualifiedCertificate;
    private boolean publicAuthority;
    private String secureSignatureCreationDevice;
    private String publicAuthorityCode;
    private String issuerCountryCode;
    private Date dateOfVerification;
    private FormCheckResult formCheckResult = new FormCheckResult();
    private String tslIssuerCountryCode;
    private String serviceTypeStatus;
    private String serviceTypeIdentifier;
    private String qualifiedSource;
    private List<String> qualifiers;
    private List<String> additionalServiceInformation;
    private List<HashInputData> hashInputData;
    private Node verifyXMLSignatureResponse;
}
