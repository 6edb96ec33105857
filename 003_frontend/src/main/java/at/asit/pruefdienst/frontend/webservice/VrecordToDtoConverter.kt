/*
 * Builds the web-service response for one verification record and the request that asked for it.
 * toResponse wraps a report that holds file data and one signature entry per verification result.
 * Each entry is filled in layers gated by the request version: base check results for every
 * version, then signed files, signature type and TSL data from version 2, then byte range,
 * algorithm and verification time from version 3, and finally signed data and annotations from
 * SvrToDtoConverter. Check-result texts come from translating explanation keys through the
 * supplied translate function.
 */
package at.asit.pruefdienst.frontend.webservice

import at.asit.pruefdienst.verification.SignatureVerificationResult
import at.asit.pruefdienst.verification.SubResultAspect
import at.asit.pruefdienst.verification.SubResultAspect.CERTIFICATE
import at.asit.pruefdienst.verification.SubResultAspect.QUALIFED_CERTIFICATE
import at.asit.pruefdienst.verification.SubResultAspect.SIGNATURE
import at.asit.pruefdienst.verification.SubResultAspect.SIGNATUREMANIFEST
import at.asit.pruefdienst.verification.SubResultAspect.XMLDSIGMANIFEST
import at.asit.pruefdienst.verification.VerificationRecord
import at.asit.pruefdienst.verification.VerificationSubResult
import at.asit.pruefdienst.verification.VerificationType
import at.asit.pruefdienst.webservicebinding.CheckResultType
import at.asit.pruefdienst.webservicebinding.FileInfoType
import at.asit.pruefdienst.webservicebinding.ManifestCheckType
import at.asit.pruefdienst.webservicebinding.SignatureInfoType
import at.asit.pruefdienst.webservicebinding.TSLInformationType
import at.asit.pruefdienst.webservicebinding.VerificationReportType
import at.asit.pruefdienst.webservicebinding.VerifyDocumentRequest
import at.asit.pruefdienst.webservicebinding.VerifyDocumentResponse
import at.iaik.commons.util.DateTimeUtil
import java.math.BigInteger

/**
 * Converts [VerificationRecord]s to DTOs.
 */
