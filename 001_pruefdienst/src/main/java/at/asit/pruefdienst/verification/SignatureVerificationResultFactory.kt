/*
 * Builds SignatureVerificationResult objects from the responses of several signature verifiers:
 * PDF-AS results, MOA XML results (plain and ASiC), CMS responses, PDF signature results and ASiC
 * CMS results. Every create overload starts, directly or through another overload, from initSvr,
 * which gives a fresh result seeded with the configured allowed issuers. Each overload then copies
 * the certificate, check codes, dates, trust-list fields and signature type inside an apply block.
 * Only the PDF-AS path parses issuer and subject names from the certificate itself, and only it
 * uses the configured signed-data source to pick which bytes become the signed data package.
 */
package at.asit.pruefdienst.verification

import asit.moa.client.verify.ASICXMLSignatureResultImpl

import at.asit.pruefdienst.config.JConfigMapper
import at.asit.pruefdienst.config.SignedDataSource
import at.asit.pruefdienst.exception.VerificationException
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyResult
import at.iaik.commons.data.DataPackage
import at.iaik.commons.moa.sp.multipart.asic.ASICCMSSignatureResult
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureResponse
import at.iaik.commons.moa.sp.multipart.pdf.PDFSignatureResult

import iaik.utils.Base64Exception
import iaik.utils.RFC2253NameParser
import iaik.utils.RFC2253NameParserException
import iaik.utils.Util
import iaik.x509.X509Certificate

import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateException
import java.util.Date

import org.apache.log4j.Logger

/**
 * Reads jconfig for two settings: the allowed official-signature issuers, applied to every result,
 * and the PDF-AS signed-data source, which only the PDF-AS overload uses.
 */
class SignatureVerificationResultFactory(private val jconfig: JConfigMapper) {

    /**
     * Builds a new instance on each call, so results never share state; every create overload
     * starts here so each result carries the configured issuer list.
     */
    private fun initSvr() =
        SignatureVerificationResult(jconfig.officialSignatureAllowedIssuers)

    /**
     * The whole build runs inside try, so certificate re-encoding errors and name-parsing errors
     * from anywhere in the apply block become VerificationException; any other exception
     * propagates unchanged.
     */
    fun create(pdfasVerifyResult: VerifyResult) = try {
        initSvr().apply {
            // The signer certificate is re-parsed from its encoded bytes into an iaik
            // X509Certificate; an encoding failure here is caught and wrapped below.
            certificate = X509Certificate(pdfasVerifyResult.signerCertificate.encoded)
            certificateCheckCode = pdfasVerifyResult.certificateCheck.code
            signatureCheckCode = pdfasVerifyResult.valueCheckCode.code
            isQualifiedCertificate = pdfasVerifyResult.isQualifiedCertificate
            // True whenever the SSCD string is present and not blank; for example null, "" or "  "
            // all give false.
            isKeyInSscd = !pdfasVerifyResult
                ?.secureSignatureCreationDevice
                .isNullOrBlank()
            manifestCheckCode = pdfasVerifyResult.manifestCheckCode.code

            // Only the two known PDF-AS type strings map to internal keys; any other value,
            // including null, leaves signatureType null.
            signatureType = when (pdfasVerifyResult.signatureType) {
                "textual" -> "documentformat.pdfas.textual"
                "binary" -> "documentformat.pdfas.binary"
                else -> null
            }

            signatureDate = pdfasVerifyResult.signingTime
            verificationDate = pdfasVerifyResult.verificationTime
            isPublicAuthority = pdfasVerifyResult.isPublicAuthority
            publicAuthorityCode = pdfasVerifyResult.publicAuthorityCode
            secureSignatureCreationDevice = pdfasVerifyResult.secureSignatureCreationDevice

            issuerCountryCode = pdfasVerifyResult.issuerCountryCode
            tslIssuerCountryCode = pdfasVerifyResult.tslIssuerCountryCode
            serviceTypeStatus = pdfasVerifyResult.serviceTypeStatus
            serviceTypeIdentifier = pdfasVerifyResult.serviceTypeIdentifier
            qualifiedSource = pdfasVerifyResult.qualifiedSource
            qualifiers = pdfasVerifyResult.qualifiers
            additionalServiceInformation = pdfasVerifyResult.additionalServiceInformation
            // Holds at most one package, and stays empty when extractSignedDataFromPdfAsResult
            // returns null.
            signedDataArray = ArrayList<DataPackage>().apply {
                extractSignedDataFromPdfAsResult(pdfasVerifyResult)?.let {
                    add(it)
                }
            }
            // Issuer, subject and serial come from the re-parsed certificate rather than from the
            // PDF-AS result; a malformed distinguished name raises RFC2253NameParserException,
            // which the catch wraps.
            with(certificate) {
                if (this != null) {
                    issuerName = RFC2253NameParser(issuerDN.name).parse()
                    subjectName = RFC2253NameParser(subjectDN.name).parse()
                    serial = serialNumber
                }
            }
        }
    } catch (ex: Exception) {
        when (ex) {
            is CertificateEncodingException, is RFC2253NameParserException, is CertificateException -> throw VerificationException(
                ex
            )
            else -> throw ex
        }
    }

