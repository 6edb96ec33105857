/*
 * Bundles one verification request; a null file name stays null, a blank one such as "  " becomes
 * "document", and any other is kept.
 */
package at.asit.pruefdienst.frontend

class VerificationInput(
    val documentWithSignatureBytes: ByteArray,
    private val documentFileName: String?,
    val documentsWithoutSignature: List<ByteArray>? = null
) {
    val nonBlankDocumentFileName: String?
        get() = documentFileName?.let {
            if (it.isBlank()) "document" else it
        }
}
