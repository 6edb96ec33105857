/*
 * Enumerates document modification levels: visual, object, none or unknown.
 */
package at.asit.pruefdienst.verification

enum class DocumentModificationLevel {
    VISUAL, OBJECT, NONE, UNKNOWN
}
