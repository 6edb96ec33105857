/*
 * Verifies a PDF by running two sub-verifications in parallel, through the clients registered as
 * "pdf-signed-adobe" and "pdf-signed-pdfas", and folding both outcomes into one
 * VerificationRecord. Each worker wraps its outcome, a record or an exception, in
 * SpecificVerificationResult. The errors are then analysed in a fixed order: Adobe first, then
 * PDF-AS. The PDF-AS analysis depends on whether the Adobe side found signatures and on the Adobe
 * error. Either analysis may throw, which skips the merge; otherwise the surviving records are
 * merged and their signature results adjusted.
 */
package at.asit.pruefdienst.verification.verifyclient.pdf;

import at.asit.pruefdienst.exception.CustomVerifierException;
import at.asit.pruefdienst.exception.VerificationException;
import at.asit.pruefdienst.verification.SignatureAnnotation;
import at.asit.pruefdienst.verification.SignatureVerificationResult;
import at.asit.pruefdienst.verification.VError;
import at.asit.pruefdienst.verification.VerificationRecord;
import at.asit.pruefdienst.verification.VerificationRecordAnnotation;
import at.asit.pruefdienst.verification.exception.DetachedSignatureNotSupportedVerificationException;
import at.asit.pruefdienst.verification.exception.DocumentNotSignedException;
import at.asit.pruefdienst.verification.utils.MultiThreadUtils;
import at.asit.pruefdienst.verification.verifyclient.AbstractVerifyClient;
import at.knowcenter.wag.deprecated.egov.egiz.exceptions.PDFDocumentException;

import java.net.ConnectException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.exception.ExceptionUtils;

@Slf4j
public class PDFVerifyClientImpl extends AbstractVerifyClient {

	@Override
	public VerificationRecord verify(final Object candidate, final Map<String, Object> userData)
		throws VerificationException
  {
		this.assertCandidateIsPDF(candidate);

		// The returned record: both error analyses may annotate it before the merge adds the
		// sub-records.
		final VerificationRecord vr = deps.getVRecordFactory().create();

		try {
			log.debug("Starting PDF verification ... ");

			final CompletableFuture<SpecificVerificationResult> asynchPadesVerificationResult = CompletableFuture.supplyAsync(() -> getPadesVerificationResult(candidate, userData), MultiThreadUtils.getInstance());
			final CompletableFuture<SpecificVerificationResult> asynchPdfas3VerificationResult = CompletableFuture.supplyAsync(() -> getPdfAs3VerificationResult(candidate, userData), MultiThreadUtils.getInstance());
			// Blocks until both workers finish. If a worker throws an unchecked exception, get()
			// throws an ExecutionException, which the catch below wraps.
			CompletableFuture.allOf(asynchPadesVerificationResult, asynchPdfas3VerificationResult).get();

			final SpecificVerificationResult padesVerificationResult = asynchPadesVerificationResult.get();
			final SpecificVerificationResult pdfas3VerificationResult = asynchPdfas3VerificationResult.get();

			log.debug("Receive PDF verfification results. Starting analyzing of up-streamed results ... ");

			// The Adobe error is analysed first, so a connection failure or a protected document
			// ends verification even when PDF-AS succeeded.
			if(padesVerificationResult.getError()!=null)
				analysePadesVerificationError(vr, padesVerificationResult.getError());

			// findPadesSigs is true only when the Adobe side returned a record with at least one
			// signature. The raw Adobe error is passed so it can be rethrown in preference to a
			// PDF-AS not-signed error.
			if(pdfas3VerificationResult.getError()!=null)
				analysePdfas3VerificationError(vr, pdfas3VerificationResult.getError(), padesVerificationResult.getResult()!=null && padesVerificationResult.getResult().getNumberOfSignatures()>0, padesVerificationResult.getError());

			// Reached only if neither analysis threw; either argument is null when that side
			// produced an error instead of a record.
			mergeVerificationResults(vr, padesVerificationResult.getResult(), pdfas3VerificationResult.getResult());

			log.trace("Merged PDF verification result: {}", vr.toString());

			log.debug("Finish PDF verfification. Forwarding them to response processor ... ");

			return vr;

		} catch (final Exception e) {
			// VerificationException passes through unchanged and keeps its error code; anything
			// else, including the ExecutionException from get(), is wrapped.
			if (e instanceof VerificationException)
				throw (VerificationException) e;
			else
				throw new VerificationException(e);
		}
	}

