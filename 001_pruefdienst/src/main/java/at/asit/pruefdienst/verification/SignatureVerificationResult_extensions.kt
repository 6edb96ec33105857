/*
 * Extension functions on SignatureVerificationResult that turn its boolean flags into
 * classification enums and render the result as text. The two determine functions map flag
 * combinations to CertQuality and OfficialSignatureStatus through ordered when branches.
 * toSubjectPrettyName builds a display name from the subject DN, falling back to the serial.
 * stringify dumps the fields through a ToStringBuilder, choosing which check codes to include by
 * verification type. None of the functions call each other, and each only reads the result.
 */
package at.asit.pruefdienst.verification

import at.iaik.commons.util.DateTimeUtil
import at.iaik.commons.util.MiscUtil
import at.iaik.commons.util.TextUtil
import at.iaik.commons.util.ToStringUtil

import iaik.asn1.ObjectID

import java.util.Arrays

import org.apache.commons.lang3.builder.ToStringBuilder

/**
 * Branches are tried top to bottom, so an official signature decides the outcome before the TSL or
 * certificate sources are looked at. If both isQualifiedByTsl and isQualifiedByCertificate are
 * true, QUALIFIED_BY_TSL wins. Example: not official, qualified, neither source flag set gives
 * QUALIFIED; not qualified and not official gives NOT_QUALIFIED whatever the source flags say.
 */
fun SignatureVerificationResult.determineCertificateQuality(): CertQuality {
    return when {
        isSignatureOfficial && isQualifiedCertificate -> CertQuality.OFFICIALLY_QUALIFIED
        isSignatureOfficial && !isQualifiedCertificate -> CertQuality.OFFICIALLY_NOT_QUALIFIED
        !isSignatureOfficial && isQualifiedCertificate && isQualifiedByTsl -> CertQuality.QUALIFIED_BY_TSL
        !isSignatureOfficial && isQualifiedCertificate && isQualifiedByCertificate -> CertQuality.QUALIFIED_BY_CERT
        !isSignatureOfficial && isQualifiedCertificate -> CertQuality.QUALIFIED
        else -> CertQuality.NOT_QUALIFIED
    }
}

/**
 * The four combinations of issuer allowance and certificate validity apply only when
 * isPublicAuthority is true; any non-authority result is NOT_CONFIRMED. Example: authority true,
 * issuer not allowed, certificate invalid gives NOT_MAPPED_AND_NOT_TRUSTED.
 */
fun SignatureVerificationResult.determineOfficialSignatureStatus(): OfficialSignatureStatus {
    val isAllowed = isIssuerAnOfficialSignatureIssuer
    return when {
        isPublicAuthority && isAllowed && isCertificateValid -> OfficialSignatureStatus.CONFIRMED
        isPublicAuthority && isAllowed && !isCertificateValid -> OfficialSignatureStatus.NOT_TRUSTED
        isPublicAuthority && !isAllowed && isCertificateValid -> OfficialSignatureStatus.NOT_MAPPED
        isPublicAuthority && !isAllowed && !isCertificateValid -> OfficialSignatureStatus.NOT_MAPPED_AND_NOT_TRUSTED
        else -> OfficialSignatureStatus.NOT_CONFIRMED
    }
}

/**
 * RDN values that are not Strings are dropped by the as? casts. With a common name, the title is
 * prefixed with one space: title "Dr." and CN "X" give "Dr. X". Without a common name the title is
 * ignored, and the serial is returned, or an empty string when the serial is null.
 */
fun SignatureVerificationResult.toSubjectPrettyName(): String {
    val title = this.subjectName?.getRDNValue(ObjectID.title)?.let { it as? String }
    val commonName = this.subjectName?.getRDNValue(ObjectID.commonName)?.let { it as? String }
    val serial = this.serial?.toString() ?: ""
    return when {
        commonName != null -> listOfNotNull(title, commonName).joinToString(" ")
        else -> serial
    }
}

/**
 * Absent optional values print as "n/a". certificateAnnotation and publicAuthorityCode are
 * appended only when MiscUtil.isNotEmpty accepts them, so their keys can be missing from the
 * output.
 */
public fun SignatureVerificationResult.stringify(): String {
    val builder = ToStringBuilder(this)

    builder.append("signatureCoversWholeDocument", this.isSignatureCoversWholeDocument)
    builder.append("subjectName", this.subjectName?.let { TextUtil.q(it) } ?: "n/a")
    builder.append("serial", this.serial?.let { TextUtil.q(it) } ?: "n/a")
    builder.append("issuerName", this.issuerName?.let { TextUtil.q(it) } ?: "n/a")
    builder.append("verificationDate", this.verificationDate?.let { DateTimeUtil.formatXMLDateTimeString(it) } ?: "n/a")
    builder.append("signatureDate", this.signatureDate?.let { DateTimeUtil.formatXMLDateTimeString(it) } ?: "n/a")
    // Only the encoded length is shown, for example "<1200 bytes>", so no certificate bytes end up
    // in the text.
    builder.append("certificate", this.certificate?.let { "<" + it.toByteArray().size.toString() + " bytes>" } ?: "n/a")
    builder.append("officialSignatureStatus", this.officialSignatureStatus)
    builder.append("qualifiedCertificate", this.isQualifiedCertificate)
    if (MiscUtil.isNotEmpty(this.certificateAnnotation)) {
        builder.append("certificateAnnotation", this.certificateAnnotation?.let {
            TextUtil.q(
                it
            )
        })
    }
    builder.append("publicAuthority", this.isPublicAuthority)
    if (MiscUtil.isNotEmpty(this.publicAuthorityCode)) {
        builder.append("publicAuthorityCode", this.publicAuthorityCode?.let {
            TextUtil.q(
                it
            )
        })
    }
    builder.append("documentModificationResult", TextUtil.q(this.documentModificationLevel))
    builder.append("visualModifiedPages", ToStringUtil.toString(this.pagesWithVisualModifications))
    builder.append("signatureAnnotations", ToStringUtil.toString(this.signatureAnnotations))
    builder.append("typeOfVerication", this.typeOfVerification)
    // XML adds four check codes plus the signed data, CMS adds two codes plus the signed data,
    // X509 adds only the certificate code, and any other type adds nothing here.
    when (this.typeOfVerification) {
        VerificationType.XML -> {
            builder.append("signatureCheckCode", this.signatureCheckCode)
            builder.append("certificateCheckCode", this.certificateCheckCode)
            builder.append("manifestCheckCode", this.manifestCheckCode)
            builder.append("xmldsigManifestCheckCode", this.xmldsigManifestCheckCode)
            // Converting to a typed array lets Arrays.toString print each element's own string
            // form.
            builder.append("signed Data", Arrays.toString(this.signedDataArray.toTypedArray()));
        }

        VerificationType.CMS -> {
            builder.append("signatureCheckCode", this.signatureCheckCode)
            builder.append("certificateCheckCode", this.certificateCheckCode)
            builder.append("signed Data", Arrays.toString(this.signedDataArray.toTypedArray()));
        }

        VerificationType.X509 -> builder.append("certificateCheckCode", this.certificateCheckCode)

        else -> {}
    }

    // Non-critical extension OIDs are listed only when a certificate is present.
    this.certificate?.let {
        builder.append("nonCriticalExtensionsOIDs", it.nonCriticalExtensionOIDs)
    }
    builder.append("index", this.index);
    builder.append("signatureType", this.signatureType?.let { TextUtil.q(it) } ?: "n/a")
    return builder.toString();
}
