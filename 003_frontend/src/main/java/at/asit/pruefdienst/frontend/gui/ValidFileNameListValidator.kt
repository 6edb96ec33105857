/*
 * Checks every file in the list with isNonBlankFilenameValid. An empty list passes, because all
 * returns true when there are no elements.
 */
package at.asit.pruefdienst.frontend.gui

import jakarta.validation.ConstraintValidator
import jakarta.validation.ConstraintValidatorContext
import org.springframework.web.multipart.MultipartFile

class ValidFileNameListValidator: ConstraintValidator<ValidFileName, List<MultipartFile>> {
    override fun isValid(value: List<MultipartFile>, context: ConstraintValidatorContext?): Boolean {
        return value.all {
            it.isNonBlankFilenameValid()
        }
    }
}