	@Override
	public VerificationRecord verify(final Object candidate, final List<byte[]> detachedSignatures, final Map<String, Object> userData)
		throws DetachedSignatureNotSupportedVerificationException
  {
		// Always throws, whatever the input.
		throw new DetachedSignatureNotSupportedVerificationException("Detached signatures of this type are not supported yet");
	}

	/**
	 * Catches only VerificationException; any other exception escapes the supplier and fails the
	 * future.
	 */
	private SpecificVerificationResult getPadesVerificationResult(Object candidate, Map<String, Object> userData) {
		log.debug("Starting PAdES / PKCS#1 verification by using MOA-SPSS ...");

		try {
			final VerificationRecord adobeVR = deps.getVerifyClientFactory().getInstance("pdf-signed-adobe").verify(candidate, userData);

			log.debug("PAdES / PKCS#1 verification completed. Found " + adobeVR.getNumberOfSignatures() + " signature(s).");
			return new SpecificVerificationResult(adobeVR);
		} catch(VerificationException e) {
			log.debug("PAdES / PKCS#1 verification completed with an error. Reason: {}", e.getMessage());
			return new SpecificVerificationResult(e);
		}
	}

	/**
	 * Unlike the Adobe path this catches every Exception, so PDF-AS failures always arrive as a
	 * wrapped error.
	 */
	private SpecificVerificationResult getPdfAs3VerificationResult(Object candidate, Map<String, Object> userData) {
		log.debug("Starting PDF-AS-3 legacy-verification by using PDF-AS-3.x ...");

		try {
			final VerificationRecord pdfasVR = deps.getVerifyClientFactory().getInstance("pdf-signed-pdfas").verify(candidate, userData);

			log.debug("PDF-AS-3 legacy-verification completed. Found " + pdfasVR.getNumberOfSignatures() + " signature(s).");
			return new SpecificVerificationResult(pdfasVR);
		} catch(Exception e) {
			log.debug("PDF-AS-3 legacy-verification completed with an error. Reason: {}", e.getMessage());
			return new SpecificVerificationResult(e);
		}
	}

	/**
	 * Rethrows on a connection root cause or the protected-document code. Annotates on the two
	 * all-skipped codes or on an exception of any other type. Swallows DocumentNotSignedException
	 * so the PDF-AS result decides. Other VerificationException codes are ignored.
	 */
	private void analysePadesVerificationError(VerificationRecord vr, Exception e) throws Exception {
		Throwable rootCause = ExceptionUtils.getRootCause(e);

		// A connection failure is rethrown so it is not reported as a document without Adobe
		// signatures.
		if(rootCause != null && rootCause instanceof ConnectException){
			/*
			 * re-throw exceptions caused by connection problems
			 */
			throw e;

		}

		if(e instanceof VerificationException) {
			if(((VerificationException) e).getErrorCode() == VerificationException.ERROR_CODE_ALL_SIGNATURES_SKIPPED_DUE_NOT_SUPPORTED) {
				log.warn("Adobe PDF signatures found, but all skipped since not supported.");
				vr.addAnnotation(VerificationRecordAnnotation.ADOBECMS_SOME_SKIPPED_BECAUSE_NOT_SUPPORTED);
			} else if(((VerificationException) e).getErrorCode() == VerificationException.ERROR_CODE_ALL_SIGNATURES_SKIPPED_DUE_ERROR){
				vr.addAnnotation(VerificationRecordAnnotation.ADOBECMS_SOME_SKIPPED_DUE_TO_ERROR);
			} else if(((VerificationException) e).getErrorCode() == VerificationException.ERROR_CODE_PROTECTED_DOCUMENT){
				throw e;
			}
		} else if(e instanceof DocumentNotSignedException) {
			log.debug("No validable Adobe PDF signatures found. Supressing exception in order to search for PDF-AS signatures.");
		} else {
			vr.addAnnotation(VerificationRecordAnnotation.ADOBECMS_SKIPPED);
		}
	}

