/*
 * SOAP endpoint that turns a VerifyDocumentRequest into a VerifyDocumentResponse. The request goes
 * through these steps: defaults filled in place, validated, mapped to VerificationInput, verified
 * by the injected idAndVerify, then converted by a VrecordToDtoConverter built from the record and
 * the original request. Any VError from validation or verification is thrown as a
 * VerificationFault. Its text is translated into the request's language.
 */
package at.asit.pruefdienst.frontend.webservice

import at.asit.pruefdienst.frontend.VerificationInput
import at.asit.pruefdienst.frontend.gui.isNonBlankFilenameValid
import at.asit.pruefdienst.verification.VError
import at.asit.pruefdienst.verification.VerificationRecord
import at.asit.pruefdienst.webservicebinding.ErrorResponse
import at.asit.pruefdienst.webservicebinding.VerificationFault
import at.asit.pruefdienst.webservicebinding.VerificationServicePortType
import at.asit.pruefdienst.webservicebinding.VerifyDocumentRequest
import at.asit.pruefdienst.webservicebinding.VerifyDocumentResponse

import dev.forkhandles.result4k.Failure
import dev.forkhandles.result4k.Result
import dev.forkhandles.result4k.Success
import dev.forkhandles.result4k.flatMap
import dev.forkhandles.result4k.map
import dev.forkhandles.result4k.onFailure

import java.math.BigInteger
import java.util.Locale

import org.apache.cxf.feature.Features
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

/**
 * WebService endpoint used to get [VerifyDocumentResponse] from webservice [VerifyDocumentRequest].
 */
@Service
@Features(features = ["org.apache.cxf.ext.logging.LoggingFeature"])
internal class VerificationWebService(
    @Autowired private val idAndVerify: (VerificationInput) -> Result<VerificationRecord, VError>,
    @Autowired private val params: VerificationWebServiceParams,
    @Autowired private val translate: (String, Locale) -> String,
    @Autowired private val vrecordToDtoConverter: (VerificationRecord, VerifyDocumentRequest) -> VrecordToDtoConverter,
): VerificationServicePortType {

    override fun verifyDocument(input: VerifyDocumentRequest): VerifyDocumentResponse {
        // fillInDefaults must run first, because validate and toVerificationInput read document,
        // trustProfileID and isRequestPDFReport as non-null.
        return fillInDefaults(input)
            .validate()
            .map { it.toVerificationInput() }
            .flatMap { idAndVerify(it) }
            .map { it.toResponse(input) }
            .onFailure { throw it.reason.toFault(input.language) }
    }

    private fun fillInDefaults(request: VerifyDocumentRequest): VerifyDocumentRequest {
        return request.apply {
            // A missing document becomes an empty array, so validate reports the no-document error
            // for it.
            this.document = this.document ?: ByteArray(size = 0)
            this.trustProfileID = this.trustProfileID ?: ""
            this.isRequestPDFReport = this.isRequestPDFReport ?: false
            // The language is lowercased so it matches the entries in supportedLanguages.
            this.language = (this.language ?: params.defaultLanguage).lowercase()
        }
    }

    private fun VerifyDocumentRequest.validate(): Result<VerifyDocumentRequest, VError> {
        // Checks run top to bottom and the first match wins. For example, an empty document with a
        // non-blank trust profile reports the no-document error. Any non-blank trust profile ID is
        // rejected.
        val errorToThrow: VError? = when {
            document.isEmpty() -> VError.EXCEPTION_REQUEST_NODOCUMENT_DETAIL
            trustProfileID.isNotBlank() -> VError.EXCEPTION_REQUEST_TRUSTPROFILE
            isRequestPDFReport && !params.isPdfReportEnabled -> VError.EXCEPTION_REQUEST_PDFReport
            !params.supportedLanguages.contains(language) -> VError.EXCEPTION_REQUEST_LANGUAGE
            // A missing version counts as 1. Values outside 1..3 are rejected.
            versionOrDefault !in SUPPORTED_VERSIONS -> VError.EXCEPTION_REQUEST_VERSION
            document.exceedsMaxSize -> VError.DOCUMENT_EXCEEDS_MAX_SIZE
            externalDocuments.exceedMaxSize -> VError.DOCUMENT_EXCEEDS_MAX_SIZE
            // More than 10 external documents fail, so exactly 10 is allowed.
            externalDocuments.size > MAX_AMOUNT_EXT_DOCS -> VError.REQUEST_EXCEEDS_MAX_AMOUNT_DOCUMENTS
            !fileID.isNonBlankFilenameValid() -> VError.FILE_NAME_INVALID
            else -> null
        }
        return errorToThrow?.let { Failure(it) } ?: Success(this)
    }

    /**
     * Fails the list if any single document is too large; sizes are not summed.
     */
    private val List<ByteArray>.exceedMaxSize: Boolean
        get() = any { it.exceedsMaxSize }

    /**
     * Uses >=, so a file exactly at the limit already counts as too large.
     */
    private val ByteArray.exceedsMaxSize: Boolean
        get() = size >= params.maxFileSize.toBytes()

    /**
     * The non-null assertion on document holds because fillInDefaults has run. A null or blank
     * fileID is sent as "-".
     */
    private fun VerifyDocumentRequest.toVerificationInput(): VerificationInput {
        return VerificationInput(
            documentWithSignatureBytes = this.document!!,
            documentFileName = this.fileID?.takeIf { it.isNotBlank() } ?: "-",
            documentsWithoutSignature = this.externalDocuments
        )
    }

    private fun VerificationRecord.toResponse(input: VerifyDocumentRequest): VerifyDocumentResponse {
        return vrecordToDtoConverter(this, input).toResponse()
    }

    /**
     * The fault title and info are both translated into the request language, which the locale
     * extension parses. The error code is the VError's numeric code.
     */
    private fun VError.toFault(language: String): VerificationFault {
        val title = translate("EXCEPTION.VERIFICATION.TITLE", language.locale)
        val errorResponse = ErrorResponse().apply {
            this.errorCode = BigInteger.valueOf(this@toFault.code.toLong())
            this.info = translate(this@toFault.i18nKey, language.locale)
        }
        return VerificationFault(title, errorResponse)
    }

    companion object {
        private val SUPPORTED_VERSIONS = 1..3
        private const val MAX_AMOUNT_EXT_DOCS = 10
    }
}
