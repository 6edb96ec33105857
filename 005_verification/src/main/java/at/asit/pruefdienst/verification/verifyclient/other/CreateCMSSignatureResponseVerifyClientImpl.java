package at.asit.pruefdienst.verification.verifyclient.other;

import at.asit.pruefdienst.exception.VerificationException;
import at.asit.pruefdienst.verification.SignatureVerificationResult;
import at.asit.pruefdienst.verification.VerificationRecord;
import at.asit.pruefdienst.verification.VerificationType;
import at.asit.pruefdienst.verification.verifyclient.AbstractVerifyClient;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClient;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureResponse;
import at.iaik.commons.securitylayer.v11.CreateCMSSignatureResponse;
import at.iaik.commons.util.CMSUtil;
import at.iaik.commons.util.MiscUtil;

import iaik.cms.SignedData;
import iaik.cms.SignerInfo;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class CreateCMSSignatureResponseVerifyClientImpl extends AbstractVerifyClient {
  
  /** The logger. */
  private static final Logger log = Logger.getLogger(CreateCMSSignatureResponseVerifyClientImpl.class);

  /**
   * @see at.asit.pruefdienst.verification.verifyclient.AbstractVerifyClient#verify(java.lang.Object, java.util.Map)
   */
  @Override
  public VerificationRecord verify(final Object candidate, final Map<String, Object> userData)
      throws VerificationException {
    // The record is created before parsing, so each signer's result is appended to it in signer
    // order.
    final VerificationRecord verificationRecord = deps.getVRecordFactory().create();
    
    // Every failure, including the VerificationExceptions thrown inside this block, leaves wrapped
    // in a VerificationException.
    try {
      Document document = assertCandidateIsDocument(candidate);
      SignedData signedData = null;
      
      CreateCMSSignatureResponse cmsResponse = null;
      // extracting relevant data from the response-Document
      try {
        // If the response or the CMS structure cannot be parsed, the method stops before any
        // verification request is sent.
        cmsResponse = new CreateCMSSignatureResponse(document);
        signedData = new SignedData(new ByteArrayInputStream(cmsResponse.getCmsSignature()));
      } catch (Exception e) {
        throw new VerificationException(e);
      }
      
      // Explicit signed data is rejected before any verification request is made.
      if (signedData.getMode() == SignedData.EXPLICIT) {
        throw new VerificationException("Explicit mode not supported.");
      }
      
      // Now using the VerifyCMSSignatureClient - which will send this Data to Moa-SP to validate it.
      final VerifyCMSSignatureClient verifyCMSSignatureClient = deps.getMoaSpConnectionFactory().createVerifyCMSSignatureClient();
      // Get information on signatures.
      SignerInfo[] signerInfos = signedData.getSignerInfos();
      if (MiscUtil.isEmpty(signerInfos)) {
        throw new VerificationException("Unable to find signature infos.");
      }
      // Each signer is verified in its own request, and results are added in the same order as the
      // signer infos.
      for (int i = 0; i < signerInfos.length; i++) {
        log.debug("Invoking signature verification #" + (i + 1) + "...");
        
        Date dateOfSignature = CMSUtil.getSigningTime(signerInfos[i]);
        // A missing signing time falls back to the current time for the request only. The result
        // still receives the original value, which may be null.
        Date dateOfVerification = dateOfSignature;
        if(dateOfVerification == null) {
          dateOfVerification = new Date();
          log.debug("Unable to find signing time. Assuming current date (" + dateOfVerification + ")...");
        }
        
        verifyCMSSignatureClient.setDateOfVerification(dateOfVerification);
        
        // NOTE in contrary to the code of CMSSignatureVerifyClientImpl, here we don't set the datum itself,
        //      but only the signing information (which parameter of the call is used, and what value it gets).
        //      Any content of the datum is only handled over through the signature, which contains it.
        verifyCMSSignatureClient.setCMSSignature(cmsResponse.getCmsSignature());
        
        // Signator numbers are 1-based, so the third signer info (i = 2) is sent as {3}.
        verifyCMSSignatureClient.setSignator(new int[] {(i + 1)});
        
        // The client is reused for every signer, so the date, signature and signator set above
        // replace those of the previous iteration.
        final VerifyCMSSignatureResponse verifyCMSSignatureResponse = verifyCMSSignatureClient.sendVerifyCMSSignatureRequest();
        
        SignatureVerificationResult svResult = deps.getSvrFactory().create(verifyCMSSignatureResponse, dateOfSignature);
        svResult.setTypeOfVerification(VerificationType.CMS);
        verificationRecord.addSignatureVerificationResult(svResult);
      }
      return verificationRecord;
    } catch (Exception e) {
      throw new VerificationException(e);
    }
  }

  /**
   * @see at.asit.pruefdienst.verification.verifyclient.AbstractVerifyClient#verify(java.lang.Object, java.util.List, java.util.Map)
   */
  @Override
  public VerificationRecord verify(Object candidate, List<byte[]> detachedData,
      Map<String, Object> userData) throws VerificationException {
    throw new VerificationException("Detached signatures of this type are not supported yet");
  }
  
}
