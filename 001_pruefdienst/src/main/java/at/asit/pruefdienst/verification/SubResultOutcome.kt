/*
 * Check outcomes paired with class-name suffixes. fromBoolean yields only SUCCESS or FAILURE,
 * never WARNING or UNKNOWN.
 */
package at.asit.pruefdienst.verification

enum class SubResultOutcome(val bsClassName: String) {
    SUCCESS("success"),

    WARNING("warning"),

    FAILURE("danger"),

    UNKNOWN("muted");

    companion object {
        fun fromBoolean(value: Boolean): SubResultOutcome {
            return if (value) SUCCESS else FAILURE
        }
    }
}
