/*
 * Verifies the signatures in a PDF byte array by running three checks in parallel: a PAdES check
 * through the MOA-SPSS PDF client, a check of adbe.x509.rsa_sha1 signatures rebuilt as CMS
 * SignedData and sent to the MOA-SPSS CMS client, and a DSS based modification detection. The two
 * signature checks return either a record or a deferred VerificationException, wrapped in
 * SpecificVerificationResult. mergePadesAndPkcs1Results joins them into one record, turning errors
 * into annotations, or rethrowing one when the other check found nothing. The DSS results are then
 * matched to each signature through a fingerprint of its byte range and set its modification level
 * and annotations. Both signature checks find signature fields with RawPDFReader in the first
 * entry of the parsed PDF versions.
 */
package at.asit.pruefdienst.verification.verifyclient.pdf;

import at.asit.pruefdienst.exception.CustomVerifierException;
import at.asit.pruefdienst.exception.InternalErrorException;
import at.asit.pruefdienst.exception.VerificationException;
import at.asit.pruefdienst.verification.DocumentModificationLevel;
import at.asit.pruefdienst.verification.SignatureAnnotation;
import at.asit.pruefdienst.verification.SignatureVerificationResult;
import at.asit.pruefdienst.verification.VError;
import at.asit.pruefdienst.verification.VerificationRecord;
import at.asit.pruefdienst.verification.VerificationRecordAnnotation;
import at.asit.pruefdienst.verification.VerificationType;
import at.asit.pruefdienst.verification.dss.DssBasedVerificationService;
import at.asit.pruefdienst.verification.dss.data.PdfModificationResult;
import at.asit.pruefdienst.verification.dss.data.PdfModificationResults;
import at.asit.pruefdienst.verification.dss.utils.PdfSignatureUtils;
import at.asit.pruefdienst.verification.exception.DocumentNotSignedException;
import at.asit.pruefdienst.verification.utils.MultiThreadUtils;
import at.asit.pruefdienst.verification.verifyclient.AbstractVerifyClient;
import at.asit.pruefdienst.verification.verifyclient.pdf.rawpdfreader.PDFVersion;
import at.asit.pruefdienst.verification.verifyclient.pdf.rawpdfreader.RawPDFReader;
import at.iaik.commons.data.DataPackage;
import at.iaik.commons.ldap.LDAPClientFactory;
import at.iaik.commons.ldap.LDAPException;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClient;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClientException;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureResponse;
import at.iaik.commons.moa.sp.multipart.pdf.PDFSignatureResult;
import at.iaik.commons.moa.sp.multipart.pdf.VerifyPDFSignatureClient;
import at.iaik.commons.moa.sp.multipart.pdf.VerifyPDFSignatureResponse;
import at.iaik.commons.util.CMSUtil;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;

import com.google.common.collect.ImmutableMap;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.cms.IaikProvider;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SecurityProvider;
import iaik.cms.SignedData;
import iaik.cms.SignerInfo;
import iaik.cms.attributes.SigningTime;
import iaik.utils.ASN1InputStream;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

/**
 * 
 * Implementation of the abstract VerifyClient which handles PDF signatures.
 *
 */
@Slf4j
public class AdobePDFSignedVerifyClientImpl extends AbstractVerifyClient {

   /**
    * The certificate check code of a signature whose check was aborted.
    */
   public final static int ABORTED = 99;

   /**
    * Maps signature algorithm IDs to the digest algorithm they use, so that a SignerInfo whose
    * digest algorithm field holds a signature algorithm (for example sha256WithRSAEncryption)
    * still gets a working MessageDigest (SHA-256) from the provider installed in the constructor.
    * IDs not in the map are passed through unchanged.
    */
   private static final ImmutableMap<AlgorithmID, AlgorithmID> SIG_HASH_MAPPINGS = ImmutableMap.<AlgorithmID, AlgorithmID>builder()
      .put(AlgorithmID.dsaWithSHA, AlgorithmID.sha1)
      .put(AlgorithmID.dsa_With_SHA1, AlgorithmID.sha1)
      .put(AlgorithmID.dsaWithSHA224, AlgorithmID.sha224)
      .put(AlgorithmID.dsaWithSHA256, AlgorithmID.sha256)
      .put(AlgorithmID.ecdsa_plain_With_RIPEMD160, AlgorithmID.ripeMd160)
      .put(AlgorithmID.ecdsa_plain_With_SHA1, AlgorithmID.sha1)
      .put(AlgorithmID.ecdsa_plain_With_SHA224, AlgorithmID.sha224)
      .put(AlgorithmID.ecdsa_plain_With_SHA256, AlgorithmID.sha256)
      .put(AlgorithmID.ecdsa_plain_With_SHA384, AlgorithmID.sha384)
      .put(AlgorithmID.ecdsa_plain_With_SHA512, AlgorithmID.sha512)
      .put(AlgorithmID.ecdsa_With_SHA1, AlgorithmID.sha)
      .put(AlgorithmID.ecdsa_With_SHA224, AlgorithmID.sha224)
      .put(AlgorithmID.ecdsa_With_SHA256, AlgorithmID.sha256)
      .put(AlgorithmID.ecdsa_With_SHA384, AlgorithmID.sha384)
      .put(AlgorithmID.ecdsa_With_SHA512, AlgorithmID.sha512)
      .put(AlgorithmID.md2WithRSAEncryption, AlgorithmID.md2)
      .put(AlgorithmID.md4WithRSAEncryption, AlgorithmID.md4)
      .put(AlgorithmID.md5WithRSAEncryption, AlgorithmID.md5)
      .put(AlgorithmID.rsaSignatureWithRipemd128, AlgorithmID.ripeMd128)
      .put(AlgorithmID.rsaSignatureWithRipemd160, AlgorithmID.ripeMd160)
      .put(AlgorithmID.sha1WithRSAEncryption, AlgorithmID.sha1)
      .put(AlgorithmID.sha224WithRSAEncryption, AlgorithmID.sha224)
      .put(AlgorithmID.sha256WithRSAEncryption, AlgorithmID.sha256)
      .put(AlgorithmID.sha384WithRSAEncryption, AlgorithmID.sha384)
      .put(AlgorithmID.sha512WithRSAEncryption, AlgorithmID.sha512)
      .put(AlgorithmID.sigS_ISO9796_2rndWithripemd160, AlgorithmID.ripeMd160)
      .put(AlgorithmID.sigS_ISO9796_2rndWithsha1, AlgorithmID.sha1)
      .put(AlgorithmID.sigS_ISO9796_2Withripemd160, AlgorithmID.ripeMd160)
      .put(AlgorithmID.sigS_ISO9796_2Withsha1, AlgorithmID.sha1)
      .put(AlgorithmID.sha1WithRSAEncryption_, AlgorithmID.sha1)
   .build();

   /**
    * One DSS service per client instance, used by the DSS task that each verify call starts on a
    * worker thread.
    */
   DssBasedVerificationService dssService = new DssBasedVerificationService();

