/*
 * Collects the results of verifying one document: file metadata, timings, record-level annotations
 * and one SignatureVerificationResult per signature. Results come in one by one, from a
 * VerifyResult via the factory, or by merging another record, and each is numbered by its list
 * position. The check methods, sortAccordingToSigningDate and updateSubResults all work on that
 * ordered list, so its order matters. updateSubResults builds per-signature sub-results from the
 * flags on each result. toString and toXMLString turn the current state into text or a protocol
 * XML document.
 */
package at.asit.pruefdienst.verification

import at.asit.pruefdienst.data.DocType
import at.asit.pruefdienst.data.DocTypeStringGenerator
import at.asit.pruefdienst.formatdetection.FormatDetectorResult
import at.asit.pruefdienst.i18n.I18n
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyResult
import at.iaik.commons.helper.StorageUnitFormatter
import at.iaik.commons.util.MiscUtil
import at.iaik.commons.util.TextUtil
import at.iaik.commons.util.ToStringUtil
import com.google.common.xml.XmlEscapers
import iaik.utils.Util
import java.util.Comparator
import java.util.Locale

class VerificationRecordImpl(
    private val i18n: I18n,
    private val docTypeStringGenerator: DocTypeStringGenerator,
    private val sigVerResXmlFac: SignatureVerificationResultToXml.Factory,
    private val svrFactory: SignatureVerificationResultFactory
) : VerificationRecord {

    /**
     * A LinkedHashSet keeps insertion order and ignores duplicates, and that order is the order of
     * the Annotation elements in the XML.
     */
    override val annotations: MutableSet<VerificationRecordAnnotation> = LinkedHashSet()
    /**
     * Each entry's index field is kept equal to its position by addSignatureVerificationResult and
     * reIndexSignatureVerificationResults.
     */
    override val signatureVerificationResults: MutableList<SignatureVerificationResult> = ArrayList()

    override var fileTypeDetails: String = ""
    override var fileHashAlgorithm: String? = null
    override var verificationDurationTime: Long = 0
    override var detectionDurationTime: Long = 0
    override var fileSize: Int = 0
    /**
     * "-" is the value written to the FileName element when no name has been set.
     */
    override var fileName: String = "-"
    override var fileType: FormatDetectorResult? = null
    override var fileHash: ByteArray? = null
    /**
     * Null when fileHash is null or empty, so callers cannot tell those two cases apart.
     */
    override val base64FileHash: String? get() =
        if (MiscUtil.isNotEmpty(fileHash)) Util.Base64Encode(fileHash).toString(Charsets.UTF_8) else null

    override val numberOfSignatures: Int get() = signatureVerificationResults.size
    /**
     * No results gives UNKNOWN, one distinct type gives that type, and two or more gives MIXED.
     * For example, types {A, A, B} reduce to the set {A, B}, which gives MIXED.
     */
    override val typeOfVerification: VerificationType get() {
        val setOfTypes = signatureVerificationResults.map { it.typeOfVerification }.toSet()
        return when {
            setOfTypes.isEmpty() -> VerificationType.UNKNOWN
            setOfTypes.size == 1 -> setOfTypes.first()
            else -> VerificationType.MIXED
        }
    }

    override fun addAnnotation(annotation: VerificationRecordAnnotation) {
        annotations.add(annotation)
    }

    override fun hasSignatureVerificationResults(): Boolean = signatureVerificationResults.isNotEmpty()

    /**
     * Adds a VerifyResult.
     *
     * @param vr
     * the VerificationResult object.
     */
    override fun addSignatureVerificationResult(vr: VerifyResult) {
        // The factory converts the VerifyResult, then the overload below assigns the index.
        addSignatureVerificationResult(svrFactory.create(vr))
    }

    /**
     * Adds the data from another VerificationRecord.
     * If mergeFileTypeDetails is set, the other record's file type details are appended.
     *
     *
     * @param vr VerificationRecord
     */
    override fun addVerificationRecord(vr: VerificationRecord, mergeFileTypeDetails: Boolean) {
        // Durations add up over merged records, while detectionDurationTime is left as it is.
        verificationDurationTime += vr.verificationDurationTime

        annotations.addAll(vr.annotations)

        val offset = signatureVerificationResults.size
        // The result objects are added by reference, not copied, so the other record's results get
        // renumbered here too. They are numbered after the existing ones: with 2 existing results,
        // the incoming ones become 2, 3, and so on.
        for (svResult in vr.signatureVerificationResults) {
            svResult.index = svResult.index + offset
            addSignatureVerificationResult(svResult)
        }

        if (mergeFileTypeDetails) {
            // Details are joined with "/" unless they are identical. For example, "PDF" plus "XML"
            // gives "PDF/XML", a blank current value gives just "XML", and equal values stay
            // unchanged.
            if(fileTypeDetails != vr.fileTypeDetails) {
                val prefix = if (fileTypeDetails.isNotBlank()) "$fileTypeDetails/" else ""
                fileTypeDetails = prefix + vr.fileTypeDetails
            }
        }
    }

    override fun addVerificationRecord(vr: VerificationRecord) {
        addVerificationRecord(vr, false)
    }

    override fun addSignatureVerificationResult(signatureVerificationResult: SignatureVerificationResult) {
        // The index is the position the result is about to take, so a caller's previous index is
        // always overwritten.
        signatureVerificationResult.index = signatureVerificationResults.size
        signatureVerificationResults.add(signatureVerificationResult)
    }

    /**
     * The default range 0..0 means only check code 0 counts as valid. With no results, all() is
     * true, so every are...Valid check passes on an empty record.
     */
    private fun areAllSvrMemberInRange(range: IntRange = 0 .. 0, transform: (SignatureVerificationResult) -> Int): Boolean {
        return signatureVerificationResults.map(transform).all { it in range }
    }

    override fun areSignaturesValid(): Boolean = areAllSvrMemberInRange { it.signatureCheckCode }

    override fun areCertificatesValid(): Boolean = areAllSvrMemberInRange { it.certificateCheckCode }

    override fun areManifestsValid(): Boolean = areAllSvrMemberInRange { it.manifestCheckCode }

    /**
     * For XMLDSIG manifests, -1 is also accepted alongside 0.
     */
    override fun areXMLDSIGManifestsValid(): Boolean = areAllSvrMemberInRange(-1..0) { it.xmldsigManifestCheckCode }

    override fun sortAccordingToSigningDate() {
        // sortWith is stable, so results with equal signing dates keep their relative order. The
        // list must then be renumbered because positions changed.
        signatureVerificationResults.sortWith(Comparator.comparing(SignatureVerificationResult::signatureDate))
        reIndexSignatureVerificationResults()
    }

    private fun reIndexSignatureVerificationResults() {
        var idx = 0
        for (svr in signatureVerificationResults) {
            svr.index = idx++
        }
    }

    /**
     * Verbose output lists the file fields first and then the results. Non-verbose output lists
     * only the results and is empty when there are none.
     */
    override fun toString(verbose: Boolean): String {
        val buffer = StringBuffer()
        if (verbose) {
            buffer.append("filename=").append(TextUtil.q(fileName))
            buffer.append(", fileSize=").append(StorageUnitFormatter(false, *StorageUnitFormatter.SI_SYMBOLS).format(fileSize))
            buffer.append(", fileType=").append(TextUtil.q(if (fileType != null) fileType!!.germanDocTypeString else "undefined"))
            buffer.append(", fileHash=").append(TextUtil.q(
                if (MiscUtil.isNotEmpty(fileHash)) Util.Base64Encode(fileHash).toString(Charsets.UTF_8) else "undefined"
            ))
            buffer.append(", fileHashAlgorithm=").append(TextUtil.q(
                if (MiscUtil.isNotEmpty(fileHashAlgorithm)) fileHashAlgorithm else "undefined"
            ))
            buffer.append(", detectionDurationTime=").append(detectionDurationTime)
            buffer.append(", verificationDurationTime=").append(verificationDurationTime)
            buffer.append(", annotations=").append(ToStringUtil.toString(annotations))
            buffer.append(", fileTypeDetails=").append(
                if (MiscUtil.isNotEmpty(fileTypeDetails)) TextUtil.q(fileTypeDetails) else "<n/a>"
            )
        }
        val itr = signatureVerificationResults.iterator()
        // The separator is needed only when file fields were written before the first result.
        if (itr.hasNext() && verbose) {
            buffer.append(", ")
        }
        while (itr.hasNext()) {
            buffer.append("signatureVerificationResult: [").append(itr.next()).append("]")
            if (itr.hasNext()) {
                buffer.append(", ")
            }
        }
        return buffer.toString()
    }

    /**
     * Element text is escaped with the attribute escaper, which also escapes quotes.
     */
    private fun appendDocumentInfoAsXML(buffer: StringBuffer, locale: Locale) {
        buffer.append("<r:DocumentInfo>")
        buffer.append("<r:FileName>").append(XmlEscapers.xmlAttributeEscaper().escape(fileName))
            .append("</r:FileName>")
        buffer.append("<r:FileSize>")
            .append(StorageUnitFormatter(false, locale, *StorageUnitFormatter.SI_SYMBOLS).format(fileSize))
            .append("</r:FileSize>")
        buffer.append("<r:FileType>")
            .append(XmlEscapers.xmlAttributeEscaper().escape(getDocTypeString(locale)))
            .append("</r:FileType>")
        // FileHash is written only when a non-empty hash exists. A null algorithm yields
        // algorithm="".
        if (MiscUtil.isNotEmpty(fileHash)) {
            buffer.append("<r:FileHash algorithm=\"")
            buffer.append(
                fileHashAlgorithm?.let { XmlEscapers.xmlAttributeEscaper().escape(it) } ?: ""
            ).append("\">")
            buffer.append(Util.Base64Encode(fileHash).toString(Charsets.UTF_8)).append("</r:FileHash>")
        }
        appendAnnotationsAsXML(buffer, locale)
        buffer.append("</r:DocumentInfo>")
    }

    override fun getDocTypeString(locale: Locale): String {
        // Needs fileType to be set: otherwise the !! throws, and toXMLString fails with it.
        return docTypeStringGenerator.toDocTypeString(DocType(fileType!!, fileTypeDetails), locale)
    }

    private fun appendAnnotationsAsXML(buffer: StringBuffer, locale: Locale) {
        if (annotations.isNotEmpty()) {
            buffer.append("<r:Annotations>")
            for (entry in annotations) {
                buffer.append("<r:Annotation>")
                // Each annotation key is wrapped as "#{key}" before translation for the given
                // locale.
                buffer.append(XmlEscapers.xmlAttributeEscaper().escape(i18n.translate("#{" + entry.key + '}', locale)))
                buffer.append("</r:Annotation>")
            }
            buffer.append("</r:Annotations>")
        }
    }

    private fun appendSignatureVerificationResultsAsXML(buffer: StringBuffer, locale: Locale) {
        if (hasSignatureVerificationResults()) {
            buffer.append("<r:SignatureInfos>")
            for (svr in signatureVerificationResults) {
                buffer.append(sigVerResXmlFac.create(svr).toXMLString(locale))
            }
            buffer.append("</r:SignatureInfos>")
        }
    }

    /**
     * Element order in the output is fixed: DocumentInfo, DetectionDurationTime,
     * VerificationDurationTime, then SignatureInfos only when results exist.
     */
    override fun toXMLString(locale: Locale): String {
        val xml = StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
        xml.append("<r:Protocol xmlns:r=\"http://reference.e-government.gv.at/namespace/signaturevalidationresult/20100617#\">")
        appendDocumentInfoAsXML(xml, locale)
        xml.append("<r:DetectionDurationTime>").append(detectionDurationTime)
            .append("</r:DetectionDurationTime>")
        xml.append("<r:VerificationDurationTime>").append(verificationDurationTime)
            .append("</r:VerificationDurationTime>")
        appendSignatureVerificationResultsAsXML(xml, locale)
        xml.append("</r:Protocol>")
        return xml.toString()
    }

    override fun toString() = toString(verbose = false)

    // walks the results from last to first, so index 0 denotes the last signature
    override fun updateSubResults() {
        // With results [a, b, c], c gets index 0, b gets 1 and a gets 2. After
        // sortAccordingToSigningDate, index 0 is therefore the latest-dated signature.
        for ((index, element) in signatureVerificationResults.asReversed().withIndex()) {
            updateSubResult(index, element)
        }
    }

    private fun updateSubResult(index: Int, svr: SignatureVerificationResult) {
        // A certificate sub-result is added for every result, whatever its verification type.
        svr.addSubResult(createCertificateSubResult(svr))

        if (svr.typeOfVerification in VerificationType.TYPES_WITH_SIGNATURE) {
            svr.addSubResult(createSignatureSubResult(index, svr))
        }

        if (svr.typeOfVerification in VerificationType.TYPES_WITH_MANIFEST) {
            val sigManResult = createSignatureManifestSubResult(svr)

            // With an XMLDSIG manifest, three sub-results are added in this order: the merged
            // overview, then the XMLDSIG details, then the signature-manifest details. Without
            // one, the signature-manifest sub-result is added alone with its default display mode.
            if (svr.isXmldsigManifestAvailable) {
                val xmldsigManResult = createXmlDsigManifestSubResult(svr)
                val mergedResult = mergeManifestResults(svr, sigManResult, xmldsigManResult)

                svr.addSubResult(mergedResult.copy(displayMode = SubResultDisplayMode.OVERVIEW))
                svr.addSubResult(xmldsigManResult.copy(displayMode = SubResultDisplayMode.DETAILS))
                svr.addSubResult(sigManResult.copy(displayMode = SubResultDisplayMode.DETAILS))
            } else {
                svr.addSubResult(sigManResult)
            }
        }
    }

    private fun createSignatureSubResult(index: Int, svr: SignatureVerificationResult): VerificationSubResult {
        return VerificationSubResult(
            svr.typeOfVerification,
            SubResultAspect.SIGNATURE,
            sigOutcome(index, svr),
            svr.signatureCheckCode
        )
    }

    private fun createCertificateSubResult(svr: SignatureVerificationResult): VerificationSubResult {
        // The qualified aspect needs both a qualified certificate and a key in an SSCD. Either one
        // alone gives the plain CERTIFICATE aspect.
        return VerificationSubResult(
            svr.typeOfVerification,
            if (svr.isQualifiedCertificate && svr.isKeyInSscd) SubResultAspect.QUALIFED_CERTIFICATE else SubResultAspect.CERTIFICATE,
            SubResultOutcome.fromBoolean(svr.isCertificateValid),
            svr.certificateCheckCode
        )
    }

    private fun createSignatureManifestSubResult(svr: SignatureVerificationResult): VerificationSubResult {
        return VerificationSubResult(
            svr.typeOfVerification,
            SubResultAspect.SIGNATUREMANIFEST,
            SubResultOutcome.fromBoolean(svr.isSignatureManifestValid),
            svr.manifestCheckCode
        )
    }

    private fun mergeManifestResults(
        svr: SignatureVerificationResult, sigR: VerificationSubResult, xmlDsigR: VerificationSubResult
    ): VerificationSubResult {
        // The outcome is success only when both manifests are valid. If exactly one fails, only
        // the failing side's explanations are kept. If both pass or both fail, the keys are
        // concatenated, signature-manifest first.
        return VerificationSubResult(
            svr.typeOfVerification,
            SubResultAspect.MANIFEST,
            SubResultOutcome.fromBoolean(svr.isSignatureManifestValid && svr.isXmldsigManifestValid),
            explanationsKeys_ = if (svr.isSignatureManifestValid && !svr.isXmldsigManifestValid) {
                xmlDsigR.explanationKeys
            } else if (!svr.isSignatureManifestValid && svr.isXmldsigManifestValid) {
                sigR.explanationKeys
            } else {
                sigR.explanationKeys + xmlDsigR.explanationKeys
            }
        )
    }

    private fun createXmlDsigManifestSubResult(svr: SignatureVerificationResult): VerificationSubResult {
        return VerificationSubResult(
            svr.typeOfVerification,
            SubResultAspect.XMLDSIGMANIFEST,
            SubResultOutcome.fromBoolean(svr.isXmldsigManifestValid),
            svr.xmldsigManifestCheckCode
        )
    }

    private fun sigOutcome(index: Int, svr: SignatureVerificationResult): SubResultOutcome {
        // A valid signature that counts as partially covering gives WARNING, any other valid
        // signature gives SUCCESS, and an invalid one gives FAILURE. Partial coverage is ignored
        // for invalid signatures.
        return if (svr.isSignatureValid && checkPartialCoverage(index, svr))
            SubResultOutcome.WARNING
        else if (svr.isSignatureValid)
            SubResultOutcome.SUCCESS
        else SubResultOutcome.FAILURE
    }

    private fun checkPartialCoverage(index: Int, svr: SignatureVerificationResult): Boolean {
        // When the modification level is known, only VISUAL counts as partial coverage. When it is
        // UNKNOWN, an INCREMENTAL_UPDATE annotation counts only on the last signature (index 0
        // from updateSubResults). For example, with 3 signatures, an incremental update on index 1
        // gives SUCCESS, but on index 0 it gives WARNING.
        if (DocumentModificationLevel.UNKNOWN == svr.documentModificationLevel) {
            val partialCoverage = svr.signatureAnnotations.any { it == SignatureAnnotation.INCREMENTAL_UPDATE }
            val istLastSignature = numberOfSignatures == 1 || (numberOfSignatures > 1 && index == 0)
            return partialCoverage && istLastSignature
        } else {
            return DocumentModificationLevel.VISUAL == svr.documentModificationLevel
        }
    }

}