    /**
     * Chooses the signed data by the configured source, with no fallback between sources. MOA
     * needs non-blank hashInputData, which is Base64-decoded; PDFAS needs non-empty raw signedData
     * bytes. For example, with source PDFAS and empty signedData, the result is null even if
     * hashInputData is present.
     */
    private fun extractSignedDataFromPdfAsResult(pdfasVerifyResult: VerifyResult): DataPackage? {
        val signedData = pdfasVerifyResult.signedData
        val hashInputData = pdfasVerifyResult.hashInputData
        val hasHashInput = !hashInputData.isNullOrBlank()
        val signedDataArr = signedData.asByteArray
        val hasSignedData = !(signedDataArr == null || signedDataArr.isEmpty())
        val signedDataSource = jconfig.pdfAsSignedDataSource

        return when {
            signedDataSource == SignedDataSource.MOA && hasHashInput ->
                pdfasVerifyResult.toDataPackage()

            signedDataSource == SignedDataSource.PDFAS && hasSignedData ->
                DataPackage(signedData.mimeType, signedData.asByteArray)

            else -> null
        }
    }

    /**
     * The MIME type always comes from signedData, even though the bytes come from hashInputData. A
     * Base64 error is logged and yields null, so the caller ends up with an empty signedDataArray
     * instead of failing.
     */
    private fun VerifyResult.toDataPackage() =
        try {
            DataPackage(
                signedData.mimeType,
                Util.fromBase64String(hashInputData)
            )
        } catch (e: Base64Exception) {
            log.error(e)
            null
        }


    /**
     * The cast makes Kotlin resolve to the generic MOA overload; without it this call would choose
     * this same, more specific overload and recurse. The generic result is then overridden with
     * the ASiC-specific fields.
     */
    fun create(moaVerifyResult: ASICXMLSignatureResultImpl) =
        create(moaVerifyResult as asit.moa.client.verify.VerifyResult).apply {
            // The generic MOA overload never sets signatureDate, so for XML results it is filled
            // only here.
            signatureDate = moaVerifyResult.signingTime
            // Falls back to the signing time when the verifier reports no verification date.
            verificationDate = moaVerifyResult.dateOfVerification ?: moaVerifyResult.signingTime
            signedFiles = moaVerifyResult.signedFiles
            tslIssuerCountryCode = moaVerifyResult.tslIssuerCountryCode
            serviceTypeStatus = moaVerifyResult.serviceTypeStatus
            serviceTypeIdentifier = moaVerifyResult.serviceTypeIdentifier
            qualifiedSource = moaVerifyResult.qualifiedSource
            qualifiers = moaVerifyResult.qualifiers
            additionalServiceInformation = moaVerifyResult.additionalServiceInformation
            // if not already set by the underlying system use a default
            if (signatureType == null) {
                signatureType = "documentformat.xml.fullname"
            }
        }

