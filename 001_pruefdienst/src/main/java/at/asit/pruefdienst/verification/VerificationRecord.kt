/*
 * Declares the record kept for one verified file: file metadata and hash, timing values,
 * annotations, and a mutable list of signature results. Results can be added from two source
 * types, and other records can be merged in. The interface also declares validity queries,
 * sorting, and XML and string rendering over the record. Only numberOfSignatures has a default
 * body, and it reads the results list.
 */
package at.asit.pruefdienst.verification

import at.asit.pruefdienst.formatdetection.FormatDetectorResult
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyResult

import java.util.Locale

interface VerificationRecord {

    /**
     * Takes a VerifyResult from the PDF-AS API, while the overload further down takes an already
     * built SignatureVerificationResult.
     */
    fun addSignatureVerificationResult(vr: VerifyResult)

    var fileName: String

    var fileHash: ByteArray?

    val base64FileHash: String?

    var fileHashAlgorithm: String?

    var fileSize: Int

    var fileType: FormatDetectorResult?

    var fileTypeDetails: String

    var verificationDurationTime: Long
    var detectionDurationTime: Long
    val annotations: Set<VerificationRecordAnnotation>

    fun addAnnotation(annotation: VerificationRecordAnnotation)

    fun addSignatureVerificationResult(signatureVerificationResult: SignatureVerificationResult)

    /**
     * The overload without the flag leaves the choice about file type details to the
     * implementation.
     */
    fun addVerificationRecord(vr: VerificationRecord, mergeFileTypeDetails: Boolean)

    fun addVerificationRecord(vr: VerificationRecord)

    val typeOfVerification: VerificationType

    fun getDocTypeString(locale: Locale): String

    /**
     * Check if all file signatures are valid
     * @return true if all signatures are valid
     */
    fun areSignaturesValid(): Boolean
    fun areCertificatesValid(): Boolean

    fun areManifestsValid(): Boolean
    fun areXMLDSIGManifestsValid(): Boolean

    fun sortAccordingToSigningDate()

    fun hasSignatureVerificationResults(): Boolean
    fun toXMLString(locale: Locale): String

    fun toString(verbose: Boolean): String


    /**
     * The default getter counts the list on every access, so it always matches what
     * signatureVerificationResults currently holds.
     */
    val numberOfSignatures: Int
        get() = signatureVerificationResults.size

    /**
     * The list is mutable and exposed directly, so callers can add, remove or reorder entries
     * without going through the add methods. numberOfSignatures follows every such change.
     */
    val signatureVerificationResults: MutableList<SignatureVerificationResult>

    fun updateSubResults()
}
