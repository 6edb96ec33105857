/*
 * Three sub-result display modes; the enum carries no logic.
 */
package at.asit.pruefdienst.verification

enum class SubResultDisplayMode {
    EVERYWHERE,
    OVERVIEW,
    DETAILS;
}