   /**
    * Installs the provider through IAIK's static setter, so the digest substitution applies to all
    * IAIK CMS processing in the process, not only to this instance; constructing another client
    * installs a fresh but equivalent provider.
    */
   public AdobePDFSignedVerifyClientImpl() {

      // Overrides only digest creation; every other provider function stays as IaikProvider
      // implements it.
      SecurityProvider.setSecurityProvider(new IaikProvider() {
         /**
          * Creates a MessageDigest object that implements the specified digest
          * algorithm. This digest object is is initialized after this message
          * digest algorithm object has been created.
          *
          * @param algorithm
          *           the digest algorithm to use
          * @return the MessageDigest object
          * @exception NoSuchAlgorithmException
          *               if there is no digest algorithm 'algorithmName'
          *               supported by this provider.
          */
         @Override
         public java.security.MessageDigest getMessageDigest(AlgorithmID algorithm) throws NoSuchAlgorithmException {
            // Fix wrong (?) signature algorithms wrongly reported as message digests
            AlgorithmID correctedAlgorithmID = SIG_HASH_MAPPINGS.get(algorithm);
            // A hit means the requested ID was a signature algorithm; e.g. md5WithRSAEncryption is
            // replaced by md5 before the digest instance is created.
            if (correctedAlgorithmID != null) {
               log.debug("Substituting algorithm: \"{}\" -> \"{}\"",
                   algorithm.getName(),
                   correctedAlgorithmID.getName()
               );
               algorithm = correctedAlgorithmID;
            }

            // providerName_ is inherited from IaikProvider; when set, the named JCE provider is
            // tried first, and any failure there (unknown provider or algorithm) falls through to
            // the default lookup below.
            if (providerName_ != null) {
               try {
                  return algorithm.getMessageDigestInstance(providerName_);
               } catch (Exception e) {
                  // ignore - fall back to the default provider
               }
            }
            // Default lookup; if the algorithm is unknown here too, NoSuchAlgorithmException
            // reaches the caller.
            return algorithm.getMessageDigestInstance();

         }
      });
   }

   /**
    * Runs PAdES, PKCS#1 and DSS checks concurrently, waits for all three and merges them; the
    * PKCS#1 results are appended to the PAdES record and the DSS results are then written into
    * each signature of that record.
    */
   @Override
   public VerificationRecord verify(Object candidate, Map<String, Object> userData) throws VerificationException {

      // candidate MUST be byte[]
      assertCandidateIsPDF(candidate);
      // The three tasks below run on the executor from MultiThreadUtils; each lambda captures the
      // same candidate array, and none of them writes to it.
      log.debug("Starting PAdES and PKCS#1 verification ...  ");

      try {
         // performPadesVerification and performPkcs1Verification catch VerificationException
         // themselves, so a failing signature check completes normally with a deferred error; only
         // other exceptions (e.g. a runtime exception) complete the future exceptionally.
         CompletableFuture<SpecificVerificationResult> asynchPadesVerificationResult = CompletableFuture.supplyAsync(() -> performPadesVerification(candidate, userData), MultiThreadUtils.getInstance());
         CompletableFuture<SpecificVerificationResult> asynchPkcs1VerificationResult = CompletableFuture.supplyAsync(() -> performPkcs1Verification(candidate, userData), MultiThreadUtils.getInstance());
         // performDssVerification catches every Exception and returns empty results, so the DSS
         // task on its own cannot make the merge below fail.
         CompletableFuture<PdfModificationResults> asynchDssVerificationResult = CompletableFuture.supplyAsync(() -> performDssVerification(candidate, userData), MultiThreadUtils.getInstance());

         // Waits for all three tasks; an exceptional completion of any of them surfaces here as
         // ExecutionException and goes to the catch below.
         CompletableFuture.allOf(asynchPadesVerificationResult, asynchPkcs1VerificationResult, asynchDssVerificationResult).get();

         // throws ExecutionException if PDF signEval/PAdES or PKCS#1 throws exception
         SpecificVerificationResult padesVerificationResult = asynchPadesVerificationResult.get();
         // Both futures are already done after allOf, so these get calls return at once.
         SpecificVerificationResult pkcs1VerificationResult = asynchPkcs1VerificationResult.get();

         log.debug("Get PAdES and PKCS#1 result. Starting merging ... ");
         // The PAdES record becomes the base and PKCS#1 results are appended; this may throw a
         // deferred VerificationException when one check failed and the other found no signature.
         VerificationRecord verificationRecord = mergePadesAndPkcs1Results(padesVerificationResult, pkcs1VerificationResult);
         // Must run after the merge, because it walks the merged list of signature results and
         // needs each one's byte range.
         mergePdfModificationResult(verificationRecord, asynchDssVerificationResult.get());

         log.trace("Full PAdES and PKCS#1 results: {}", verificationRecord.toString(true));
         log.debug("Finish PAdES and PKCS#1 evaluation. Stream-up results ... ");
         return  verificationRecord;
      } catch (ExecutionException | InterruptedException e) {
         log.error("PAdES and PKCS#1 of PDF has a generic error during processing", e);
         // Interruption and task failures are reported uniformly as a VerificationException
         // wrapping the cause.
         throw new VerificationException(e);
      }
   }

   /**
    * Links each signature result to its DSS result through a fingerprint of its byte-range string;
    * results without a byte range or without a DSS match keep their current modification level.
    */
   private void mergePdfModificationResult(VerificationRecord verificationRecord, PdfModificationResults pdfModificationResults) {
      Iterator<SignatureVerificationResult> i = verificationRecord.getSignatureVerificationResults().iterator();

      log.trace("Merging DSS based modification results into signature-verification ... ");
      while (i.hasNext()) {
         SignatureVerificationResult sigResult = i.next();
         if (StringUtils.isNotEmpty(sigResult.getByteRangeCovered())) {
            // The key must be computed the same way DSS results are keyed, since
            // PdfModificationResults.getResult looks up by this string.
            String byteRangeFingerprint = PdfSignatureUtils.calcByteRangeFingerprint(sigResult.getByteRangeCovered());
            Optional<PdfModificationResult> modResult = pdfModificationResults.getResult(byteRangeFingerprint);
            if (modResult.isPresent()) {
               log.trace("DSS based modification-check result: {}", modResult);
               // The level has to be set before the annotations are injected, because
               // injectPdfModificationAnnotations reads it; analyseModificationLevel always
               // returns a non-null level.
               sigResult.setDocumentModificationLevel(analyseModificationLevel(modResult.get(), sigResult.isSignatureCoversWholeDocument()));
               injectPdfModificationAnnotations(sigResult, modResult.get());
               // Pages are joined with commas, e.g. visually changed pages 2 and 5 become "2,5";
               // an empty page list gives an empty string.
               sigResult.setPagesWithVisualModifications(modResult.get().getPagesVisuallyChanged().stream().map(el -> String.valueOf(el)).collect(Collectors.joining(",")));
            } else {
               log.info("No DSS modification result for byte-range: {} and fingerprint: {}", sigResult.getByteRangeCovered(), byteRangeFingerprint);
            }
         } else {
            log.info("No byte-range information in signature result. Merging modification checks not possible");
         }
      }
      log.debug("Merge of DSS based modification results finished.");
   }

   /**
    * Adds the three visual-modification annotations only when the level is VISUAL; for NONE,
    * OBJECT or UNKNOWN the DSS page lists are ignored, and each list adds its annotation only if
    * it is non-empty.
    */
   private void injectPdfModificationAnnotations(SignatureVerificationResult sigResult, PdfModificationResult pdfModificationResult) {
      // if there are visual modifications anyhow (also before sign), they count!
      if (sigResult.getDocumentModificationLevel().equals(DocumentModificationLevel.VISUAL)) {
         if (!pdfModificationResult.getPagesVisuallyChanged().isEmpty()) {
            sigResult.addSignatureAnnotation(SignatureAnnotation.VISUAL_MODIFICATION);
         }
         if (!pdfModificationResult.getPagesChangedAfterSignature().isEmpty()) {
            sigResult.addSignatureAnnotation(SignatureAnnotation.VISUAL_MODIFICATION_PAGE);
         }
         if (!pdfModificationResult.getPagesAnnotationOverlap().isEmpty()) {
            sigResult.addSignatureAnnotation(SignatureAnnotation.VISUAL_MODIFICATION_ANNOTATION);
         }
      }
   }