    /**
     * Takes issuer name, subject name and serial from the MOA response as given, without parsing
     * them from the certificate, and never sets signatureDate.
     */
    fun create(moaVerifyResult: asit.moa.client.verify.VerifyResult) =
        initSvr().apply {
            certificate = moaVerifyResult.certificate
            certificateCheckCode = moaVerifyResult.certificateCheckCode
            signatureCheckCode = moaVerifyResult.signatureCheckCode
            issuerName = moaVerifyResult.issuerName
            serial = moaVerifyResult.subjectSerial
            subjectName = moaVerifyResult.subjectName
            isQualifiedCertificate = moaVerifyResult.isQualifiedCertificate
            isKeyInSscd = !moaVerifyResult
                ?.secureSignatureCreationDevice
                .isNullOrBlank()
            manifestCheckCode = moaVerifyResult.manifestCheckCode
            xmldsigManifestCheckCode = moaVerifyResult.xmldsigManifestCheckCode
            // No fallback here; a null date of verification stays null unless the ASiC overload
            // replaces it.
            verificationDate = moaVerifyResult.dateOfVerification
            isPublicAuthority = moaVerifyResult.isPublicAuthority
            publicAuthorityCode = moaVerifyResult.publicAuthorityCode
            secureSignatureCreationDevice = moaVerifyResult.secureSignatureCreationDevice
            issuerCountryCode = moaVerifyResult.issuerCountryCode
            // The highest fulfilled form profile becomes signatureType; the ASiC overload replaces
            // a null value with its XML default.
            signatureType = moaVerifyResult.formCheckResult.highestFulfilledProfile
            tslIssuerCountryCode = moaVerifyResult.tslIssuerCountryCode
            serviceTypeStatus = moaVerifyResult.serviceTypeStatus
            serviceTypeIdentifier = moaVerifyResult.serviceTypeIdentifier
            qualifiedSource = moaVerifyResult.qualifiedSource
            qualifiers = moaVerifyResult.qualifiers
            additionalServiceInformation = moaVerifyResult.additionalServiceInformation
            // Each hash input is decoded and becomes one package. A null hashInputData list yields
            // an empty ArrayList rather than null.
            signedDataArray = moaVerifyResult.hashInputData?.map {
                it.decodedContent
            }?.map {
                // The first decoded byte selects the MIME type: 0x3c gives
                // "application/xhtml+xml", and any other value gives "text/html".
                DataPackage(if (it[0].toInt() == 0x3c) "application/xhtml+xml" else "text/html", it)
            }?.toMutableList() ?: ArrayList()
        }

    /**
     * The signature date comes from the caller rather than the response, and manifestCheckCode is
     * fixed at 0.
     */
    fun create(vcmsResponse: VerifyCMSSignatureResponse, sigDate: Date?) =
        initSvr().apply {
            certificate = vcmsResponse.subjectCertificate
            certificateCheckCode = vcmsResponse.certificateCheckCode
            signatureCheckCode = vcmsResponse.signatureCheckCode
            issuerName = vcmsResponse.issuerName
            serial = vcmsResponse.subjectSerialNumber
            subjectName = vcmsResponse.subjectName
            isQualifiedCertificate = vcmsResponse.isQualifiedCertificate
            // Copied as a ready boolean, unlike the PDF-AS and MOA overloads, which derive it from
            // the SSCD string.
            isKeyInSscd = vcmsResponse.isKeyInSscd
            verificationDate = vcmsResponse.dateOfVerification
            isPublicAuthority = vcmsResponse.isPublicAuthority
            publicAuthorityCode = vcmsResponse.publicAuthorityCode
            secureSignatureCreationDevice = vcmsResponse.secureSignatureCreationDevice
            issuerCountryCode = vcmsResponse.issuerCountryCode
            // Null when the response carries no CAdES form check result.
            signatureType = vcmsResponse.cAdESFormCheckResult?.highestFulfilledProfile
            tslIssuerCountryCode = vcmsResponse.tslIssuerCountryCode
            serviceTypeStatus = vcmsResponse.serviceTypeStatus
            serviceTypeIdentifier = vcmsResponse.serviceTypeIdentifier
            qualifiedSource = vcmsResponse.qualifiedSource
            qualifiers = vcmsResponse.qualifiers
            additionalServiceInformation = vcmsResponse.additionalServiceInformation
            manifestCheckCode = 0
            signatureDate = sigDate
        }