	/**
	 * Decides whether a PDF-AS failure is fatal: without Adobe signatures it is thrown, with them
	 * it becomes an annotation. Example: Adobe finds 2 signatures and PDF-AS throws a plain
	 * RuntimeException; the last branch adds PDFAS_UNABLE_TO_PROCESS_DOCUMENT and the Adobe
	 * results are kept.
	 */
	private void analysePdfas3VerificationError(VerificationRecord vr, Exception e, boolean findPadesSigs, Exception padesException) throws Exception {
		if(e instanceof DocumentNotSignedException) {
			log.debug("Unable to find any PDF-AS signatures.");

			// A non-null Adobe error means the Adobe side produced no record. Example: the
			// all-skipped-not-supported error was annotated earlier but is thrown here, because
			// PDF-AS found nothing either.
			if (padesException != null)
				throw padesException;

			// Reached only when Adobe returned a record; if that record has zero signatures, the
			// not-signed error is thrown.
			if(! findPadesSigs) {
				log.debug("Neither Adobe signatures nor PDF-AS signature were found. Showing message appropriate for unsigned PDF-AS document.");
				throw e;
			}
		} else if(e instanceof VerificationException) {
			if(e instanceof CustomVerifierException) {
				log.debug("Exception found that leads to an specific error page.");
				// A cause chain two levels deep that ends in a RuntimeException is treated as
				// PDF-AS being unable to process the file.
				if(e.getCause()!=null && e.getCause().getCause()!=null && e.getCause().getCause() instanceof RuntimeException) {
					log.debug("PDF-AS 3.x could not process the file.");

					if(!findPadesSigs) {
						log.debug("No Adobe signature(s) found. Throwing exception resulting in a specific error page.");
						throw e;
					} else {
						log.debug("Adobe signature(s) found. Supressing error message for PDF-AS 3.x., but add annotation.");
						vr.addAnnotation(VerificationRecordAnnotation.PDFAS_UNABLE_TO_PROCESS_DOCUMENT);
					}
				} else if(VError.messages_pdfas_unabletoprocessdocument_text.equals(((CustomVerifierException) e).getVError())||(e.getCause() !=null&& e.getCause() instanceof PDFDocumentException)) {

					// Matched by the VError text or by a direct PDFDocumentException cause. Unlike
					// the branch above, this case annotates PDFAS_SKIPPED.
					log.debug("PDF-AS 3.x could not process the file.");

					if(!findPadesSigs) {
						log.debug("No Adobe signature(s) found. Throwing exception resulting in a specific error page.");
						throw e;
					} else {
						log.debug("Adobe signature(s) found. Supressing error message for PDF-AS 3.x, but add annotation.");
						vr.addAnnotation(VerificationRecordAnnotation.PDFAS_SKIPPED);
					}
				} else {
					// Any other CustomVerifierException is thrown even when Adobe signatures
					// exist.
					log.debug("Specific error occurred processing the file with PDF-AS 3.x.");
					throw e;
				}
			} else {
				if(!findPadesSigs){
					log.debug("Unspecific error occurred. Showing error page.");
					throw e;
				} else {
					log.warn("Error validating PDF-AS 3.x signatures. Since Adobe PDF signatures were successfully validated, an annotation is shown instead of an error page.");
					vr.addAnnotation(VerificationRecordAnnotation.PDFAS_SKIPPED);
				}
			}
		} else {
			// Exceptions that are not VerificationException get the same treatment as a processing
			// failure.
			if(!findPadesSigs) {
				log.debug("No Adobe signature(s) found. Throwing exception resulting in a specific error page.");
				throw e;
			} else {
				log.debug("Adobe signature(s) found. Supressing error message for PDF-AS 3.x, but add annotation.");
				vr.addAnnotation(VerificationRecordAnnotation.PDFAS_UNABLE_TO_PROCESS_DOCUMENT);
			}
		}
	}

