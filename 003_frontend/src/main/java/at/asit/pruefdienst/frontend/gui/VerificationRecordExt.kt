/*
 * Wraps a VerificationRecord together with a fixed locale so view code can read derived values as
 * plain properties: a formatted file size, a localized document type, a summary outcome and the
 * explanation keys of non-successful sub-results. Every VerificationRecord member is forwarded to
 * the wrapped record, through Kotlin delegation and explicit overrides. Calls that change state
 * through the wrapper therefore change the wrapped record, and the derived getters, recomputed on
 * each read, reflect those changes.
 */
package at.asit.pruefdienst.frontend.gui

import at.asit.pruefdienst.frontend.util.toHumanReadableFileSize
import at.asit.pruefdienst.verification.SignatureVerificationResult
import at.asit.pruefdienst.verification.SubResultOutcome
import at.asit.pruefdienst.verification.VerificationRecord
import at.asit.pruefdienst.verification.VerificationRecordAnnotation
import at.asit.pruefdienst.verification.VerificationType
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyResult
import java.util.Locale

class VerificationRecordExt(private val vrecord: VerificationRecord, private val locale: Locale) : VerificationRecord by vrecord {

  val humanReadableFileSize get() = vrecord.fileSize.toLong().toHumanReadableFileSize()
  val docType get() = vrecord.getDocTypeString(locale)
  /**
   * Gathers sub-results across all signature results, keeps those whose outcome is not SUCCESS,
   * and merges their keys into a set so duplicates vanish; the result is empty when nothing
   * failed.
   */
  val nonSuccessfulExplanationKeys get() =
      vrecord.signatureVerificationResults.flatMap { it.detailedSubResults }
          .filter { it.outcome != SubResultOutcome.SUCCESS }
          .flatMap { it.explanationKeys }
          .toSet()

  /**
   * maxOfOrNull compares enum values by declaration order, so this is the sub-result outcome
   * declared last in SubResultOutcome; with no sub-results at all it falls back to UNKNOWN.
   */
  val resultSummaryOutcome
    get() =
        vrecord.signatureVerificationResults.flatMap { it.detailedSubResults }.maxOfOrNull { it.outcome}
            ?: SubResultOutcome.UNKNOWN
  /**
   * annotations is read from the wrapped record through delegation.
   */
  val annotationKeys get() = annotations.map { it.key }
  /**
   * True only when WARNING is the maximum outcome; if any sub-result has an outcome declared after
   * WARNING, this is false even when warnings exist.
   */
  val resultSummaryWarning get() = resultSummaryOutcome == SubResultOutcome.WARNING

  override fun addAnnotation(annotation: VerificationRecordAnnotation) {
    vrecord.addAnnotation(annotation)
  }

  override fun addSignatureVerificationResult(signatureVerificationResult: SignatureVerificationResult) {
    vrecord.addSignatureVerificationResult(signatureVerificationResult)
  }

  override fun addSignatureVerificationResult(vr: VerifyResult) {
    vrecord.addSignatureVerificationResult(vr)
  }

  override fun addVerificationRecord(vr: VerificationRecord) {
    vrecord.addVerificationRecord(vr)
  }

  override fun addVerificationRecord(vr: VerificationRecord, mergeFileTypeDetails: Boolean) {
    vrecord.addVerificationRecord(vr, mergeFileTypeDetails)
  }

  override fun areCertificatesValid(): Boolean = vrecord.areCertificatesValid()

  override fun areManifestsValid(): Boolean = vrecord.areManifestsValid()

  override fun areSignaturesValid(): Boolean = vrecord.areSignaturesValid()

  override fun areXMLDSIGManifestsValid(): Boolean = vrecord.areXMLDSIGManifestsValid()

  /**
   * Uses the passed locale, not the wrapper's fixed one that docType uses.
   */
  override fun getDocTypeString(locale: Locale): String = vrecord.getDocTypeString(locale)

  override val typeOfVerification: VerificationType get() = vrecord.typeOfVerification

  override fun hasSignatureVerificationResults(): Boolean = vrecord.hasSignatureVerificationResults()

  override fun sortAccordingToSigningDate() {
    vrecord.sortAccordingToSigningDate()
  }

  override fun toString(verbose: Boolean): String = vrecord.toString(verbose)

  override fun toXMLString(locale: Locale): String = vrecord.toXMLString(locale)

  override fun updateSubResults() {
    vrecord.updateSubResults()
  }
}