   /**
    * A signature covering the whole document should show no changes, and one that does not should
    * show some; equality of the two booleans therefore means the sources disagree, e.g.
    * coversFullDoc=true with anyChanges=true, and the level becomes UNKNOWN.
    */
   private DocumentModificationLevel analyseModificationLevel(PdfModificationResult dssResult, boolean coversFullDoc) {
      // use general check "anyChanges" from DSS to check discrepancy in doc
      if (coversFullDoc == dssResult.isAnyChanges()) {
         log.info("General modification check differ between DSS result (anyChanges={}) and signature-verification result (coversFullDoc={})! Skipping full DSS result",
                  dssResult.isAnyChanges(), coversFullDoc);
         return DocumentModificationLevel.UNKNOWN;
      }
      // From here the two sources agree; no changes of any kind gives NONE, non-visual changes
      // give OBJECT, and any visual change gives VISUAL, whatever anyChanges says.
      if (!dssResult.isVisualChanges() && !dssResult.isAnyChanges()) {
         return DocumentModificationLevel.NONE;
      } else if (!dssResult.isVisualChanges() && dssResult.isAnyChanges()) {
         return DocumentModificationLevel.OBJECT;
      } else {
         return DocumentModificationLevel.VISUAL;
      }
   }

   /**
    * A side that failed has no record, so an empty record from the factory stands in for it,
    * letting the steps below treat both sides the same way.
    */
   private VerificationRecord mergePadesAndPkcs1Results(SpecificVerificationResult padesVerificationResult, SpecificVerificationResult pkcs1VerificationResult) {
      VerificationRecord verificationRecord = padesVerificationResult.getResult() != null ? padesVerificationResult.getResult() : deps.getVRecordFactory().create();
      VerificationRecord pkcs1VerificationRecord = pkcs1VerificationResult.getResult() != null ? pkcs1VerificationResult.getResult() : deps.getVRecordFactory().create();

      // First pass: without a rethrow argument, handleExceptions only adds annotations to the
      // merged record or suppresses the error, never throwing.
      if (padesVerificationResult.getError() != null) {
         handleExceptions(padesVerificationResult.getError(), verificationRecord, null);
      }
      if (pkcs1VerificationResult.getError() != null) {
         handleExceptions(pkcs1VerificationResult.getError(), verificationRecord, null);
      }
      // A deferred error is escalated only if the other check produced no signature results, e.g.
      // PAdES throws DocumentNotSignedException and PKCS#1 finds no rsa_sha1 signature, so the
      // PAdES error is thrown; if either side has results, the errors stay as annotations.
      if ((pkcs1VerificationRecord.getSignatureVerificationResults().isEmpty() && padesVerificationResult.getError() != null) || (verificationRecord.getSignatureVerificationResults().isEmpty() && pkcs1VerificationResult.getError() != null)) {
         // When the PAdES error exists it is the one rethrown; otherwise the condition above
         // guarantees a PKCS#1 error, which is rethrown, so handleExceptions never dereferences
         // the possibly null first argument here.
         if (padesVerificationResult.getError() != null) {
            handleExceptions(pkcs1VerificationResult.getError(), verificationRecord, padesVerificationResult.getError());
         } else {
            handleExceptions(padesVerificationResult.getError(), verificationRecord, pkcs1VerificationResult.getError());
         }
      }

      // Only a non-empty PKCS#1 record changes the merged record; an empty one leaves the PAdES
      // file type details untouched.
      if (pkcs1VerificationRecord != null && !pkcs1VerificationRecord.getSignatureVerificationResults().isEmpty()) {
         // With no PAdES results the PKCS#1 details replace the PAdES ones, otherwise they are
         // appended after a comma, e.g. "#{...pades}, #{...pkcs1}".
         if (verificationRecord.getSignatureVerificationResults().isEmpty()) {
            verificationRecord.setFileTypeDetails(pkcs1VerificationRecord.getFileTypeDetails());
         } else {
            verificationRecord.setFileTypeDetails(verificationRecord.getFileTypeDetails() + ", " + pkcs1VerificationRecord.getFileTypeDetails());
         }
         for (SignatureVerificationResult signatureVerificationRecord: pkcs1VerificationRecord.getSignatureVerificationResults()) {
            verificationRecord.addSignatureVerificationResult(signatureVerificationRecord);
         }
         // enforce again sorting
         verificationRecord.sortAccordingToSigningDate();
      }

      // The PKCS#1 results were appended at the end, so the record is sorted again by signing date
      // to interleave them with the PAdES results.
      log.debug("PAdES and PKCS1 results merged. Find {} single results", verificationRecord.getSignatureVerificationResults().size());
      return verificationRecord;
   }

   /**
    * Detached content is rejected for every input; only the embedded-signature overload above
    * verifies anything.
    */
   @Override
   public VerificationRecord verify(Object candidate, List<byte[]> detachedContents, Map<String, Object> userData) throws VerificationException {
      throw new VerificationException("Detached signatures of this type are not supported yet");
   }

   /**
    * Runs on a worker thread; a VerificationException becomes a deferred error for the merge
    * instead of failing the future.
    */
   private SpecificVerificationResult performPkcs1Verification(Object candidate, Map<String, Object> userData) {
      try {
         VerificationRecord pkcs1VerificationRecord = verifyAdobePkcs1(candidate, userData);
         log.trace("PKCS#1 verification-result: {}", pkcs1VerificationRecord.toString(true));
         log.debug("Received PKCS#1 verification-result. Forwarding to result merging ... ");
         return new SpecificVerificationResult(pkcs1VerificationRecord);
      } catch (VerificationException e) {
         log.warn("Deferring Exception from PKCS#1 verification in order to merge Results");
         return new SpecificVerificationResult(e);
      }
   }

   /**
    * Same deferral as the PKCS#1 task, so one failing check does not discard the other check's
    * results.
    */
   private SpecificVerificationResult performPadesVerification(Object candidate, Map<String, Object> userData) {
      try {
         VerificationRecord verificationRecord = verifyPAdES(candidate, userData);
         log.trace("PAdES verification-result: {}", verificationRecord.toString(true));
         log.debug("Received PAdES verification-result. Forwarding to result merging ... ");
         return new SpecificVerificationResult(verificationRecord);
      } catch (VerificationException e) {
         log.warn("Deferring Exception from PAdES verification in order to merge Results");
         return new SpecificVerificationResult(e);
      }
   }

   /**
    * Failures of the DSS check are logged and replaced by an empty result list, which only means
    * no signature receives a modification level.
    */
   private PdfModificationResults performDssVerification(Object candidate, Map<String, Object> userData) {
      try {
         byte[] pdfInput = (byte[])candidate;
         log.trace("Starting DSS based modification detection ... ");
         PdfModificationResults result = dssService.verify(pdfInput, "");
         log.debug("Receive PDF modification-detection result from DSS. Forwarding to result merging ... ");
         return result;
      } catch (Exception e) {
         log.warn("PDF modificatin-detection has an error. Return empty result", e);
         return new PdfModificationResults(Collections.emptyList());
      }
   }

