/*
 * Check kinds shown for a result, each with an icon name. i18nLabel builds a message key from the
 * constant name; MANIFEST_ASPECTS excludes MANIFEST itself.
 */
package at.asit.pruefdienst.verification

enum class SubResultAspect(val faIconName: String) {
    SIGNATURE("file-signature"),
    CERTIFICATE("certificate"),
    QUALIFED_CERTIFICATE("qualcertificate"),
    MANIFEST("scroll"),
    SIGNATUREMANIFEST("scroll"),
    XMLDSIGMANIFEST("scroll");

    val i18nLabel: String
        get() {
            // Example: SIGNATUREMANIFEST gives
            // "verification.result.label.checks.signaturemanifest".
            return "verification.result.label.checks." + this.name.lowercase()
        }

    companion object {
        val MANIFEST_ASPECTS: Set<SubResultAspect> = setOf(SIGNATUREMANIFEST, XMLDSIGMANIFEST)
    }
}
