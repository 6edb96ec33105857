/*
 * Extension functions on IAIK certificates that pull display data for verification results:
 * capacity OIDs from non-critical extensions, key usages split into known and unknown, validity at
 * signing time, and policy statement URIs and texts. The known and unknown key usage functions
 * share one set and one merged list of usages, and both policy functions go through one shared
 * extractor.
 */
package at.asit.pruefdienst.verification

import at.iaik.commons.util.CertificateUtil

import iaik.asn1.structures.PolicyQualifierInfo
import iaik.x509.X509Certificate
import iaik.x509.X509ExtensionInitException
import iaik.x509.extensions.CertificatePolicies

import java.security.cert.CertificateExpiredException
import java.security.cert.CertificateNotYetValidException
import java.util.Date

/**
 * Exact match on the OID string; no match gives null, which the caller drops.
 */
private fun String.toEgovCapacityOid() = EgovCapacityOid.values().find { it.oid == this }

/**
 * A prefix match alone is not enough, since each OID must also equal an enum entry; a null OID set
 * gives an empty list.
 */
fun X509Certificate.extractEgovCapacityOids(): List<EgovCapacityOid> =
    this.nonCriticalExtensionOIDs
        ?.filter { it.startsWith(EgovCapacityOid.ROOT_OID) }
        ?.mapNotNull { it.toEgovCapacityOid() }
        ?: emptyList()
/**
 * Holds key usage names and extended key usage OID ids together, because both are checked against
 * one merged array.
 */
private val known_key_usages=
setOf(
    "digitalSignature",
    "nonRepudiation",
    "keyEncipherment",
    "dataEncipherment",
    "keyAgreement",
    "keyCertSign",
    "cRLSign",
    "encipherOnly",
    "decipherOnly",

    // extended key usage OIDs
    "1.3.6.1.5.5.7.3.1",
    "1.3.6.1.5.5.7.3.2",
    "1.3.6.1.5.5.7.3.3",
    "1.3.6.1.5.5.7.3.4",
    "1.3.6.1.5.5.7.3.5",
    "1.3.6.1.5.5.7.3.6",
    "1.3.6.1.5.5.7.3.7",
    "1.3.6.1.5.5.7.3.8",
    "1.3.6.1.5.5.7.3.9",
    "2.5.29.37.0",

    "2.16.840.1.113730.4.1",
    "1.3.6.1.5.5.8.2.2",

    // Microsoft OIDs
    "1.3.6.1.4.1.311.10.3.3",
    "1.3.6.1.4.1.311.10.3.4"
)

/**
 * Key usage names come first, followed by the dotted ids of the extended key usage OIDs.
 */
fun X509Certificate.getKeyUsagesAndExtendedKeyUsages(): Array<String> {
    return (CertificateUtil.getKeyUsage(this)).plus<String>(
        CertificateUtil.getExtendedKeyUsageOIDs(this).map { oid -> oid.id }
    )
}

/**
 * For example, "digitalSignature" becomes
 * "verification.result.label.certificate.keyusage.digitalSignature".
 */
fun X509Certificate.getKnownKeyUsageI18nKeys() = this.getKeyUsagesAndExtendedKeyUsages()
    .filter { known_key_usages.contains(it) }
    .map { "verification.result.label.certificate.keyusage.$it" }

fun X509Certificate.getUnknownKeyUsages() = this.getKeyUsagesAndExtendedKeyUsages().filter { !known_key_usages.contains(it) }

/**
 * A missing certificate or signing time gives UNKNOWN instead of checking against the current
 * time.
 */
fun X509Certificate?.getValidity(signingTime: Date?): CertificateValidity =
    try {
        if (this != null && signingTime != null) {
            this.checkValidity(signingTime)
            CertificateValidity.VALID
        } else {
            CertificateValidity.UNKNOWN
        }
    } catch (e: Exception) {
        // Only the two date exceptions map to states; any other exception is rethrown.
        when (e) {
            is CertificateNotYetValidException -> CertificateValidity.NOT_YET_VALID
            is CertificateExpiredException -> CertificateValidity.EXPIRED
            else -> throw e
        }
    }

fun X509Certificate.getCertificatePolicyStatementUris() = this.extractFromPolicy { it.cpSuri }

fun X509Certificate.getCertificatePolicyStatementTexts() = this.extractFromPolicy { it.explicitText?.value as? String }

/**
 * A missing extension or null qualifiers yield an empty list, and blank results are dropped.
 */
private fun X509Certificate.extractFromPolicy(extractor: (PolicyQualifierInfo) -> String?) =
    try {
        (
            this.getExtension(CertificatePolicies.oid)
                as CertificatePolicies?
        )?.policyInformation
            ?.flatMap { it?.policyQualifiers?.toList() ?: emptyList() }
            ?.mapNotNull(extractor)
            ?.filter { it.isNotBlank() }
            ?: emptyList()
    } catch (_: X509ExtensionInitException) {
        // An unparsable policies extension is treated as having no policies.
        emptyList()
    }
