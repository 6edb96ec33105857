/*
 * Declares a class-level Bean Validation constraint whose check is done by
 * UploadFormConsistentValidator against the whole upload form.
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

/**
 * Runtime retention lets the validation provider find the constraint by reflection; message,
 * groups and payload are the attributes every constraint must declare.
 */
@MustBeDocumented
@Constraint(validatedBy = [UploadFormConsistentValidator::class])
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class UploadFormConsistent(
        val message: String = "is inconsistent",
        val groups: Array<KClass<*>> = [],
        val payload: Array<KClass<out Payload>> = []
)
