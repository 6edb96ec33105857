/*
 * Lists certificate quality outcomes, and each one builds its translation key by appending its
 * postfix, e.g. QUALIFIED yields verification.result.label.certificate.quality.qualified.
 */
package at.asit.pruefdienst.verification

enum class CertQuality(private val i18nLabelPostfix : String) {
    OFFICIALLY_QUALIFIED("officialsignaturequalified"),
    OFFICIALLY_NOT_QUALIFIED("officialsignaturenotqualified"),
    QUALIFIED_BY_TSL("qualified.src.TSL"),
    QUALIFIED_BY_CERT("qualified.src.cert"),
    QUALIFIED("qualified"),
    NOT_QUALIFIED("notqualified");

    val i18nLabelKey: String = "verification.result.label.certificate.quality.$i18nLabelPostfix"
}
