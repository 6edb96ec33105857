/*
 * Describes a message entry by its translation key and an optional numeric code.
 */
package at.asit.pruefdienst.verification

interface AnnotationEntry {
    val key: String
    val code: Int?
}