   /**
    * Sends the PDF to MOA-SPSS, then walks the returned results in order, pairing each with a
    * signature field from the last PDF version, counting supported and invalid ones and building
    * one SignatureVerificationResult per supported, fully checked signature.
    */
   private VerificationRecord verifyPAdES(Object candidate, Map<String, Object> userData) throws VerificationException {

      // Signature type names collected across results; the set removes duplicates when several
      // signatures share a type.
      VerificationRecord verificationRecord = deps.getVRecordFactory().create();
      try {
         HashSet<String> signatureTypes = new HashSet<String>();

         VerifyPDFSignatureClient verifyPDFSignatureClient = deps.getMoaSpConnectionFactory().createVerifyPDFSignatureClient();

         // Requests results for every signature in the document rather than selected ones.
         verifyPDFSignatureClient.setSignator(new String[] {"all"});
         verifyPDFSignatureClient.setPdfSignature((byte[]) candidate);
         log.trace("Sending PDF for PAdES verification to MOA-SPSS ... ");
         VerifyPDFSignatureResponse verifyPDFSignatureResponse = verifyPDFSignatureClient
               .sendVerifyPDFSignatureRequest();

         log.debug("Received {} PAdES verification result from MOA-SPSS. Performing result evaluation ... ", verifyPDFSignatureResponse.getPdfSignatureResults().size());
         List<PDFSignatureResult> pdfSignatureResults = verifyPDFSignatureResponse.getPdfSignatureResults();
         // No results from MOA means nothing to verify; the DocumentNotSignedException is later
         // suppressed by handleExceptions unless the PKCS#1 check also finds nothing.
         if (pdfSignatureResults.size() <= 0) {
            throw new DocumentNotSignedException("Unable to find any validable signatures.");
         }
         // supportedSignatures counts results that were fully checked or deliberately accepted;
         // invalidSignatures counts results that were invalid with an aborted certificate check;
         // both feed the final classification.
         int supportedSignatures = 0;
         int invalidSignatures = 0;
         if (pdfSignatureResults.size() > 0) {
            // spool till last version
            try (RawPDFReader rawPDFReader = new RawPDFReader((byte[]) candidate)) {
               // Index 0 of the parsed versions is taken as the last PDF version, whose signature
               // fields are keyed by the end offset of their signed area.
               PDFVersion lastPDFVersion = rawPDFReader.getParsedPDFVersions().get(0);

               // get signatures from new(correct) structure
               Map<Integer, PDSignatureField> signatureFieldMap = lastPDFVersion.getSigFieldsOrdered();

               // the last PDF version must have more or equal signatures to detect then MOA-SPSS, so close out immediately
               if (signatureFieldMap.size() < pdfSignatureResults.size()) {
                  // Fewer fields than MOA results means some results cannot be paired with a
                  // field, so the whole check stops here.
                  throw new InternalErrorException("No or not enough signatures found, but MOA detects signatures!");
               } else if (signatureFieldMap.size() != pdfSignatureResults.size()) {
                  log.warn("Number of SignatureFields does NOT match to number of Signatures from MOA. Somethink looks strange!");
               }

               // Entry list in map order, used as the positional fallback when a field cannot be
               // found by its byte range.
               List<Map.Entry<Integer, PDSignatureField>> sortedSignatures = new ArrayList<>(signatureFieldMap.entrySet());
               // Position of the current MOA result; it advances for every result, including
               // skipped ones, so it stays aligned with the result order.
               int count = 0;
               for (PDFSignatureResult pdfSignatureResult: pdfSignatureResults) {
                  // skip if invalid
                  if ( pdfSignatureResult.getSignatureCheckCode() == SignatureCheckCode.INVALID.getValue()
                        && pdfSignatureResult.getCertificateCheckCode() == ABORTED ) {
                     // Invalid with an aborted certificate check counts toward the
                     // malformed-signature decision after the loop but produces no signature
                     // result.
                     log.debug("Found invalid PAdES signature. sigCode: {} certCode:{}. Marking as invalid ... ", pdfSignatureResult.getSignatureCheckCode(), pdfSignatureResult.getCertificateCheckCode());
                     invalidSignatures ++;

                  // handle correct Adobe Signatures
                  } else if (pdfSignatureResult.getSignatureCheckCode() != SignatureCheckCode.UNKNOWN_TYPE.getValue()) {
                     log.debug("Found PAdES signature. sigCode: {} certCode:{}. Inject verification results ... ", pdfSignatureResult.getSignatureCheckCode(), pdfSignatureResult.getCertificateCheckCode());
                     // Builds the result from MOA's data; the field lookup below adds name,
                     // coverage, type and timing details MOA does not supply.
                     SignatureVerificationResult svResult = deps.getSvrFactory().create(pdfSignatureResult);
                     svResult.setTypeOfVerification(VerificationType.PDF);
                     String signatureType = svResult.getSignatureType();

                     // Matches by the end of the signed area first and falls back to the same
                     // position in the field list if no field has that end offset.
                     PDSignatureField sigField = getSignatureField(signatureFieldMap, sortedSignatures, count, pdfSignatureResult.getSignatureByteRange());
                     String signatureName = sigField.getPartialName();
                     // Coverage is checked against RawPDFReader's field names; the MOA flag is
                     // checked again further down, and either one alone is enough to mark an
                     // incremental update.
                     checkIfSignatureCoversCompleteDocument(rawPDFReader, svResult, signatureName);

                     // Only when MOA supplied no type is it derived from the field's SubFilter.
                     if (signatureType == null) {
                        signatureType = getSignatureTypeFor(sigField);
                        log.trace("Setting signatureTpye: {} for sig with name: {}", signatureType, signatureName);
                        svResult.setSignatureType(signatureType);
                     }
                     // Empty types are kept on the result but left out of the file type details.
                     if (signatureType != null && !signatureType.equalsIgnoreCase("")) {
                        signatureTypes.add(signatureType);
                     }

                     // we check twice if signature coverage is correct
                     if (!pdfSignatureResult.isSignatureCoversFullPDF()) {
                        // Sets the same annotation and flag as the RawPDFReader check, so a
                        // signature flagged by both sources still ends up with not-whole-document.
                        svResult.addSignatureAnnotation(SignatureAnnotation.INCREMENTAL_UPDATE);
                        svResult.setSignatureCoversWholeDocument(false);
                     }

                     // check if claimed signature time matches signature time within limits - use CMS as trusted source
                     try {
                        // The CMS signing time of the first signer in the /Contents blob is
                        // compared with the date MOA reported; only the difference in milliseconds
                        // is passed to the configured threshold check.
                        PDSignature signature = sigField.getSignature();
                        byte[] signatureContents = signature.getContents((byte[])candidate);
                        SignedData cmsSignature = new SignedData(new ByteArrayInputStream(signatureContents));
                        SignerInfo[] signerInfos = cmsSignature.getSignerInfos();
                        Date dateOfSignature = CMSUtil.getSigningTime(signerInfos[0]);

                        // check if the differences is over allowed threshold
                        if (dateOfSignature != null) {
                           // e.g. claimed 10:00:00 and CMS 10:00:30 give diff 30000 ms regardless
                           // of which is later, because of Math.abs.
                           long claimedTime = svResult.getSignatureDate().getTime();
                           long cmsTime = dateOfSignature.getTime();
                           long diff = Math.abs(claimedTime - cmsTime);
                           if (deps.getAdobePdfFilters().isSigningTimeDiscrepancyOverThreshold(diff)) {
                              svResult.addSignatureAnnotation(SignatureAnnotation.SIGNING_TIME_DISCREPANCY);
                           }
                        }
                     } catch (Exception e) {
                        // Any failure here, including a missing CMS blob, no signer info or a
                        // missing claimed date, is caught, so the signature is still added without
                        // a timing annotation.
                        e.printStackTrace();
                     }

                     // The byte range is kept so mergePdfModificationResult can later match this
                     // signature to its DSS result.
                     svResult.setByteRangeCovered(pdfSignatureResult.getSignatureByteRange());
                     svResult.setSignatureAlgorithm(pdfSignatureResult.getSignatureAlgorithm());
                     // The signed data attached to the result is the covered bytes with the
                     // signature hole filled, see extractSignedContentWithoutSig.
                     DataPackage signedData = new DataPackage("application/pdf", extractSignedContentWithoutSig((byte[])candidate, pdfSignatureResult.getSignatureByteRange()));
                     svResult.addSignedData(signedData);

                     // The result is added to the record only here; other branches at most change
                     // the counters.
                     supportedSignatures ++;
                     log.trace("Add PAdES result with name: {} infos: {}", signatureName, svResult.toString());
                     verificationRecord.addSignatureVerificationResult(svResult);

                  // handle legacy Adobe Signatures - these are handled by pdf-as and we want to ignore them
                  } else if (
                        pdfSignatureResult.getExtendedCertificateCheckMajorCode() == 3
                        && pdfSignatureResult.getExtendedCertificateCheckMinorCode() == SignatureCheckCode.CODE_PDF_AS.getValue()) {
                     // A legacy signature counts as supported so the record gets no skipped
                     // annotation, but no result is added here.
                     log.debug("Found PAdES signature. sigCode: {} certCode:{}. Find PDF-AS-3.x legacy-signature, make it as found but ignore it ... ", pdfSignatureResult.getSignatureCheckCode(), pdfSignatureResult.getCertificateCheckCode());
                     supportedSignatures ++;

                  // handle unknown subFilters per configured values
                  } else if (
                        pdfSignatureResult.getSignatureCheckCode() == SignatureCheckCode.UNKNOWN_TYPE.getValue()
                        && pdfSignatureResult.getExtendedCertificateCheckMinorCode() == SignatureCheckCode.CODE_UNKNOWN_SUBFILTER.getValue()) {
                     // Results with code UNKNOWN_TYPE and an unknown subfilter count as supported
                     // only if the configuration lists their subfilter; no result is added either
                     // way.
                     log.debug("Found PAdES signature. sigCode: {} certCode:{}. Find PDF signature with unsuppored filter, mark it as found but ignore it ... ", pdfSignatureResult.getSignatureCheckCode(), pdfSignatureResult.getCertificateCheckCode());
                     // Uses the positional field directly, without the byte-range lookup used in
                     // the supported branch.
                     PDSignatureField sigField = sortedSignatures.get(count).getValue();
                     PDSignature signature = sigField.getSignature();
                     String subFilterName = signature.getSubFilter();
                     if (deps.getAdobePdfFilters().isSubFilterSupported(subFilterName)) {
                        supportedSignatures ++;
                     }
                  } else {
                     // Results matching no branch are neither supported nor invalid, so they only
                     // lower the share of supported signatures.
                     log.debug("Found PAdES signature. sigCode: {} certCode:{} | extValMajor:{} extValMinor:{}. Do nothing and ignore it ... ",
                                    pdfSignatureResult.getSignatureCheckCode(), pdfSignatureResult.getCertificateCheckCode(),
                                    pdfSignatureResult.getExtendedCertificateCheckMajorCode(), pdfSignatureResult.getExtendedCertificateCheckMinorCode());
                  }
                  // Incremented once per result in every branch, keeping the positional fallback
                  // aligned.
                  count++;
               }
            }
         }
         // Builds e.g. "#{typeA}, #{typeB}" from the collected types; since the set is a HashSet,
         // the order of entries is not fixed.
         String fileTypeDetails = "";
         for (Iterator i = signatureTypes.iterator(); i.hasNext();) {
            if (!"".equals(fileTypeDetails)) {
               fileTypeDetails += ", ";
            }
            fileTypeDetails += ("#{" + i.next() + "}");
         }

         verificationRecord.setFileTypeDetails(fileTypeDetails);

         // sig scheme is correct, but no valid signatures found, so throw exception that the file is malformed
         if (pdfSignatureResults.size() > 0 && invalidSignatures > 0 && supportedSignatures == 0) {
            throw new VerificationException(VerificationException.ERROR_CODE_MALFORMED_SIGNATURE, "Malformed signature");
         }

         // sig scheme is correct, but all signatures are not supported
         if (pdfSignatureResults.size() > 0 && supportedSignatures == 0) {
            log.warn("Adobe PDF signatures found, but all skipped since not supported.");
            verificationRecord.addAnnotation(VerificationRecordAnnotation.ADOBECMS_SOME_SKIPPED_BECAUSE_NOT_SUPPORTED);

         // sig-scheme is correct, but some signatures are not supported
         } else if (pdfSignatureResults.size() > 0 && supportedSignatures != pdfSignatureResults.size()) {
            verificationRecord.addAnnotation(VerificationRecordAnnotation.ADOBECMS_SOME_SKIPPED_DUE_TO_ERROR);
         }

         return verificationRecord;
      } catch (Exception e) {
         // VerificationException subtypes, including DocumentNotSignedException, pass through
         // unchanged so handleExceptions can tell them apart; other exceptions are mapped to MOA,
         // protected-document or internal errors.
         if (e instanceof VerificationException) {
            throw (VerificationException) e;
         } else if (e instanceof VerifyCMSSignatureClientException) {
            throw new VerificationException(VerificationException.ERROR_CODE_UNDEFINED, "Moa error", e);
         } else if (e instanceof InvalidPasswordException) {
            throw new CustomVerifierException(VerificationException.ERROR_CODE_PROTECTED_DOCUMENT, VError.messages_protecteddocument_text);
         } else {
            throw new InternalErrorException(e);
         }
      }
   }

