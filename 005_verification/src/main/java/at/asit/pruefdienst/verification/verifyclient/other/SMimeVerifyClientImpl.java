package at.asit.pruefdienst.verification.verifyclient.other;

import at.asit.pruefdienst.exception.VerificationException;
import at.asit.pruefdienst.verification.SignatureVerificationResult;
import at.asit.pruefdienst.verification.VerificationRecord;
import at.asit.pruefdienst.verification.VerificationType;
import at.asit.pruefdienst.verification.verifyclient.AbstractVerifyClient;
import at.iaik.commons.data.CMSSignedData;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClient;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureResponse;
import at.iaik.commons.util.CMSUtil;
import at.iaik.commons.util.MiscUtil;

import iaik.cms.SignerInfo;
import iaik.smime.SignedContent;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

public class SMimeVerifyClientImpl extends AbstractVerifyClient {
	
	/** The logger. */
	private static final Logger log = Logger.getLogger(SMimeVerifyClientImpl.class);

	/**
	 * Computes the signing / verification time of the given signature.
	 * 
	 * @param signedContent The given signature object.
	 * @param signatorIndex The index of the given signature.
	 * @return The signing and verification time of the given signature.
	 */
	public Date getSigningTime(SignedContent signedContent, int signatorIndex) {
		return CMSUtil.getSigningTime(signedContent, signatorIndex);
	}

	/**
	 * Verifies if the given candidate object is a byte array, then it is
	 * converted to a mime message. On success, a mime message object is
	 * returned. On error, an exception is thrown.
	 * 
	 * @param candidate An object, hopefully of type byte array or mime message.
	 * @return A mime message object.
	 * @throws VerificationException On invalid arguments.
	 */
	protected MimeMessage assertCandidateIsMimeMessage(Object candidate)
			throws VerificationException {
		// A byte array is parsed into a new message. A MimeMessage is returned as given. Any other
		// type, including null, is rejected.
		MimeMessage mimeMessage = null;

		if(candidate instanceof byte[]) {
			log.debug("Candidate should be of type " + MimeMessage.class.getName()
					+ " and not of type byte[].");

			try {
				Properties properties = new Properties();
				// This returns the process-wide default session. The empty properties only take
				// effect if no default session has been created yet.
				Session session = Session.getDefaultInstance(properties);

				mimeMessage = new MimeMessage(session, new ByteArrayInputStream(
						(byte[]) candidate));
			} catch (MessagingException e) {
				throw new VerificationException(e);
			}
		} else if (candidate instanceof MimeMessage) {
			mimeMessage = (MimeMessage) candidate;
		} else {
			throw new VerificationException("Candidate object has to be of type "
					+ MimeMessage.class.getName() + " resp. of type byte[].");
		}

		return mimeMessage;
	}

	/**
	 * @see at.asit.pruefdienst.verification.verifyclient.AbstractVerifyClient#verify(java.lang.Object, java.util.Map)
	 */
	@Override
	public VerificationRecord verify(Object candidate, Map<String, Object> userData)
			throws VerificationException {

		// Create the verification record.
		final VerificationRecord verificationRecord = deps.getVRecordFactory().create();

		// Every failure, including the VerificationExceptions thrown inside this block, leaves
		// wrapped in a VerificationException.
		try {
			// Candidate must be a mime message or a byte array.
			MimeMessage mimeMessage = assertCandidateIsMimeMessage(candidate);

			// Analyze signed content.
			List<SignedContent> signedContents = CMSUtil.extractSignedContents(mimeMessage);
			// An empty list means nothing to verify. This is reported as an error, not as an empty
			// record.
			if(signedContents.isEmpty()) {
				throw new VerificationException("Unable to get signed content from mime message.");
			}

			// One client serves all signed contents and signers. Each request sets its own date,
			// signature and data object first.
			final VerifyCMSSignatureClient cmsClient = deps.getMoaSpConnectionFactory().createVerifyCMSSignatureClient(); 

			// Verify available signatures.
			for (SignedContent signedContent : signedContents) {
				SignerInfo[] signerInfos = signedContent.getSignerInfos();
				if(MiscUtil.isEmpty(signerInfos)) {
					throw new VerificationException("Unable to retrieve signer infos.");
				}

				// Every signer of this signed content is sent the same signature and data, naming
				// the signer to verify.
				CMSSignedData cmsSignedData = CMSUtil.getCMSSignedData(signedContent); 

				// Signer indices here are 1-based, matching the index that getSigningTime expects.
				for(int i = 1; i <= signerInfos.length; i++) {
					log.debug("Invoking signature verification #" + i + "...");

					Date dateOfSignature = getSigningTime(signedContent, i);
					Date dateOfVerification = dateOfSignature;
					// A missing signing time falls back to the current time for the request only.
					// The result still receives the original value, which may be null.
					if(dateOfVerification == null) {
						dateOfVerification = new Date();
						log.debug("Unable to find signing time. Assuming current date (" + dateOfVerification + ")...");
					}

					cmsClient.setDateOfVerification(dateOfVerification);

					cmsClient.setCMSSignature(cmsSignedData.getCmsSignature());

					cmsClient.setDataObject(cmsSignedData.getDataObject());

					cmsClient.setSignator(new int[] {i});

					final VerifyCMSSignatureResponse verifyCMSSignatureResponse = cmsClient.sendVerifyCMSSignatureRequest();
					SignatureVerificationResult svResult = deps.getSvrFactory().create(verifyCMSSignatureResponse, dateOfSignature);
					svResult.setTypeOfVerification(VerificationType.CMS);
					verificationRecord.addSignatureVerificationResult(svResult);
				}
			}

		} catch (Exception e) {
			throw new VerificationException(e);
		}

		return verificationRecord;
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
