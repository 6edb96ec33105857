/*
 * Enumerates official signature check outcomes, including the not-mapped and not-trusted cases.
 */
package at.asit.pruefdienst.verification

enum class OfficialSignatureStatus {
    UNKNOWN, CONFIRMED, NOT_CONFIRMED, NOT_TRUSTED, NOT_MAPPED, NOT_MAPPED_AND_NOT_TRUSTED
}