   /**
    * Looks up the field by the end offset of the signed area, computed from MOA's byte-range
    * string; if no field has that offset, the field at position count in the ordered list is used
    * instead.
    */
   private PDSignatureField getSignatureField(
         Map<Integer, PDSignatureField> signatureFieldMap, /* defines the original order */
         List<Map.Entry<Integer, PDSignatureField>> sortedSignatures, /* the same signatures, but reordered according interpreted results */
         int count, /* the current processed signatur - position relative to results and NOT to sortedSignatures */
         String byteRange) {
      // we first assume that order in sortedSignatures and pdfSignatureResult match, but we should check it
      // marker is the end of the signed area of the byte-range
      int lastSignedByte = RawPDFReader.calcEndOfSignedArea(byteRange);
      PDSignatureField sigField = signatureFieldMap.get(lastSignedByte);
      if (sigField == null) {
         log.info("Do not find SigField with byteRange marker: {} from MOA. Using SigFields in ordered form ... ", lastSignedByte);
         return sortedSignatures.get(count).getValue();
      }
      return sigField;
   }

   /**
    * Marks the result as an incremental update when RawPDFReader does not list the named signature
    * as covering the document; if that check itself fails, the result is left as it was and only
    * an error is logged.
    */
   private void checkIfSignatureCoversCompleteDocument(RawPDFReader rawPDFReader, SignatureVerificationResult svResult, String signatureName) {
      //check if Signature covers complete document
      try {
         if (!rawPDFReader.getSignatureCoversDoc().contains(signatureName)) {
            log.debug("Signature \"" + signatureName
                  + "\" does NOT cover whole document.");
            log.debug("Setting incremental update annotation for signature #"
                  + (svResult.getIndex() + 1) + ".");
            svResult.setSignatureCoversWholeDocument(false);
            svResult
                  .addSignatureAnnotation(SignatureAnnotation.INCREMENTAL_UPDATE);
         }
      } catch (Exception e) {
         log.error("Could not check if signature covers complete document!", e);
      }
   }

