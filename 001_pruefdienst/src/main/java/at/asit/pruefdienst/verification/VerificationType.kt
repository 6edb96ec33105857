/*
 * Verification types, plus sets of those carrying a manifest or a signature; only X509 is in
 * neither.
 */
package at.asit.pruefdienst.verification

enum class VerificationType {
    UNKNOWN,
    MIXED,
    XML,
    CMS,
    X509,
    ASIC,
    PDF;

    companion object {
        val TYPES_WITH_MANIFEST = setOf(UNKNOWN, MIXED, XML, ASIC)
        val TYPES_WITH_SIGNATURE =
            setOf(UNKNOWN, MIXED, XML, CMS, ASIC, PDF)
    }
}