	/**
	 * There are three cases. If Adobe has signatures or annotations and PDF-AS has signatures,
	 * both records are added and sorted by signing date. Otherwise the Adobe record is used if it
	 * has signatures. Otherwise a non-null PDF-AS record is used, even with zero signatures. If
	 * none applies, vr gets no sub-records.
	 */
	private void mergeVerificationResults(VerificationRecord vr, VerificationRecord adobeVR, VerificationRecord pdfasVR) {
		if(adobeVR!=null && (adobeVR.getNumberOfSignatures()>0||(adobeVR.getAnnotations()!=null && adobeVR.getAnnotations().size()>0))&&pdfasVR!=null&&pdfasVR.getNumberOfSignatures()>0)
		{
			log.debug("Found both Adobe signature(s) and PDF-AS signature(s).");

			vr.addVerificationRecord(adobeVR);
			vr.addVerificationRecord(pdfasVR);

			// Example: Adobe details "A" and PDF-AS details "B" give "A, B". Null or empty Adobe
			// details leave "B" alone.
			if(adobeVR.getFileTypeDetails() != null && adobeVR.getFileTypeDetails().length()>0)
				vr.setFileTypeDetails(adobeVR.getFileTypeDetails() + ", " + pdfasVR.getFileTypeDetails());
			else
				vr.setFileTypeDetails(pdfasVR.getFileTypeDetails());

			vr.sortAccordingToSigningDate();
		} else if(adobeVR!=null && adobeVR.getNumberOfSignatures() > 0) {
			log.debug("Found Adobe signature(s) but no validable PDF-AS signature(s).");

			vr.addVerificationRecord(adobeVR);

			vr.setFileTypeDetails(adobeVR.getFileTypeDetails());
		} else if(pdfasVR!=null) {
			log.debug("Found PDF-AS signature(s) but no validable Adobe signature(s).");

			vr.addVerificationRecord(pdfasVR);

			vr.setFileTypeDetails(pdfasVR.getFileTypeDetails());
		}

		List<SignatureVerificationResult> results = vr.getSignatureVerificationResults();

		// Every result except the last one that claims whole-document coverage is downgraded and
		// tagged INCREMENTAL_UPDATE, since a later signature follows it. With three results,
		// indexes 0 and 1 are checked and 2 is left as is. For an empty list the bound is -1, so
		// the loop does not run.
		int i=0;

		// Iterate over all signatures except last one
		while(i<results.size()-1) {
			final SignatureVerificationResult result = results.get(i);

			if(result.isSignatureCoversWholeDocument()) { // an earlier signature covering the whole document was followed by an incremental update
				result.setSignatureCoversWholeDocument(false);
				result.addSignatureAnnotation(SignatureAnnotation.INCREMENTAL_UPDATE);
			}

			i++;
		}
	}

	/**
	 * Exactly one field is set, chosen by the constructor; the other stays null. Callers test
	 * getError() against null to tell the cases apart.
	 */
	static class SpecificVerificationResult {

		VerificationRecord result;

		Exception error;

		public SpecificVerificationResult(final VerificationRecord record) {
			this.result = record;
		}

		public SpecificVerificationResult(final Exception error) {
			this.error = error;
		}

		public VerificationRecord getResult() {
			return result;
		}

		public Exception getError() {
			return error;
		}

	}

}
