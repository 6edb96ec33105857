/*
 * Declares a Bean Validation constraint for fields holding uploads. It is checked by one validator
 * for a single MultipartFile and another for a list, and its message may use the maxFileSize
 * parameter that those validators register.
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
@Constraint(
    validatedBy = [MaxFileSizeValidator::class, MaxFileSizeListValidator::class]
)
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class MaxFileSize(
    val message: String = "file size exceeds size limit",

    val groups: Array<KClass<*>> = [],

    val payload: Array<KClass<out Payload>> = []
)
