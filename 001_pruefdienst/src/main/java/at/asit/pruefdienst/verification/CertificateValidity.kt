/*
 * Lists certificate validity states, and each one builds a translation key; UNKNOWN yields a key
 * ending in certificate.validity.notdeterminable.
 */
package at.asit.pruefdienst.verification

enum class CertificateValidity(private val i18nLabelPostfix : String) {
    VALID("valid"),
    NOT_YET_VALID("notyetvalid"),
    EXPIRED("expired"),
    UNKNOWN("notdeterminable");

    val i18nLabelKey: String = "verification.result.label.certificate.validity.$i18nLabelPostfix"

}
