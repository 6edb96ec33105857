/*
 * Collects the outcome of verifying one signature: verifier code fills the mutable fields, many of
 * which have internal setters, and the read-only properties derive flags, ISO date strings and
 * certificate details from them on each access. Check codes start at -1 for "not set", and a
 * getter counts a code as valid only when it is 0. Sub-results are kept in a TreeMap keyed by
 * aspect, so there is at most one per aspect. The official-issuer check compares issuerName
 * against the issuer set given at construction.
 */
package at.asit.pruefdienst.verification

import at.asit.pruefdienst.date.isSameDateOnSecond
import at.asit.pruefdienst.date.toIsoDateTimeUtc
import at.asit.pruefdienst.exception.VerificationException
import at.iaik.commons.data.DataPackage
import iaik.asn1.ObjectID
import iaik.asn1.structures.Name
import iaik.x509.X509Certificate
import java.math.BigInteger
import java.util.Date
import java.util.TreeMap

@ExperimentalUnsignedTypes
class SignatureVerificationResult(
    private val allowedIssuers: Set<Name>
) {
    var signatureDate: Date? = null
    var typeOfVerification: VerificationType = VerificationType.XML
    var isSignatureCoversWholeDocument: Boolean = true

    var certificateAnnotation: String? = null
    /**
     * Zero-based position of the signature, with -1 as the unset default; indexStartingAtOne turns
     * it into a one-based number.
     */
    var index: Int = -1
    var signatureType: String? = null

    /**
     * The value of the ByteRange parameter of the digital signature
     */
    var byteRangeCovered: String = ""

    var signatureAlgorithm: String = ""
    var certificate: X509Certificate? = null
    var documentModificationLevel: DocumentModificationLevel =
        DocumentModificationLevel.UNKNOWN
    var pagesWithVisualModifications: String = ""
    var subjectName: Name? = null
        internal set
    var issuerName: Name? = null
        internal set
    var serial: BigInteger? = null
        internal set
    /**
     * -1 means no check result was recorded; isSignatureValid is true only for 0.
     */
    var signatureCheckCode: Int = -1
        internal set
    var certificateCheckCode: Int = -1
        internal set
    var manifestCheckCode: Int = -1
        internal set
    var xmldsigManifestCheckCode: Int = -1
        internal set
    var isQualifiedCertificate: Boolean = false
        internal set
    var isKeyInSscd: Boolean = false
        internal set
    var signedFiles: List<String>? = null
        internal set
    var verificationDate: Date? = null
        internal set
    var signatureAnnotations: MutableSet<SignatureAnnotation> = mutableSetOf()
        internal set
    var isPublicAuthority: Boolean = false
        internal set
    var publicAuthorityCode: String? = null
        internal set
    var secureSignatureCreationDevice: String? = null
        internal set
    var issuerCountryCode: String? = null
        internal set
    var tslIssuerCountryCode: String? = null
        internal set
    var serviceTypeStatus: String? = null
        internal set
    var serviceTypeIdentifier: String? = null
        internal set
    var qualifiedSource: String? = null  // "CERTIFICATE", "TSL"
        internal set
    var qualifiers: List<String>? = null
        internal set
    var additionalServiceInformation: List<String>? = null
        internal set
    var signedDataArray: MutableList<DataPackage> = mutableListOf()
        internal set

    /**
     * Each aspect keeps one sub-result, and values come back in the TreeMap's key order, so
     * aspects must be mutually comparable.
     */
    private val subResults: MutableMap<SubResultAspect, VerificationSubResult> = TreeMap()

    fun addSignatureAnnotation(signatureAnnotation: SignatureAnnotation) {
        signatureAnnotations.add(signatureAnnotation)
    }

    val signatureAnnotationKeys: List<String>
        get() = signatureAnnotations.map { it.key }

    fun addSignedData(signedData: DataPackage) {
        signedDataArray.add(signedData)
    }

    fun addSubResult(subResult: VerificationSubResult) {
        // Adding a second sub-result for the same aspect replaces the earlier one.
        subResults[subResult.aspect] = subResult
    }

    /**
     * Excludes only DETAILS, while detailedSubResults excludes only OVERVIEW, so a sub-result with
     * any other display mode appears in both lists.
     */
    fun getOverviewSubResults(): List<VerificationSubResult> =
        subResults.values.filter { it.displayMode != SubResultDisplayMode.DETAILS }

    val detailedSubResults: List<VerificationSubResult>
        get() = subResults.values.filter { it.displayMode != SubResultDisplayMode.OVERVIEW }

    val signedData: DataPackage?
        get() = when {
            // An empty list yields null, one element yields that element, and two or more throw,
            // e.g. size 2 raises a VerificationException.
            signedDataArray.size <= 1 -> signedDataArray.getOrNull(0)
            else -> throw VerificationException("signedDataArray.size() is ${signedDataArray.size} (expected 1)")
        }
    val isSignatureValid: Boolean
        get() = signatureCheckCode == 0
    val isCertificateValid: Boolean
        get() = certificateCheckCode == 0
    val isSignatureManifestValid: Boolean
        get() = manifestCheckCode == 0
    val isXmldsigManifestValid: Boolean
        get() = xmldsigManifestCheckCode == 0 || xmldsigManifestCheckCode == -1

    val isXmldsigManifestAvailable: Boolean
        get() = xmldsigManifestCheckCode != -1
    val isIssuerAnOfficialSignatureIssuer: Boolean
        get() = allowedIssuers.contains(issuerName)

    val officialSignatureStatus: OfficialSignatureStatus
        get() = this.determineOfficialSignatureStatus()

    val subjectPrettyName: String
        get() = this.toSubjectPrettyName()

    fun getRdnSerialsDecAndHex(isSubject: Boolean): List<Pair<String, String>> =
        getRdnValues(ObjectID.serialNumber, isSubject).map {
            // Pairs each serialNumber RDN value with its chunked hex form, using an empty string
            // when the hex conversion returns null.
            it to it.toChunkedHexString().orEmpty()
        }

    val serialDecAndHex: Pair<String, String>?
        get() = serial?.let {
            // Gives the serial in base 10, paired with its chunked hex form.
            it.toString(10) to it.toChunkedHexString()
        }

    /**
     * e.g. oidName == "2.5.4.12"
     */
    fun getRdnValues(oidName: String, isSubject: Boolean): List<String> {
        // Resolves the dotted OID string through the IAIK ObjectID registry before reading the RDN
        // values.
        val oid = ObjectID.getRegisteredObjectID(oidName)
        return getRdnValues(oid, isSubject)
    }

    private fun getRdnValues(oid: ObjectID, isSubject: Boolean): List<String> {
        // isSubject picks the subject name, otherwise the issuer name; if that name is null the
        // result is an empty list.
        val rdnList = (if (isSubject) subjectName else issuerName)?.getRDNValues(oid)
        return rdnList?.map { it.toString() } ?: emptyList()
    }

    val verificationIsoDateTimeUtc: String?
        get() = verificationDate?.let(Date::toIsoDateTimeUtc)

    val signatureIsoDateTimeUtc: String?
        get() = signatureDate?.let(Date::toIsoDateTimeUtc)

    val certificateNotBeforeIsoDateTimeUtc: String?
        get() = certificate?.notBefore?.let(Date::toIsoDateTimeUtc)

    val certificateNotAfterIsoDateTimeUtc: String?
        get() = certificate?.notAfter?.let(Date::toIsoDateTimeUtc)

    val areSignatureAndVerificationDateSame: Boolean
        get() = verificationDate.isSameDateOnSecond(signatureDate)

    val isX509: Boolean
        get() = typeOfVerification == VerificationType.X509

    val isSignatureOfficial: Boolean
        get() = officialSignatureStatus == OfficialSignatureStatus.CONFIRMED

    /**
     * The comparison ignores case, so both "TSL" and "tsl" count as qualified by the trust list.
     */
    val isQualifiedByTsl: Boolean
        get() = qualifiedSource?.lowercase() == "tsl"

    val isQualifiedByCertificate: Boolean
        get() = qualifiedSource?.lowercase() == "certificate"

    val certQuality: CertQuality
        get() = this.determineCertificateQuality()

    val sscd: SSCD
        get() = secureSignatureCreationDevice?.let(SSCD.Companion::toSscdOrUnknown) ?: SSCD.UNKNOWN

    val certificateValidity: CertificateValidity
        get() = certificate.getValidity(verificationDate)

    val certificateEgovOidKeys: List<String>
        get() = certificate?.let(X509Certificate::extractEgovCapacityOids)?.map { it.i18nKey } ?: emptyList()

    val certificateKeyUsageI18nKeys: List<String>
        get() = certificate?.let(X509Certificate::getKnownKeyUsageI18nKeys) ?: emptyList()

    val certificateUnknownKeyUsages: List<String>
        get() = certificate?.let(X509Certificate::getUnknownKeyUsages) ?: emptyList()

    val certificatePolicyStatements: List<String>
        get() = certificate?.let {
            // Policy statement URIs come first, followed by the policy statement texts.
            it.getCertificatePolicyStatementUris() + it.getCertificatePolicyStatementTexts()
        } ?: emptyList()

    val isTrustServiceInfoAvailable: Boolean
        get() = listOfNotNull(tslIssuerCountryCode, serviceTypeStatus, serviceTypeIdentifier)
            .plus(qualifiersOrEmpty)
            .plus(additionalServiceInformationOrEmpty)
            .any { it.isNotBlank() }

    val qualifiersOrEmpty: List<String>
        get() = qualifiers.orEmpty()

    val additionalServiceInformationOrEmpty: List<String>
        get() = additionalServiceInformation.orEmpty()

    /**
     * An index of 0 gives 1, and the unset default -1 gives 0.
     */
    val indexStartingAtOne: Int
        get() = index+1

    /**
     * Built once per instance from the names of six attribute OIDs, in this order.
     */
    val objectIdNames =
        listOf(
            ObjectID.commonName,
            ObjectID.title,
            ObjectID.organizationalUnit,
            ObjectID.organization,
            ObjectID.country,
            ObjectID.emailAddress
        ).map { it.name }

    override fun toString(): String = this.stringify()
}
