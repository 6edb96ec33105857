/*
 * Lists signature annotations as AnnotationEntry values, each pairing a translation key with a
 * numeric code; the official-signature entries use the filtermsg prefix, and the others use
 * verification.result.label.signature.details.annotation.
 */
package at.asit.pruefdienst.verification

enum class SignatureAnnotation(
    override val key: String,
    override val code: Int? = null
) : AnnotationEntry {
    OFFICIAL_SIGNATURE_APPLICABLE("filtermsg.official-signature.applicable", 8808),
    OFFICIAL_SIGNATURE_NOT_APPLICABLE_BECAUSE_NOT_MAPPED("filtermsg.official-signature.notapplicable.becausenotmapped", 8809),
    OFFICIAL_SIGNATURE_NOT_APPLICABLE_BECAUSE_NOT_MAPPED_AND_NOT_TRUSTED("filtermsg.official-signature.notapplicable.becausenotmappedandnottrusted", 8810),
    OFFICIAL_SIGNATURE_NOT_APPLICABLE_BECAUSE_NOT_TRUSTED("filtermsg.official-signature.notapplicable.becausenottrusted", 8811),
    INCREMENTAL_UPDATE("verification.result.label.signature.details.annotation.sigdoesnotcoverwholedoc", 8813),
    VISUAL_MODIFICATION("verification.result.label.signature.details.annotation.visualmodification", 8850),
    VISUAL_MODIFICATION_PAGE("verification.result.label.signature.details.annotation.visualmodification.pages", 8851),
    VISUAL_MODIFICATION_ANNOTATION("verification.result.label.signature.details.annotation.visualmodification.annotation", 8852),
    /**
     * The codes do not follow declaration order: this last entry has 8819, which is below the 885x
     * codes of the visual modification entries.
     */
    SIGNING_TIME_DISCREPANCY("verification.result.label.signature.details.annotation.signingTimeDiscrepancy", 8819),
}