   /**
    * Maps the SubFilter to a message key: "adbe.x509.rsa_sha1" gives "...fullname.pkcs1", the two
    * pkcs7 subfilters give "...fullname.pkcs7", "ETSI.CAdES.detached" gives "...fullname.pades",
    * and any other subfilter name is returned unchanged instead of a key.
    */
   private String getSignatureTypeFor(PDSignatureField signatureField) {
      String signatureType = "documentformat.adobepdf.fullname.";
      PDSignature signature = signatureField.getSignature();
      String subFilterName = signature.getSubFilter();
      if (subFilterName.equals("adbe.x509.rsa_sha1")) {
         signatureType += "pkcs1";
      } else if (Arrays.asList("adbe.pkcs7.detached", "adbe.pkcs7.sha1").contains(subFilterName)) {
         signatureType += "pkcs7";
      } else if (subFilterName.equals("ETSI.CAdES.detached")) {
         signatureType += "pades";
      } else {
         log.debug("Set ");
         signatureType = subFilterName;
      }
      return signatureType;
   }

   /**
    * Verifies only adbe.x509.rsa_sha1 signatures: each one is rebuilt as CMS SignedData from the
    * raw signature value and certificate chain, and each of its signer infos is sent to MOA-SPSS
    * separately with a signing date as verification time.
    */
   private VerificationRecord verifyAdobePkcs1(Object candidate, Map<String, Object> userData) throws VerificationException {
      VerificationRecord verificationRecord = deps.getVRecordFactory().create();
      byte[] pdfInput = (byte[]) candidate;

      try (
         RawPDFReader rawPDFReader = new RawPDFReader(pdfInput)
      ) {
         PDFVersion lastPDFVersion = rawPDFReader.getParsedPDFVersions().get(0);

         // Investigate signature fields.
         int sigNum = 0;
         // Counts signature verifications across all fields, used only in log output.
         log.debug("PKCS#1 verifier find #{} signature-fields. Starting verification of each signature ... ", lastPDFVersion.getSigFieldsOrdered().size());
         // Fields are visited in the order of the last version's field map.
         for (PDSignatureField sigField : lastPDFVersion.getSigFieldsOrdered().values()) {
            PDSignature signature = sigField.getSignature();
            COSDictionary signDict = signature.getCOSObject();
            String filterName = signature.getFilter();

            // Without /Filter a field cannot be classified, so it is skipped before any ignore or
            // support check.
            if (filterName == null) {
               log.info("Signature-field has empty or null FilterName. Skip it!");
               continue;
            }

            Integer filterVersion = extractSignatureFilterVersion(signDict);
            String subFilterName = signature.getSubFilter();
            String signatureName = sigField.getPartialName();

            // The ignore list is consulted before the subfilter test, so an ignored rsa_sha1
            // signature is never sent to MOA.
            if (deps.getAdobePdfFilters().isIgnored(filterName, subFilterName)) {
               log.debug("PKCS#1 verifier ignoring signature: {}, because it is on ignore list",
                     formatSignature(signatureName, filterName, filterVersion, subFilterName));
               continue;
            }

            if ("adbe.x509.rsa_sha1".equals(subFilterName)) {
                // An rsa_sha1 signature that is neither ignored nor supported is skipped without a
                // log entry.
                if (deps.getAdobePdfFilters().isSupported(filterName, subFilterName)) {
                    log.debug("Processing supported signature: {}", formatSignature(signatureName, filterName, filterVersion, subFilterName));
                    // /Contents holds the DER-encoded signature value, not a CMS structure, hence
                    // the rebuild in buildFormatSpecificSignedData.
                    COSString contentsString = (COSString) signDict.getDictionaryObject(COSName.CONTENTS);
                    byte[] pdfContentsData = contentsString.getBytes();
                    SignedData signedData = buildFormatSpecificSignedData(signature, pdfInput, signDict, pdfContentsData);

                    SignerInfo[] signerInfos = signedData.getSignerInfos();
                    // A rebuilt SignedData always has one signer info, so this guards only against
                    // an empty result from that rebuild.
                    if (MiscUtil.isEmpty(signerInfos)) {
                       throw new VerificationException("Unable to find signature infos.");
                    }

                    // The /M sign date of the dictionary is the fallback signing time when the
                    // signer info has no signing-time attribute.
                    Calendar signDateCalendar = signature.getSignDate();
                    Date signingTime = null;
                    if (signDateCalendar != null) {
                       signingTime = signDateCalendar.getTime();
                    }

                    // One client per signature field; data object and certificates are set once,
                    // while signature and signator are set again for each signer info in the loop.
                    VerifyCMSSignatureClient verifyCMSSignatureClient = deps.getMoaSpConnectionFactory().createVerifyCMSSignatureClient();
                    // The rebuilt structure is created IMPLICIT, so this branch adds the signed
                    // content separately only when getMode reports EXPLICIT.
                    if (signedData.getMode() == SignedData.EXPLICIT) {
                       log.debug("CMS signed data mode is EXPLICIT (Adobe detached PKCS7 signature). Explicitly providing signed content.");
                       verifyCMSSignatureClient.setDataObject(signature.getSignedContent(pdfInput));
                    }

                    try {
                       // Missing chain certificates are fetched from LDAP; if LDAP fails the
                       // verification still goes ahead with the certificates from /Cert.
                       CMSUtil.completeMissingCertificatesByLDAP(signedData, LDAPClientFactory.getInstance());
                    } catch (LDAPException e) {
                       log.error("Can not read certificates from LDAP", e);
                    }

                    // i is zero-based, while MOA's signator index is one-based, hence i + 1 below.
                    for (int i = 0; i < signerInfos.length; i++) {
                       sigNum++;
                       SignerInfo signerInfo = signerInfos[i];
                       log.debug("Invoking signature verification #" + sigNum + ".");

                       log.debug("Trying to get signing time from CMS signer info.");
                       // Fallback chain for the signing date: CMS signing time, then the /M entry,
                       // then the current time for the verification date only.
                       Date dateOfSignature = CMSUtil.getSigningTime(signerInfo);
                       if (dateOfSignature == null) {
                          log.debug("No particular signing time CMS attribute available. Taking signing time entry out of raw pdf.");
                          dateOfSignature = signingTime;
                       }

                       // dateOfSignature itself may stay null and is passed that way to the result
                       // factory; only the verification time falls back to now.
                       Date dateOfVerification = dateOfSignature;
                       if (dateOfVerification == null) {
                          dateOfVerification = new Date();
                          log.debug("Unable to find signing time. Assuming current date ("
                                   + DateTimeUtil.formatUTCDateTimeString(dateOfVerification) + ").");
                       }

                       verifyCMSSignatureClient.setDateOfVerification(dateOfVerification);

                       // if PKCS7 signature has been corrected by signedData "constructor",
                       // we have to submit the corrected signature,
                       byte[] encodedSignedData = signedData.getEncoded();
                       if (!"adbe.x509.rsa_sha1".equals(subFilterName)
                               && Arrays.equals(encodedSignedData, new SignedData(new ByteArrayInputStream(pdfContentsData)).getEncoded())) {
                          log.debug("Signed data has not been corrected/complemented. Sending original binary data to MOA-SP.");
                          verifyCMSSignatureClient.setCMSSignature(pdfContentsData);
                       } else {
                          log.info("Signed data has been corrected/complemented. Re-encoding before sending to MOA-SP.");
                          verifyCMSSignatureClient.setCMSSignature(encodedSignedData);
                       }
                       // Selects the i-th signer of the submitted CMS structure for MOA to verify.
                       verifyCMSSignatureClient.setSignator(new int[] { i + 1 });

                       VerifyCMSSignatureResponse verifyCMSSignatureResponse;
                       try {
                          log.debug("Sending PDF with PKCS#1 to MOA-SPSS ... ");
                          verifyCMSSignatureResponse = verifyCMSSignatureClient.sendVerifyCMSSignatureRequest();
                          log.debug("Reveived PKCS#1 validation response from MOA-SPSS. Perform result processing ... ");
                       } catch (VerifyCMSSignatureClientException e) {
                          // A connection failure aborts the whole PKCS#1 check by propagating to
                          // the outer catch, while any other MOA error skips just this signer
                          // without adding a result.
                          Throwable rootCause = ExceptionUtils.getRootCause(e);
                          if (rootCause != null && rootCause instanceof ConnectException) {
                             log.error("Unable to connect to MOA.");
                             throw e;
                          } else {
                             log.error("MOA indicates error on verification of the cms signature.", e);
                             log.debug("Do not immediately throw exception.");
                             continue;
                          }
                       }
                       SignatureVerificationResult svResult = deps.getSvrFactory().create(verifyCMSSignatureResponse, dateOfSignature);
                       svResult.setTypeOfVerification(VerificationType.PDF);
                       // The log compares the length of the raw covered bytes with the hole-filled
                       // reconstruction below.
                       log.debug("signedContent0:" + signature.getSignedContent(pdfInput).length);
                       byte[] signedContentWithoutSig = extractSignedContentWithoutSig(pdfInput, signDict);
                       log.debug("signedContent1:" + signedContentWithoutSig.length);
                       svResult.addSignedData(new DataPackage("application/pdf", signedContentWithoutSig));
                       // Byte range as "start,len,start,len", used later to find the DSS
                       // modification result for this signature.
                       svResult.setByteRangeCovered(extractByteRange(signDict));
                       // Algorithm and type are fixed here because the rebuilt SignedData always
                       // uses SHA-1 and this branch only handles adbe.x509.rsa_sha1.
                       svResult.setSignatureAlgorithm("SHA1withRSA");
                       svResult.setSignatureType("documentformat.adobepdf.fullname.pkcs1");

                       // Same coverage rule as in the PAdES check: a name missing from
                       // RawPDFReader's covering list means an incremental update follows.
                       if (!rawPDFReader.getSignatureCoversDoc().contains(signatureName)) {
                          log.debug("Signature \"" + signatureName
                                   + "\" does NOT cover whole document.");
                          log.debug("Setting incremental update annotation for signature #"
                                   + (svResult.getIndex() + 1) + ".");
                          svResult
                                   .addSignatureAnnotation(SignatureAnnotation.INCREMENTAL_UPDATE);
                          svResult.setSignatureCoversWholeDocument(false);
                       }

                       verificationRecord.addSignatureVerificationResult(svResult);
                    }

                    // Set once per processed field; the value is the same for every field, so
                    // later fields overwrite it with the same string.
                    verificationRecord.setFileTypeDetails("#{documentformat.adobepdf.fullname.pkcs1}");
                }
            } else {
               log.debug("PKCS#1 verifier ignoring signature: {}, because it is on ignore list",
                     formatSignature(signatureName, filterName, filterVersion, subFilterName));
            }
         }
      } catch (Exception e) {
         // VerificationException passes through, an encrypted PDF maps to the protected-document
         // error, and every other failure, including a propagated MOA connection error, is
         // wrapped.
         if (e instanceof VerificationException) {
            throw (VerificationException) e;
         } else if (e instanceof InvalidPasswordException) {
            throw new CustomVerifierException(VerificationException.ERROR_CODE_PROTECTED_DOCUMENT, VError.messages_protecteddocument_text);
         } else {
            throw new VerificationException(e);
         }

      }
      return verificationRecord;
   }

