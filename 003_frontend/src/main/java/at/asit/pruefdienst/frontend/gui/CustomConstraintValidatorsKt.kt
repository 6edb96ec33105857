/*
 * Helpers for constraint validators: they check uploaded file names and pass extra parameters into
 * Hibernate Validator messages. A name passes in three cases: it is null, it is blank after its
 * accents are removed, or it is 1 to 250 characters long with no angle brackets, colon, double
 * quote, slash, backslash, pipe, question mark, asterisk or control character from U+0000 to
 * U+001F.
 */
@file:JvmName("CustomConstraintValidatorsKt")

package at.asit.pruefdienst.frontend.gui

import jakarta.validation.ConstraintValidatorContext
import org.hibernate.validator.constraintvalidation.HibernateConstraintValidatorContext
import org.springframework.web.multipart.MultipartFile
import java.text.Normalizer

internal fun MultipartFile.isNotEmpty(): Boolean = !this.isEmpty()

/**
 * unwrap works only when the validation context is Hibernate's; other providers raise a
 * ValidationException here.
 */
internal fun addMessageParameter(context: ConstraintValidatorContext, parameterName: String, message: Any?) {
    context.unwrap(HibernateConstraintValidatorContext::class.java).addMessageParameter(
        parameterName, message
    )
}

// Combining marks left over after NFD decomposition
private val REGEX_UNACCENT = "\\p{InCombiningDiacriticalMarks}+".toRegex()

/**
 * For example, "Résumé" decomposes under NFD into e plus a combining acute, and the regex strips
 * the mark, giving "Resume".
 */
private fun unaccent(str: CharSequence) =
    REGEX_UNACCENT.replace(Normalizer.normalize(str, Normalizer.Form.NFD), "")

fun MultipartFile.isNonBlankFilenameValid(): Boolean {
    originalFilename?.let {
        return it.isNonBlankFilenameValid()
    }
    // A file without an original name is treated as valid.
    return true
}

fun String?.isNonBlankFilenameValid(): Boolean {
    this?.let {
        val withoutAccent = unaccent(this)
        // matches must cover the whole string, so "a/b" fails on the slash and a 251-character
        // name fails on length.
        return withoutAccent.isBlank() || invalidFileNameRegex.matches(withoutAccent)
    }
    return true
}

private val invalidFileNameRegex = """[^<>:"/\\|?*\u0000-\u001F]{1,250}""".toRegex()
