/*
 * Session attribute keys; each constant's name serves as the attribute name.
 */
package at.asit.pruefdienst.frontend.session

enum class SessionItem {
    VRECORD,
    DOCUMENT_FILENAME,
    DOCUMENT_MIMETYPE,
}
