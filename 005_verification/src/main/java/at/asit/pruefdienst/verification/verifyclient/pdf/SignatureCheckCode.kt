package at.asit.pruefdienst.verification.verifyclient.pdf

/**
 * Used as return values when verifying a signature
 */
enum class SignatureCheckCode(val value: Int) {
    /**
     * Callers use the numeric value, not the ordinal, and the values have gaps.
     */
    INVALID(1),
    UNKNOWN_TYPE(2),
    CODE_UNKNOWN_SUBFILTER(25),
    CODE_PDF_AS(26)
}