class VrecordToDtoConverter(
    private val vrecord: VerificationRecord,
    private val input: VerifyDocumentRequest,
    private val translate: (String) -> String,
    private val generateProtocol: () -> ByteArray,
) {
    fun toResponse(): VerifyDocumentResponse {
        return VerifyDocumentResponse().also { resp ->
            resp.verificationReport = toReport()
            // The flag is a nullable Boolean, so comparing it with true treats null as not
            // requested; only then is generateProtocol invoked.
            if (input.isRequestPDFReport == true) resp.setPDFDocument(generateProtocol())
            // The version is echoed exactly as the request sent it, while the version gates below
            // use versionOrDefault instead.
            resp.version = input.version
        }
    }

    private fun toReport(): VerificationReportType {
        return VerificationReportType().also { vrt ->
            vrt.fileInfo = FileInfoType().also {
                it.fileID = input.fileID
                it.fileHash = vrecord.fileHash
                // A record without a file type leaves the field null rather than failing.
                it.fileType = vrecord.fileType?.id
            }
            // Signature entries keep the order of signatureVerificationResults.
            vrt.signatureInfo.addAll(
                vrecord.signatureVerificationResults.map {
                    toSignatureInfo(it)
                }
            )
        }
    }

    private fun toSignatureInfo(svr: SignatureVerificationResult): SignatureInfoType {
        return SignatureInfoType().also { signatureInfo ->
            setVersion1Properties(signatureInfo, svr)
            setVersion2Properties(signatureInfo, svr)
            setVersion3Properties(signatureInfo, svr)

            // The helper receives the same defaulted version and translator, so its output follows
            // the same version rules as the gates above.
            val converter = SvrToDtoConverter(
                svr,
                input.versionOrDefault,
                translate
            )

            signatureInfo.inputData.addAll(converter.convertSignedDataToDto())
            signatureInfo.annotations = converter.collectDtoAnnotations()
        }
    }

    private fun setVersion1Properties(
        signatureInfo: SignatureInfoType,
        svr: SignatureVerificationResult,
    ) {
        // Convenience: prefills some arguments this way later calls are nicer to read
        fun setupCheckResult(aspect: SubResultAspect, checkCode: Int) =
            setupCheckResult(svr, aspect, checkCode)

        signatureInfo.signerName = svr.subjectName?.name

        // The qualified aspect is chosen only when both flags are true. For example, a qualified
        // certificate whose key is not in an SSCD uses the CERTIFICATE explanations, while the
        // code still comes from certificateCheckCode.
        signatureInfo.certificateCheck = setupCheckResult(
            if (svr.isQualifiedCertificate && svr.isKeyInSscd) QUALIFED_CERTIFICATE else CERTIFICATE,
            svr.certificateCheckCode,
        )

        // For verification types outside this set, signatureCheck stays unset.
        if (svr.typeOfVerification in VerificationType.TYPES_WITH_SIGNATURE) {
            signatureInfo.signatureCheck = setupCheckResult(SIGNATURE, svr.signatureCheckCode)
        }

        // A manifest check object is always attached, even when it stays empty because the type
        // has no manifest.
        signatureInfo.manifestCheck = ManifestCheckType()
        if (svr.typeOfVerification in VerificationType.TYPES_WITH_MANIFEST) {
            signatureInfo.manifestCheck.manifest = setupCheckResult(SIGNATUREMANIFEST, svr.manifestCheckCode)
            if (svr.isXmldsigManifestAvailable) {
                signatureInfo.manifestCheck.xmlDsigManifest = setupCheckResult(XMLDSIGMANIFEST, svr.xmldsigManifestCheckCode)
            }
        }

        // A null flag means no certificate is added, and a missing certificate yields a null
        // value.
        if (input.isRequestSignerCertifcate == true) {
            signatureInfo.signerCertificate = svr.certificate?.encoded
        }
    }

    private fun setupCheckResult(svr: SignatureVerificationResult, aspect: SubResultAspect, checkCode: Int) =
        CheckResultType().also {
            // The Int code is widened to Long before it becomes the BigInteger that the binding
            // field expects.
            it.code = BigInteger.valueOf(checkCode.toLong())
            it.info = translatedExplanation(svr.detailedSubResults, aspect)
        }

    private fun translatedExplanation(subResults: List<VerificationSubResult>, aspect: SubResultAspect): String {
        // first throws if no sub-result has this aspect, so every check set above needs a matching
        // detailed sub-result.
        val subResult = subResults.first { it.aspect == aspect }
        // For example, keys translated to "A" and "B" give "A. B", and an empty key list gives an
        // empty text.
        return subResult.explanationKeys.joinToString(". ") { translate(it) }
    }

    private fun setVersion2Properties(
        signatureInfo: SignatureInfoType,
        svr: SignatureVerificationResult,
    ) {
        // Version 1 requests stop here and get only the base fields.
        if (input.versionOrDefault < 2) return

        svr.signedFiles?.let { signatureInfo.signedFile.addAll(it) }

        // A null or blank signature type is skipped, and a non-blank one is passed through
        // translate.
        svr.signatureType?.takeIf { it.isNotBlank() }?.let {
            signatureInfo.signatureType = translate(it)
        }

        // When nothing was filled in, the element is dropped from the output.
        signatureInfo.tslInformation = svr.toTslInformation()
            .nullIfEmpty()

        signatureInfo.issuerCountryCode = svr.issuerCountryCode
    }


    private fun SignatureVerificationResult.toTslInformation() = TSLInformationType().also {
        it.tslIssuerCountryCode = tslIssuerCountryCode
        it.serviceTypeIdentifier = serviceTypeIdentifier
        it.serviceTypeStatus = serviceTypeStatus
        // Null or empty lists are skipped, which leaves the binding's own lists untouched.
        qualifiers?.takeIf { it.isNotEmpty() }?.let { q -> it.qualifier.addAll(q) }
        additionalServiceInformation?.takeIf { it.isNotEmpty() }?.let { asi -> it.additionalServiceInformation.addAll(asi) }
    }

    /**
     * Returns null instead of a TSL information that holds no values at all, so that no meaningless element is
     * emitted.
     */
    private fun TSLInformationType.nullIfEmpty() =
        takeIf { listOfNotNull(it.tslIssuerCountryCode, it.serviceTypeIdentifier, it.serviceTypeStatus).isNotEmpty() || it.qualifier.isNotEmpty() || it.additionalServiceInformation.isNotEmpty() }

    private fun setVersion3Properties(
        signatureInfo: SignatureInfoType,
        svr: SignatureVerificationResult,
    ) {
        if (input.versionOrDefault < 3) return

        // A blank byte range leaves the field unset.
        svr.byteRangeCovered.takeIf(String::isNotBlank)?.let {
            signatureInfo.byteRangeCovered = it
        }

        // The full-PDF coverage flag is written only when an algorithm is present, so it is tied
        // to a non-blank algorithm.
        svr.signatureAlgorithm.takeIf(String::isNotBlank)?.let {
            signatureInfo.signatureAlgorithm = it
            signatureInfo.isSignatureCoversFullPDF = svr.isSignatureCoversWholeDocument
        }

        if (input.isRequestVerificationTime == true) {
            // The timestamp is sent only on request and is formatted as a UTC string.
            signatureInfo.verificationTime = DateTimeUtil.formatUTCDateTimeString(svr.verificationDate)
        }
    }
}
