/*
 * Checks a single optional uploaded file with isNonBlankFilenameValid.
 */
package at.asit.pruefdienst.frontend.gui

import jakarta.validation.ConstraintValidator
import jakarta.validation.ConstraintValidatorContext
import org.springframework.web.multipart.MultipartFile

class ValidFileNameValidator: ConstraintValidator<ValidFileName, MultipartFile?> {

    override fun isValid(value: MultipartFile?, context: ConstraintValidatorContext?): Boolean {
        if (value != null) {
            return value.isNonBlankFilenameValid()
        }
        // A null file is accepted, so this constraint alone never makes the field required.
        return true
    }

}
