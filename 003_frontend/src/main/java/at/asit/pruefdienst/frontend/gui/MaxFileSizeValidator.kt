/*
 * Checks the MaxFileSize constraint on a single upload by comparing its byte size with the
 * injected DataSize limit, and logs both values at debug level.
 */
package at.asit.pruefdienst.frontend.gui

import at.asit.pruefdienst.frontend.util.toHumanReadableFileSize
import jakarta.validation.ConstraintValidator
import jakarta.validation.ConstraintValidatorContext
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component
import org.springframework.util.unit.DataSize
import org.springframework.web.multipart.MultipartFile

@Component
class MaxFileSizeValidator(
    @Autowired
    private val maxFileSize: DataSize
) : ConstraintValidator<MaxFileSize, MultipartFile?> {

    companion object {
        private val log = LoggerFactory.getLogger(MaxFileSizeValidator::class.java)
    }

    override fun isValid(value: MultipartFile?, context: ConstraintValidatorContext): Boolean {
        addMessageParameter(
            context = context,
            parameterName = "maxFileSize",
            message = maxFileSize.toBytes().toHumanReadableFileSize()
        )

        log.debug("Input file-size current:{}   max:{}", value?.size, maxFileSize.toBytes())

        // A missing file counts as size 0 and so passes. The limit is inclusive: with a 1000-byte
        // limit, a 1000-byte file passes and a 1001-byte file fails.
        return (value?.size ?: 0L) <= maxFileSize.toBytes()
    }
}
