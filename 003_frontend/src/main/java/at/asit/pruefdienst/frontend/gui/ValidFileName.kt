/*
 * Declares a field constraint on uploaded file names. The provider picks the validator by the
 * field's type: ValidFileNameValidator for a single MultipartFile, ValidFileNameListValidator for
 * a list of them.
 */
package at.asit.pruefdienst.frontend.gui

import jakarta.validation.Constraint
import jakarta.validation.Payload
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import kotlin.annotation.Target
import kotlin.reflect.KClass

@MustBeDocumented
@Constraint(validatedBy = [ValidFileNameValidator::class, ValidFileNameListValidator::class])
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ValidFileName(
        val message: String = "file name is invalid",
        val groups: Array<KClass<*>> = [],
        val payload: Array<KClass<out Payload>> = []
)
