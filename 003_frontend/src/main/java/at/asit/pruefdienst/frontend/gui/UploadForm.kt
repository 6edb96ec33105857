/*
 * Binds the upload page's multipart fields, with per-field size, file-name and count constraints
 * plus a class-level consistency check, and converts the bound files into verification input.
 */
package at.asit.pruefdienst.frontend.gui

import at.asit.pruefdienst.frontend.VerificationInput
import jakarta.validation.constraints.Size
import org.springframework.web.multipart.MultipartFile
import java.util.LinkedList

@UploadFormConsistent(message = "{uploadform.inconsistent-error}")
data class UploadForm(

    @field:MaxFileSize(message = "{uploadform.document.max-file-size-error}")
    @field:ValidFileName(message = "{uploadform.valid-file-name-error}")
    @field:Size(max = 10, message = "{uploadform.document.max-amount-error}")
    var documents: List<MultipartFile> = LinkedList(),

    var detachedSig: Boolean = false,

    @field:MaxFileSize(message = "{uploadform.detached-signature.max-file-size-error}")
    @field:ValidFileName(message = "{uploadform.valid-file-name-error}")
    var detachedSignature: MultipartFile? = null

) {

    /**
     * When detachedSig is set, the signature file is the main input and all documents' bytes go as
     * the third argument. Otherwise only the first document is used and any further ones are
     * ignored. A missing signature or an empty document list makes !! or documents[0] throw.
     */
    fun toVerificationInputData(): VerificationInput {
        return if (detachedSig) {
            VerificationInput(detachedSignature!!.bytes, detachedSignature!!.originalFilename,
                (documents.map { it.bytes }))
        } else {
            VerificationInput(documents[0].bytes, documents[0].originalFilename)
        }
    }
}
