// Stand-in for MOA-SP's PDF signature verification client: verifies each signature dictionary of the
// PDF in-process (PDFBox), the CMS over its byte range with BouncyCastle and the signer certificate
// against the trust profile at the current date. Other subfilters (adbe.x509.rsa_sha1, time stamps)
// are reported as of unknown type, as MOA-SP does.
package at.iaik.commons.moa.sp.multipart.pdf;

import at.iaik.commons.moa.sp.multipart.FormCheckResult;
import at.iaik.commons.moa.sp.multipart.MultipartClient;
import at.iaik.commons.util.CMSUtil;

import iaik.cms.SignerInfo;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Setter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.SignerInformation;

public class VerifyPDFSignatureClient extends MultipartClient {
    private static final int INVALID = 1;
    private static final int UNKNOWN_TYPE = 2;
    private static final int UNKNOWN_SUBFILTER = 25;
    /** Certificate check code of a signature whose check was aborted. */
    private static final int ABORTED = 99;

    /** Which signatures to verify; all are verified. */
    @Setter private String[] signator;
    @Setter private byte[] pdfSignature;

    public VerifyPDFSignatureResponse sendVerifyPDFSignatureRequest() throws IOException, NoSuchAlgorithmException {
        Date now = new Date();
        List<PDFSignatureResult> results = new ArrayList<>();
        try (PDDocument document = PDDocument.load(pdfSignature)) {
            for (PDSignature signature : document.getSignatureDictionaries()) {
                results.add(verify(signature, now));
            }
        }
        return new VerifyPDFSignatureResponse(results);
    }

    private PDFSignatureResult verify(PDSignature signature, Date date) throws IOException, NoSuchAlgorithmException {
        PDFSignatureResult result = new PDFSignatureResult();
        int[] byteRange = signature.getByteRange();
        result.setSignatureByteRange(Arrays.stream(byteRange).mapToObj(String::valueOf).collect(Collectors.joining(",")));
        result.setSignatureCoversFullPDF(byteRange[0] == 0 && byteRange[2] + byteRange[3] == pdfSignature.length);
        String subFilter = signature.getSubFilter();
        if (!List.of("adbe.pkcs7.detached", "adbe.pkcs7.sha1", "ETSI.CAdES.detached").contains(subFilter)) {
            result.setSignatureCheckCode(UNKNOWN_TYPE);
            result.setExtendedCertificateCheckMinorCode(UNKNOWN_SUBFILTER);
            return result;
        }
        byte[] signedContent = signature.getSignedContent(pdfSignature);
        try {
            CMSSignedData cms = new CMSSignedData(signature.getContents(pdfSignature));
            // adbe.pkcs7.sha1 carries the SHA-1 digest of the signed ranges, the others sign the ranges
            byte[] carried = cms.isDetachedSignature() ? null : (byte[]) cms.getSignedContent().getContent();
            if (carried == null) {
                cms = new CMSSignedData(new CMSProcessableByteArray(signedContent), cms.getEncoded());
            }
            SignerInformation signer = cms.getSignerInfos().iterator().next();
            verifyCMS(cms, 1, date, result);
            if (carried != null && !Arrays.equals(carried, MessageDigest.getInstance("SHA-1").digest(signedContent))) {
                result.setSignatureCheckCode(INVALID);
            }
            // the claimed time of the signature dictionary, else the signer's
            result.setSignatureDate(signature.getSignDate() != null ? signature.getSignDate().getTime()
                : CMSUtil.getSigningTime(new SignerInfo(signer)));
            result.setSignatureAlgorithm(new DefaultCMSSignatureAlgorithmNameGenerator().getSignatureName(
                signer.getDigestAlgorithmID(), signer.toASN1Structure().getDigestEncryptionAlgorithm()));
            if (isExtendedValidation() && "ETSI.CAdES.detached".equals(subFilter) && signer.getSignedAttributes() != null
                && signer.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificateV2) != null) {
                result.setPadesFormCheckResult(new FormCheckResult("PAdES"));
            }
        } catch (CMSException | CertificateException e) {
            result.setSignatureCheckCode(INVALID);
            result.setCertificateCheckCode(ABORTED);
        }
        return result;
    }
}