   /**
    * Rebuilds a CMS SignedData for an rsa_sha1 signature: the covered bytes as implicit content,
    * the chain from /Cert, one SHA-1 signer info for the first certificate, the raw signature
    * value from /Contents and the SHA-1 digest of the content.
    */
   private SignedData buildFormatSpecificSignedData(PDSignature signature, byte[] pdfInput, COSDictionary signDict,
         byte[] pdfContentsData) throws IOException, CodingException, NoSuchAlgorithmException {
      byte[] signedContent = signature.getSignedContent(pdfInput);
      COSString certString = (COSString) signDict.getDictionaryObject(COSName
            .getPDFName("Cert"));
      byte[] certData = certString.getBytes();
      ByteArrayInputStream certStream = new ByteArrayInputStream(certData);
      // The first certificate of the chain is taken as the signer certificate for the issuer and
      // serial number below.
      X509Certificate[] x509Certs = Util.readCertificateChain(certStream);
      SignedData signedData = new SignedData(signedContent, SignedData.IMPLICIT);
      signedData.setCertificates(x509Certs);
      IssuerAndSerialNumber issuerAndSerialNr = new IssuerAndSerialNumber(
            x509Certs[0]);
      // signature format requires SHA1
      SignerInfo signerInfo = new SignerInfo(issuerAndSerialNr,
            AlgorithmID.sha1, null);
      // add signing time
      Calendar signDate = signature.getSignDate();
      // The /M date, when present, goes in as an unsigned SigningTime attribute, so it does not
      // alter the signed attributes.
      Date date = signDate != null ? signDate.getTime() : null;
      if (date != null) {
         signerInfo.addUnSignedAttribute(new Attribute(
               new SigningTime(date)));
      }
      ASN1InputStream asn1In = new ASN1InputStream(new ByteArrayInputStream(
            pdfContentsData));
      // the content stream contains an ASN1 stream
      // whose content is the signed hash of the document
      ASN1Object object = DerCoder.decode(asn1In);
      // The value of the decoded DER object is cast to byte[], so /Contents must decode to a
      // primitive object such as an OCTET STRING; another type fails with ClassCastException,
      // which the caller wraps.
      byte[] signatureValue = (byte[]) object.getValue();
      signerInfo.setSignatureValue(signatureValue);
      signedData.addSignerInfo(signerInfo);
      // The digest covers the same signed content that was placed in the SignedData, so MOA can
      // compare it with the signature value.
      MessageDigest digest = AlgorithmID.sha1.getMessageDigestInstance();
      byte[] messageDigest = digest.digest(signedContent);
      signedData.setMessageDigest(AlgorithmID.sha1, messageDigest);
      return signedData;
   }

