/*
 * Builds web-service response DTOs from a SignatureVerificationResult: a signed-data list that
 * carries only MIME types, and an annotations list of translated check results. The request
 * version controls how much is emitted. Version 1 gets at most the first signed-data package and
 * no qualified-source annotation. Annotations are appended in a fixed order: signature
 * annotations, then the qualified source (version 2 and up), then exactly one qualification entry,
 * then an optional secure-device entry.
 */
package at.asit.pruefdienst.frontend.webservice

import at.asit.pruefdienst.verification.AnnotationEntry
import at.asit.pruefdienst.verification.SSCD
import at.asit.pruefdienst.verification.SignatureVerificationResult
import at.asit.pruefdienst.webservicebinding.AnnotationsType
import at.asit.pruefdienst.webservicebinding.CheckResultType
import at.asit.pruefdienst.webservicebinding.ContentExLocRefBaseType
import at.iaik.commons.data.DataPackage

import java.math.BigInteger
import java.util.Locale

/**
 * Converts relevant data from [SignatureVerificationResult] to corresponding DTO classes for web service response
 * based on request version. This helper doesn't convert all data from [SignatureVerificationResult].
 */
class SvrToDtoConverter(
    private val svr: SignatureVerificationResult,
    private val version: Int,
    private val translate: (String) -> String
) {

    fun convertSignedDataToDto(): List<ContentExLocRefBaseType> {
        // Version 2 and up (for example 3) returns every package. Version 1 keeps only the first
        // package, and an empty array gives an empty list instead of a null entry.
        val signedData =
            if (version >= 2) svr.signedDataArray
            else listOfNotNull(svr.signedDataArray.firstOrNull())
        return signedData
            .map { toContentExLocRefBaseType(it) }
    }

    /**
     * Only the MIME type is copied into the DTO; no content or reference is set.
     */
    private fun toContentExLocRefBaseType(dataPackage: DataPackage): ContentExLocRefBaseType {
        val contentExLocRefBaseType = ContentExLocRefBaseType()
        contentExLocRefBaseType.setFileType(dataPackage.getMimeType())
        return contentExLocRefBaseType
    }

    fun collectDtoAnnotations(): AnnotationsType {
        val annotationsType = AnnotationsType()
        val annotations = annotationsType.getAnnotation()
        svr.signatureAnnotations
            .map { toCheckResult(it) }
            .takeIf { it.isNotEmpty() }
            ?.also { annotations.addAll(it) }
        if (version >= 2) {
            // Sources other than "tsl" or "certificate" map to null and add nothing.
            svr.qualifiedSource?.let { qualifiedSourceToCheckResultType(it) }?.let { annotations.add(it) }
        }
        // One of the two qualification annotations is always added, so the list is never empty.
        val qualificationDto =
            if (svr.isQualifiedCertificate)
                toCheckResult(WebServiceAnnotation.CERTIFICATE_QUALITY_QUALIFIED)
            else
                toCheckResult(WebServiceAnnotation.CERTIFICATE_QUALITY_NOTQUALIFIED)
        annotations.add(qualificationDto)
        // SSCD.UNKNOWN yields null, so no secure-device annotation is emitted.
        val dto = when (svr.sscd) {
            SSCD.TSL -> toCheckResult(WebServiceAnnotation.SECURE_SIGNATURE_CREATION_DEVICE_TSL)
            SSCD.CERTIFICATE -> toCheckResult(WebServiceAnnotation.SECURE_SIGNATURE_CREATION_DEVICE_CERT)
            SSCD.UNKNOWN -> null
        }
        if (dto != null) annotations.add(dto)
        return annotationsType
    }


    private fun toCheckResult(annotationEntry: AnnotationEntry): CheckResultType {
        val checkResult = CheckResultType()
        checkResult.setInfo(translate(annotationEntry.key))
        // A missing code is sent as -1; for example, a null code becomes BigInteger -1.
        checkResult.setCode(BigInteger.valueOf((annotationEntry.code ?: -1).toLong()))
        return checkResult
    }

    private fun qualifiedSourceToCheckResultType(source: String): CheckResultType? {
        val checkResult = CheckResultType()
        // Matching ignores case, so "TSL" and "Certificate" also match; any other value returns
        // null from the whole function.
        val annotation = when (source.lowercase(Locale.ROOT)) {
            "tsl" -> WebServiceAnnotation.CERTIFICATE_QUALITY_QUALIFIED_SRC_TSL
            "certificate" -> WebServiceAnnotation.CERTIFICATE_QUALITY_QUALIFIED_SRC_CERT
            else -> return null
        }
        checkResult.setInfo(translate(annotation.key))
        // A missing code defaults to 0 here, not -1 as in toCheckResult.
        checkResult.setCode(BigInteger.valueOf((annotation.code ?: 0).toLong()))
        return checkResult
    }
}
