/*
 * Verifies signatures in a PDF passed as a byte array by running the PDF-AS analysis and
 * verification APIs and turning each verify result into a signature verification result. The
 * analysis mode comes from the verification filter settings. The analysis supplies both the
 * signatures and the positions of unsigned incremental updates, and the update positions decide
 * which signatures get an incremental-update annotation. The per-signature types are folded into
 * one value that chooses the record's file type details. Known PDF-AS error codes are turned into
 * specific exceptions with user-facing messages.
 */
package at.asit.pruefdienst.verification.verifyclient.pdf;

import at.asit.pruefdienst.exception.CustomVerifierException;
import at.asit.pruefdienst.exception.InternalErrorException;
import at.asit.pruefdienst.exception.VerificationException;
import at.asit.pruefdienst.verification.SignatureAnnotation;
import at.asit.pruefdienst.verification.SignatureVerificationResult;
import at.asit.pruefdienst.verification.VError;
import at.asit.pruefdienst.verification.VerificationRecord;
import at.asit.pruefdienst.verification.VerificationType;
import at.asit.pruefdienst.verification.exception.DocumentNotSignedException;
import at.asit.pruefdienst.verification.exception.PDFCertificateNotFoundException;
import at.asit.pruefdienst.verification.verifyclient.AbstractVerifyClient;
import at.asit.pruefdienst.verification.verifyclient.pdf.rawpdfreader.RawPDFReader;
import at.gv.egiz.pdfas.deprecated.api.analyze.AnalyzeParameters;
import at.gv.egiz.pdfas.deprecated.api.analyze.AnalyzeResult;
import at.gv.egiz.pdfas.deprecated.api.commons.SignatureInformation;
import at.gv.egiz.pdfas.deprecated.api.exceptions.PdfAsException;
import at.gv.egiz.pdfas.deprecated.api.io.DataSource;
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyAfterAnalysisParameters;
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyResult;
import at.gv.egiz.pdfas.deprecated.framework.config.SettingsHelper;
import at.gv.egiz.pdfas.deprecated.framework.vfilter.VerificationFilterParameters;
import at.gv.egiz.pdfas.deprecated.io.ByteArrayDataSource;
import at.knowcenter.wag.deprecated.egov.egiz.exceptions.PresentableException;
import at.knowcenter.wag.deprecated.egov.egiz.pdf.NoSignatureHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class PDFASAPIVerifyClient extends AbstractVerifyClient {

  /** The logger. */
  private static final Logger LOGGER = Logger.getLogger(PDFASAPIVerifyClient.class);

  /** The enum {@link PDFASSignatureType} defines possible types of {@link VerifyResult#getSignatureType()}.*/
  protected enum PDFASSignatureType {UNDEFINED, TEXTUAL, BINARY, MIXED};
  
  /**
   * Converts this object to a {@link at.gv.egiz.pdfas.deprecated.api.io.DataSource}.
   * The this object needs thereby to be a byte array.
   *
   * @param candidate The input object which will be converted.
   *
   * @return The input object as data source.
   *
   * @throws VerificationException Upon invalid data.
   */
  private DataSource getDataSource(Object candidate)
          throws VerificationException {
    // The cast relies on verify having already called assertCandidateIsByteArray; the data source
    // is always labelled as a PDF, whatever the bytes contain.
    return new ByteArrayDataSource((byte[]) candidate, "application/pdf");
  }
  
  @Override
  public VerificationRecord verify(Object candidate, Map<String, Object> userData) throws VerificationException {

    assertCandidateIsByteArray(candidate);
    
    final VerificationRecord verificationRecord = deps.getVRecordFactory().create();
    
    try {
      VerificationFilterParameters parameters = SettingsHelper.readVerificationFilterParametersFromSettings();
      
      // Binary-only extraction takes precedence over the update-block assumption; if neither
      // setting is on, the full conservative mode is used.
      String verifyMode = "fullConservative";
      
      if (parameters.extractBinarySignaturesOnly()) {
        verifyMode = "binaryOnly";
      } else if (parameters.assumeOnlySignatureUpdateBlocks()) {
        verifyMode = "semiConservative";
      }
      
      DataSource dataSource = getDataSource(candidate);
      AnalyzeParameters analyzeParameters = new AnalyzeParameters();
      analyzeParameters.setDocument(dataSource);
      analyzeParameters.setVerifyMode(verifyMode);
      
      LOGGER.trace("Analyzing PDF-AS-3.x document ... ");
      // An analysis failure arrives here as a CustomVerifierException from
      // performPdfAS3Processing, so it skips the PdfAsException handler below.
      final AnalyzeResult analyzeResult = performPdfAS3Processing(analyzeParameters);
      
      if (analyzeResult.hasBeenCorrected()) {
        LOGGER.info("Document has automatically been corrected in preparation of verification.");
      }
      
      List<SignatureInformation> signatures = analyzeResult.getSignatures();
      // An unsigned PDF is reported as an exception rather than an empty record; the second note
      // key is added only when PDF-AS corrected the document.
      if (signatures.isEmpty()) {
        LOGGER.debug("PDF document is not signed.");
        
        // Report the unsigned document, with note keys for the message shown to the user.
        DocumentNotSignedException dnsEx = new DocumentNotSignedException("PDF document not signed.");
        
        dnsEx.addNoteKey("messages.form.filenotsigned.note.pdfas");
        
        if (analyzeResult.hasBeenCorrected()) {
          dnsEx.addNoteKey("messages.form.filenotsigned.note.pdfascorrected");
        }
        
        throw dnsEx;
      }
      
      VerifyAfterAnalysisParameters vaap = deps.getPdfAs3Factory().createVerifyAfterAnalysisParameters(analyzeResult);
      LOGGER.trace("Starting PDFAs signature verification.");
      List<VerifyResult> verifyResults = deps.getPdfAs3Api().verify(vaap).getResults();
      // The loop below pairs verify result i with signature i by position, so a count mismatch
      // would attach results to the wrong signatures.
      if (verifyResults.size() != signatures.size()) {
        LOGGER.error("The number of extracted signatures does not match the number of verification results.");
        throw new InternalErrorException("The number of extracted signatures does not match the number of verification results.");
      }
      LOGGER.debug("Evaluating pdfas signature verification results.");
      
      VerifyResult[] vrArray = verifyResults.toArray(new VerifyResult[verifyResults.size()]);
      
      // Update positions are looked up by building holders with 1-based signature numbers, so a
      // match for position i+1 means an unsigned update follows signature i+1.
      Set<NoSignatureHolder> incrementalUpdates = new HashSet<>(analyzeResult.getNoSignatures());
      PDFASSignatureType sigType = PDFASSignatureType.UNDEFINED;
      
      // Holds the highest 0-based signature index that is followed by an incremental update; it
      // stays at Integer.MIN_VALUE when there is none, so no signature is annotated. Example: with
      // three signatures and an update after signature 2, it ends at 1.
      int maxIncrementalUpdatePosition = Integer.MIN_VALUE;
      
      for (int i = 0; i < verifyResults.size(); i++) {
        VerifyResult vr = vrArray[i];
        LOGGER.debug("Verify result of signature #" + (i+1) + ": hashCheck=" + vr.getValueCheckCode().getCode() + ", certCheck=" + vr.getCertificateCheck().getCode() + ", manifestCheck=" + vr.getManifestCheckCode().getCode());
        // Folded before the result is created, so every verify result counts toward the document's
        // overall signature type.
        sigType = updateSignatureType(sigType, vr);
        SignatureVerificationResult svr = deps.getSvrFactory().create(vr);
        svr.setTypeOfVerification(VerificationType.PDF);
        if (incrementalUpdates.contains(new NoSignatureHolder(i+1))) {
          LOGGER.debug("Incremental update detected after signature #" + (i+1) + ".");
          maxIncrementalUpdatePosition = i;
        }
        verificationRecord.addSignatureVerificationResult(svr);
      }
      
      // An update after the last signature is not counted against that signature when the raw
      // reader reports a non-empty value from getSignatureCoversDoc. Example: three signatures
      // with an update after signature 3 give 2, which drops to 1. Any reader failure leaves the
      // value unchanged.
      try (RawPDFReader rawPDFReader = new RawPDFReader((byte[]) candidate)) {
        if (incrementalUpdates.contains(new NoSignatureHolder(verifyResults.size())) && !rawPDFReader.getSignatureCoversDoc().isEmpty()) {
          maxIncrementalUpdatePosition--;
        }
      } catch (Exception e) {
        // Shouldn't matter.
        LOGGER.debug("Non-critical exception: " + e.getMessage());
      }

      // Every result whose index is at most the maximum is marked as not covering the whole
      // document; with Integer.MIN_VALUE no index qualifies.
      for (SignatureVerificationResult svr : verificationRecord.getSignatureVerificationResults()) {
        if (svr.getIndex() <= maxIncrementalUpdatePosition) {
          LOGGER.debug("Setting incremental update annotation for signature #" + (svr.getIndex() + 1) + ".");
          svr.addSignatureAnnotation(SignatureAnnotation.INCREMENTAL_UPDATE);
          svr.setSignatureCoversWholeDocument(false);
        }
      }
      
      // UNDEFINED remains only when no verify result reported "binary" or "textual", for example
      // because PDF-AS returned some other type string.
      if (sigType == PDFASSignatureType.TEXTUAL) {
        LOGGER.debug("All signatures are textual signatures.");
        verificationRecord.setFileTypeDetails("#{documentformat.pdfas.textual}");
      } else if (sigType == PDFASSignatureType.BINARY) {
        LOGGER.debug("All signatures are binary signatures.");
        verificationRecord.setFileTypeDetails("#{documentformat.pdfas.binary}");
      } else if (sigType == PDFASSignatureType.MIXED) {
        LOGGER.debug("Some signatures are textual some are binary.");
        verificationRecord.setFileTypeDetails("#{documentformat.pdfas.mixed}");
      } else {
        LOGGER.warn("Signature type could not be determined.");
        verificationRecord.setFileTypeDetails("#{documentformat.pdfas.unknown}");
      }
      
    } catch (PresentableException pe) {
      // Each listed PDF-AS error code is mapped to its own exception or message key; any other
      // code is wrapped in a plain VerificationException.
      if (pe.getErrorCode() == 313) {
        throw new PDFCertificateNotFoundException("Signer certificate could not be found.");
      }
      if (pe.getErrorCode() == 316) {
        throw new CustomVerifierException(pe, VError.errors_exceptions_modifiedaftersignature_pdfas_text);
      }
      if (pe.getErrorCode() == 317) {
        throw new CustomVerifierException(pe, VError.errors_exceptions_pdfcontainsnonbinsigs_text);
      }
      if (pe.getErrorCode() == 370) {
        throw new CustomVerifierException(pe, VError.DETACHED_SIG_TYPE_UNSUPPORTED);
      }
      if (pe.getErrorCode() == 231) {
        throw new CustomVerifierException(pe, VError.messages_protecteddocument_text);
      }
      throw new VerificationException(pe);
    } catch (PdfAsException e) {
      // Failures from the PDF-AS verify call end up here.
      throw new VerificationException(e);
    }
        
    LOGGER.trace("Result of PDF-AS verification: " + verificationRecord.toString(true));

    return verificationRecord;
  }

  /**
   * Used the PDF-AS-3.x analyze API to get the required information about the document.
   * @param analyzeParameters The AnalyzeParameters for the PDF document.
   * @return The result of the analysis.
   */
  private AnalyzeResult performPdfAS3Processing(final AnalyzeParameters analyzeParameters) {
    try {
      // This method declares no checked exceptions, so CustomVerifierException must be unchecked
      // and propagates straight out of verify.
      return deps.getPdfAs3Api().analyze(analyzeParameters);
    } catch (PdfAsException pe) {
      LOGGER.debug("Unable to process PDF document.");
      throw new CustomVerifierException(pe, VError.messages_pdfas_unabletoprocessdocument_text);
    }
  }
  
  /**
   * Updates signature type.
   * @param sigType The previous signature type (at the beginning {@link PDFASSignatureType#UNDEFINED}).
   * @param vr The verify result.
   * @return The signature type (only differs from the passed one if the new signature type doesn't match).
   */
  private PDFASSignatureType updateSignatureType(final PDFASSignatureType sigType, final VerifyResult vr) {
    // The type starts at UNDEFINED, becomes BINARY or TEXTUAL from the first known type, and turns
    // MIXED once the other type appears; MIXED never changes, and unknown type strings leave the
    // value as it was. Example: binary, binary, textual gives BINARY, BINARY, MIXED.
    PDFASSignatureType newSigType = sigType;
    if ("binary".equals(vr.getSignatureType())) {
      if (sigType == PDFASSignatureType.UNDEFINED) {
        newSigType = PDFASSignatureType.BINARY;
      } else if (sigType == PDFASSignatureType.TEXTUAL) {
        newSigType = PDFASSignatureType.MIXED;
      }
    }
    if ("textual".equals(vr.getSignatureType())) {
      if (sigType == PDFASSignatureType.UNDEFINED) {
        newSigType = PDFASSignatureType.TEXTUAL;
      } else if (sigType == PDFASSignatureType.BINARY) {
        newSigType = PDFASSignatureType.MIXED;
      }
    }
    return newSigType;
  }

  @Override
  public VerificationRecord verify(Object candidate, List<byte[]> detachedData, Map<String, Object> userData)
      throws VerificationException {
    // Detached data is never accepted by this client; every call fails.
    throw new VerificationException("Detached signatures of this type are not supported yet");
  }
  
}