   /**
    * Returns the /R entry as an Integer only when it is a COSInteger; absent or non-integer
    * entries give null, which formatSignature then leaves out.
    */
   private Integer extractSignatureFilterVersion(COSDictionary signDict) {
      COSBase filterVersionObject = signDict.getDictionaryObject(COSName.R);
      if (filterVersionObject != null) {
         if (filterVersionObject instanceof COSInteger) {
            COSInteger versionInteger = (COSInteger) filterVersionObject;
            return versionInteger.intValue();
         } else {
            log.warn("Unable to get version number from pdf signature dictionary: /R is not a PdfNumber.");
         }
      }
      return null;
   }

   /**
    * Parses a byte-range string such as "0,100,200,300" into a temporary /ByteRange array and
    * reuses the dictionary-based extraction; a non-numeric entry fails with NumberFormatException.
    */
   private byte[] extractSignedContentWithoutSig(byte[] pdf, String bytes) throws IOException,
      SignatureException {
      COSDictionary signDict = new COSDictionary();
      COSArray byteRange = new COSArray();

      String[] ranges = bytes.split(",");
      for(String s: ranges) {
         byteRange.add(COSInteger.get(Integer.valueOf(s)));
      }

      signDict.setItem(COSName.getPDFName("ByteRange"), byteRange);
      return extractSignedContentWithoutSig(pdf, signDict);
   }

   /**
    * Returns the /ByteRange entries of the signature as comma-separated string.
    *
    * @param signDict
    *           The signature as COSDictionary.
    * @return The byte range, e.g. "0,100,200,300".
    */
   private String extractByteRange(COSDictionary signDict) {
      // The array must exist and hold integers; getInt is applied to every entry, e.g. [0 100 200
      // 300] becomes "0,100,200,300".
      COSArray byteRange = (COSArray) signDict.getDictionaryObject("ByteRange");
      List<Integer> byteRangeResult = new ArrayList<>();
      for (int i = 0; i < byteRange.size(); i++) {
         byteRangeResult.add(Integer.valueOf(byteRange.getInt(i)));
      }
      return StringUtils.join(byteRangeResult, ',');
   }

   /**
    * The signature is normally inside the signed data, but not included to
    * the signature.
    *
    * @param pdf
    *           The PDF document as byte[].
    * @param signDict
    *           The signature as COSDictionary.
    * @return The part of the PDF covered by the signature ("encContent()").
    */
   private byte[] extractSignedContentWithoutSig(byte[] pdf, COSDictionary signDict) throws IOException,
         SignatureException {
      log.debug("Extracting signed data.");
      // Ranges are (start, length) pairs; they are copied in order, and each gap before the next
      // start is refilled so output offsets match the file.
      COSArray byteRange = (COSArray) signDict.getDictionaryObject("ByteRange");
      log.debug("# byte ranges found: " + byteRange.size() / 2);
      ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
      byte[] buf = new byte[8192];
      for (int i = 0; i < byteRange.size(); i += 2) {
         int start = byteRange.getInt(i);
         int length = byteRange.getInt(i + 1);

         // A range reaching past the file end is shortened to the file end, e.g. start 400, length
         // 200 on a 500-byte file copies 100 bytes; a start past the end makes length zero or
         // negative, so nothing is copied.
         if (start + length > pdf.length) {
            log.warn("Suspect byteRange. Signed to: {} but document ist only: {}", start+length, pdf.length);
            length = pdf.length - start;
         }

         // Worked example: ranges [0,100,200,300] copy bytes 0-99, then out.size() is 100 and diff
         // is 100, so '<', 98 zero bytes and '>' fill offsets 100-199 before bytes 200-499 are
         // copied, giving 500 bytes.
         if (out.size() != start) {
            int diff = start - out.size();
            if (diff > 0) {
               // Gaps of one or two bytes are not filled, so later bytes shift left; overlapping
               // ranges (negative diff) are copied as they stand.
               if (diff > 2) {
                  // the signature is always placed inside <...>
                  // its bytes are replaced by zeros
                  out.write('<');
                  out.write(new byte[diff - 2]);
                  out.write('>');
               } else {
                  log.debug("Byte range to fill with nulls is only " + diff
                        + " bytes long (expected >2)");
               }
            }
         }
         log.debug("Adding byte range: start=" + start + ", length=" + length);
         // Copies in chunks of at most 8192 bytes; bytesRead is always positive while length is
         // positive, so the loop ends when length reaches zero.
         while (length > 0) {
            System.arraycopy(pdf, start, buf, 0, Math.min(length, buf.length));
            int bytesRead = Math.min(length, buf.length);
            start += bytesRead;
            if (bytesRead <= 0) {
               break;
            } else {
               length -= bytesRead;
               out.write(buf, 0, bytesRead);
            }
         }
      }
      byte[] signedData = out.toByteArray();
      log.debug("Returning merged byte ranges (" + byteRange.size() / 2
            + " range(s) merged): " + signedData.length + " bytes.");
      return signedData;
   }

   /**
    * Builds a log label; filter and subfilter are joined without a separator, e.g.
    * ("Sig1","FilterA",2,"sub") gives "Sig1" (FilterAsub/R 2) with the name in quotes.
    */
   private static String formatSignature(String signatureName, String filter, Integer filterVersion, String subfilter) {
      String buffer = "\"" + signatureName + "\" (" + filter;
      if (subfilter != null) {
         buffer += subfilter;
      }
      if (filterVersion != null) {
         buffer += "/R " + filterVersion;
      }

      buffer += ")";
      return buffer;
   }

   /**
    * Throws rethrow when it is non-null before e is touched, so e may then be null; otherwise it
    * maps e to a record annotation or, for DocumentNotSignedException, adds nothing.
    */
   private void handleExceptions (VerificationException e, VerificationRecord vr, VerificationException rethrow) throws VerificationException {
         if (rethrow != null) {
            throw rethrow;
         }
         // sig scheme is correct, but all signatures are not supported
         if (e.getErrorCode() == VerificationException.ERROR_CODE_ALL_SIGNATURES_SKIPPED_DUE_NOT_SUPPORTED) {
            log.warn("Adobe PDF signatures found, but all skipped since not supported.");
            vr.addAnnotation(VerificationRecordAnnotation.ADOBECMS_SOME_SKIPPED_BECAUSE_NOT_SUPPORTED);

         // sig-scheme is correct, but some signatures are not supported
         } else if (e.getErrorCode() == VerificationException.ERROR_CODE_ALL_SIGNATURES_SKIPPED_DUE_ERROR) {
            vr.addAnnotation(VerificationRecordAnnotation.ADOBECMS_SOME_SKIPPED_DUE_TO_ERROR);
         } else if (e instanceof DocumentNotSignedException) {
            log.debug("No validable Adobe PDF signatures found. Supressing exception in order to search for PDF-AS signatures.");
            // supress exception
         } else {
            // Every other error code still keeps the record but marks the Adobe check as skipped.
            vr.addAnnotation(VerificationRecordAnnotation.ADOBECMS_SKIPPED);
         }
   }

   /**
    * contains results and exceptions from parallel verifications
    */
   static class SpecificVerificationResult {
      /**
       * Exactly one of result and error is set, depending on which constructor was used; the other
       * stays null, and mergePadesAndPkcs1Results tests both for null.
       */
      VerificationRecord result;
      VerificationException error;

      public SpecificVerificationResult(VerificationRecord record) {
         this.result = record;
      }

      public SpecificVerificationResult(VerificationException error) {
         this.error = error;
      }

      public VerificationRecord getResult() {
         return result;
      }

      public VerificationException getError() {
         return error;
      }
   }
}
