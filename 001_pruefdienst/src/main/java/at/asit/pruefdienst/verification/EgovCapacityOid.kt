/*
 * Lists e-government capacity OIDs as postfixes under one shared root, and builds each full OID,
 * its translation key and a #{key} placeholder form of that key, e.g. NOTARY gives
 * 1.2.40.0.10.3.1.
 */
package at.asit.pruefdienst.verification

private const val EGOV_ROOT_OID = "1.2.40.0.10"

enum class EgovCapacityOid(private val oidPostfix: String) {
    ADMINISTRATIVE("1.1.1"),
    SP("1.1.2"),
    IDLINK_ISSUER("1.7.1"),
    ELECTRONIC_MANDATE_REGISTRATION("1.7.2"),
    NOTARY("3.1"),
    LAWYER("3.2"),
    CIVIL_ENGINEER("3.3"),
    OFFICIAL("3.10");

    /**
     * Every postfix must be digits separated by dots, or initialising the enum throws.
     */
    init {
        val pattern = "^(\\d+\\.?)*\\d+$"
        if (!oidPostfix.matches(Regex(pattern))) {
            throw IllegalArgumentException("OID does not match the pattern \"$pattern\".")
        }
    }

    val oid = "$EGOV_ROOT_OID.$oidPostfix"
    val i18nKey = "egov.oid.$oid"
    val wrappedI18nKey = "#{$i18nKey}"

    companion object {
        const val ROOT_OID = EGOV_ROOT_OID
    }
}
