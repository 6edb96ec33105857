package at.asit.pruefdienst.config

/**
 * The source of data for signed-data-objects
 */
enum class SignedDataSource {
    /**
     * Ordinals follow declaration order, so inserting constants shifts later ordinals.
     */
    OFF, MOA, PDFAS
}
