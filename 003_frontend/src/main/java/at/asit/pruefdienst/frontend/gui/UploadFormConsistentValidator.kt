/*
 * Accepts an upload form in only two shapes: detached mode with a non-empty signature and
 * non-empty documents, or single-document mode without a usable signature file.
 */
package at.asit.pruefdienst.frontend.gui

import jakarta.validation.ConstraintValidator
import jakarta.validation.ConstraintValidatorContext

class UploadFormConsistentValidator: ConstraintValidator<UploadFormConsistent, UploadForm> {
    override fun isValid(form: UploadForm, context: ConstraintValidatorContext?): Boolean {
        // Detached mode needs at least one document, and one empty document among several fails
        // the all check.
        if (form.detachedSig && form.detachedSignature?.isNotEmpty() == true && form.documents.isNotEmpty() && form.documents.all { it.isNotEmpty() }) {
            return true
        }
        // A null signature counts as absent, because isEmpty != false holds for null as well as
        // for an empty file.
        if (!form.detachedSig && form.documents.size == 1 && form.documents[0].isNotEmpty() && form.detachedSignature?.isEmpty != false) {
            return true
        }
        return false
    }
}
