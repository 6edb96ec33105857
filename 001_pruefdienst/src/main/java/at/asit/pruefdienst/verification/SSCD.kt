/*
 * Lists secure signature creation device label sources, and each one appends its postfix to one
 * shared translation key.
 */
package at.asit.pruefdienst.verification

enum class SSCD(i18nLabelPostfix : String) {
    TSL(".src.TSL"), CERTIFICATE(".src.cert"), UNKNOWN(".unknown");

    val i18nLabelKey: String = "verification.result.label.secure.signature.creation.device$i18nLabelPostfix"

    companion object {
        fun toSscdOrUnknown(value: String): SSCD {
            return try {
                // Uppercasing lets "tsl" match TSL, and any name that matches no constant becomes
                // UNKNOWN.
                valueOf(value.uppercase())
            } catch (ex: IllegalArgumentException) {
                UNKNOWN
            }
        }
    }
}
