/*
 * Verifies CMS signatures by parsing the candidate into SignedData, filling in missing signer
 * certificates over LDAP where possible, and sending one MOA-SP CMS verification request per
 * signer, each selecting that signer by its 1-based position. Each response becomes a
 * SignatureVerificationResult in one VerificationRecord, and the distinct signature types are
 * joined into the record's file type details. Explicit-mode structures and detached data are
 * rejected.
 */
package at.asit.pruefdienst.verification.verifyclient.other;

import at.asit.pruefdienst.exception.VerificationException;
import at.asit.pruefdienst.verification.SignatureVerificationResult;
import at.asit.pruefdienst.verification.VerificationRecord;
import at.asit.pruefdienst.verification.VerificationType;
import at.asit.pruefdienst.verification.verifyclient.AbstractVerifyClient;
import at.iaik.commons.ldap.LDAPClientFactory;
import at.iaik.commons.ldap.LDAPException;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClient;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureResponse;
import at.iaik.commons.util.CMSUtil;
import at.iaik.commons.util.MiscUtil;

import iaik.cms.SignedData;
import iaik.cms.SignerInfo;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Implementation of the CMS verification.
 *
 */
public class CMSVerifyClientImpl extends AbstractVerifyClient {
  private static final Logger log = Logger.getLogger(CMSVerifyClientImpl.class);

  public CMSVerifyClientImpl() {
    super();
  }

  /**
   * Byte arrays are parsed into SignedData, with parse failures wrapped; any type other than
   * byte[] or SignedData is rejected.
   */
  protected SignedData assertCandidateIsSignedData(Object candidate) throws VerificationException {
    SignedData signedData = null;
    if (candidate instanceof byte[]) {
      log.debug("Candidate should be of type " + SignedData.class.getName()
          + " and not of type byte[].");
      try {
        signedData = new SignedData(new ByteArrayInputStream((byte[]) candidate));
      } catch (Exception e) {
        throw new VerificationException(e);
      }
    } else if (candidate instanceof SignedData) {
      signedData = (SignedData) candidate;
    } else {
      throw new VerificationException("Candidate object has to be of type "
          + SignedData.class.getName() + " resp. of type byte[].");
    }
    return signedData;
  }

  @Override
  public VerificationRecord verify(Object candidate, Map<String, Object> userData)
      throws VerificationException {
    VerificationRecord verificationRecord = deps.getVRecordFactory().create();
    try {
      SignedData signedData = assertCandidateIsSignedData(candidate);
      // Explicit-mode SignedData is refused before any request is made.
      if (signedData.getMode() == SignedData.EXPLICIT) {
        throw new VerificationException("Explicit mode not supported.");
      }
      VerifyCMSSignatureClient cmsClient =
          deps.getMoaSpConnectionFactory().createVerifyCMSSignatureClient(true);
      SignerInfo[] signerInfos = signedData.getSignerInfos();
      if (MiscUtil.isEmpty(signerInfos)) {
        throw new VerificationException("Unable to find signature infos.");
      }
      try {
        // Missing signer certificates are looked up over LDAP. An LDAP failure is only logged, and
        // verification continues with whatever certificates the structure holds.
        CMSUtil.completeMissingCertificatesByLDAP(signedData, LDAPClientFactory.getInstance());
      } catch (LDAPException e) {
        log.error(e);
      }

      Set<String> signatureTypes = new HashSet<String>();

      for (int i = 0; i < signerInfos.length; i++) {
        log.debug("Invoking signature verification #" + (i + 1) + "...");
        // The signing time, if present, becomes the verification date; without one the current
        // time is used. The factory below still receives the signing time, which may be null, not
        // the fallback date.
        Date dateOfSignature = CMSUtil.getSigningTime(signerInfos[i]);
        Date dateOfVerification = dateOfSignature;
        if (dateOfVerification == null) {
          dateOfVerification = new Date();
          log.debug("Unable to find signing time. Assuming current date (" + dateOfVerification
              + ")...");
        }
        cmsClient.setDateOfVerification(dateOfVerification);
        // The original bytes are sent when the candidate was a byte array; otherwise the parsed
        // structure is re-encoded.
        cmsClient.setCMSSignature(candidate instanceof byte[] ? (byte[]) candidate : signedData.getEncoded());
        // The same client is reused, so the date, signature and signer index are set again on
        // every pass. Example: three signer infos produce three requests selecting signers 1, 2
        // and 3.
        cmsClient.setSignator(new int[] {i + 1});
        VerifyCMSSignatureResponse verifyCMSSignatureResponse =
            cmsClient.sendVerifyCMSSignatureRequest();
        SignatureVerificationResult svResult =
            deps.getSvrFactory().create(verifyCMSSignatureResponse, dateOfSignature);
        svResult.setTypeOfVerification(VerificationType.CMS);

        verificationRecord.addSignatureVerificationResult(svResult);
        if (svResult.getSignatureType() != null
            && !svResult.getSignatureType().equalsIgnoreCase(""))
          signatureTypes.add(svResult.getSignatureType());
      }

      String fileTypeDetails = "";

      // Joins the distinct types as #{X}, #{Y}, in set iteration order.
      for (String s : signatureTypes) {
        if (!"".equals(fileTypeDetails)) {
          fileTypeDetails += ", ";
        }
        fileTypeDetails += "#{" + s + "}";
      }

      verificationRecord.setFileTypeDetails(fileTypeDetails);

      return verificationRecord;
    } catch (Exception e) {
      // Every exception, including a VerificationException, is wrapped in a new
      // VerificationException.
      throw new VerificationException(e);
    }
  }

  @Override
  public VerificationRecord verify(Object candidate, List<byte[]> detachedData,
      Map<String, Object> userData) throws VerificationException {
    throw new VerificationException("Detached signatures of this type are not supported yet");
  }
}
