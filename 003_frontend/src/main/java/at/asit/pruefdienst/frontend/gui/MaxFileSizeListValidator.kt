/*
 * Checks the MaxFileSize constraint on a list of uploads against the injected DataSize limit.
 */
package at.asit.pruefdienst.frontend.gui

import at.asit.pruefdienst.frontend.util.toHumanReadableFileSize
import jakarta.validation.ConstraintValidator
import jakarta.validation.ConstraintValidatorContext
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component
import org.springframework.util.unit.DataSize
import org.springframework.web.multipart.MultipartFile

@Component
class MaxFileSizeListValidator(
    @Autowired
    private val maxFileSize: DataSize
) : ConstraintValidator<MaxFileSize, List<MultipartFile>?> {

    override fun isValid(value: List<MultipartFile>?, context: ConstraintValidatorContext): Boolean {
        // Registers the human-readable limit under maxFileSize before the check, so it is set on
        // every call.
        addMessageParameter(
            context = context,
            parameterName = "maxFileSize",
            message = maxFileSize.toBytes().toHumanReadableFileSize()
        )
        // A null list passes, and so does an empty one, because all() is true on no elements. With
        // a 1000-byte limit, files of 1000 and 400 bytes pass, but one of 1001 fails the whole
        // list.
        return value == null || value.all { file -> file.size <= maxFileSize.toBytes() }
    }
}