    /**
     * Follows the CMS overload, but takes the signature date from the response and reads the
     * profile from the PAdES form check.
     */
    fun create(pdfSignatureResponse: PDFSignatureResult) =
        initSvr().apply {
            certificate = pdfSignatureResponse.subjectCertificate
            certificateCheckCode = pdfSignatureResponse.certificateCheckCode
            signatureCheckCode = pdfSignatureResponse.signatureCheckCode
            issuerName = pdfSignatureResponse.issuerName
            serial = pdfSignatureResponse.subjectSerialNumber
            subjectName = pdfSignatureResponse.subjectName
            isQualifiedCertificate = pdfSignatureResponse.isQualifiedCertificate
            isKeyInSscd = pdfSignatureResponse.isKeyInSscd
            // Falls back to the signature date when no verification date is reported, so both
            // dates can be equal.
            verificationDate =
                pdfSignatureResponse.dateOfVerification ?: pdfSignatureResponse.signatureDate
            signatureDate = pdfSignatureResponse.signatureDate
            isPublicAuthority = pdfSignatureResponse.isPublicAuthority
            publicAuthorityCode = pdfSignatureResponse.publicAuthorityCode
            secureSignatureCreationDevice = pdfSignatureResponse.secureSignatureCreationDevice
            issuerCountryCode = pdfSignatureResponse.issuerCountryCode
            tslIssuerCountryCode = pdfSignatureResponse.tslIssuerCountryCode
            serviceTypeStatus = pdfSignatureResponse.serviceTypeStatus
            serviceTypeIdentifier = pdfSignatureResponse.serviceTypeIdentifier
            qualifiedSource = pdfSignatureResponse.qualifiedSource
            qualifiers = pdfSignatureResponse.qualifiers
            additionalServiceInformation = pdfSignatureResponse.additionalServiceInformation
            signatureType = pdfSignatureResponse.padesFormCheckResult?.highestFulfilledProfile
            manifestCheckCode = 0
        }

    /**
     * Same shape as the PDF overload, including the verification-date fallback and
     * manifestCheckCode 0, but the profile comes from the CAdES form check.
     */
    fun create(verifyCMSSignatureResponse: ASICCMSSignatureResult) =
        initSvr().apply {
            certificate = verifyCMSSignatureResponse.subjectCertificate
            certificateCheckCode = verifyCMSSignatureResponse.certificateCheckCode
            signatureCheckCode = verifyCMSSignatureResponse.signatureCheckCode
            issuerName = verifyCMSSignatureResponse.issuerName
            serial = verifyCMSSignatureResponse.subjectSerialNumber
            subjectName = verifyCMSSignatureResponse.subjectName
            isQualifiedCertificate = verifyCMSSignatureResponse.isQualifiedCertificate
            isKeyInSscd = verifyCMSSignatureResponse.isKeyInSscd
            verificationDate =
                verifyCMSSignatureResponse.dateOfVerification
                    ?: verifyCMSSignatureResponse.signatureDate
            signatureDate = verifyCMSSignatureResponse.signatureDate
            isPublicAuthority = verifyCMSSignatureResponse.isPublicAuthority
            publicAuthorityCode = verifyCMSSignatureResponse.publicAuthorityCode
            secureSignatureCreationDevice = verifyCMSSignatureResponse.secureSignatureCreationDevice
            issuerCountryCode = verifyCMSSignatureResponse.issuerCountryCode
            tslIssuerCountryCode = verifyCMSSignatureResponse.tslIssuerCountryCode
            serviceTypeStatus = verifyCMSSignatureResponse.serviceTypeStatus
            serviceTypeIdentifier = verifyCMSSignatureResponse.serviceTypeIdentifier
            qualifiedSource = verifyCMSSignatureResponse.qualifiedSource
            qualifiers = verifyCMSSignatureResponse.qualifiers
            additionalServiceInformation = verifyCMSSignatureResponse.additionalServiceInformation
            signatureType = verifyCMSSignatureResponse.cAdESFormCheckResult?.highestFulfilledProfile
            manifestCheckCode = 0

        }

    companion object {
        /**
         * Registered under the SignatureVerificationResult class rather than this factory; only
         * toDataPackage writes to it.
         */
        private val log: Logger = Logger.getLogger(SignatureVerificationResult::class.java)
    }
}
