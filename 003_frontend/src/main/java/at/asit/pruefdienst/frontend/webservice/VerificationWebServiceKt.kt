/*
 * Helpers that give a default request version of 1 and turn language strings into Locales.
 */
@file:JvmName("VerificationWebServiceKt")

package at.asit.pruefdienst.frontend.webservice

import at.asit.pruefdienst.webservicebinding.VerifyDocumentRequest

import java.util.Locale

import org.apache.commons.lang.LocaleUtils

private const val DEFAULT_VERSION = 1

val VerifyDocumentRequest.versionOrDefault: Int
    get() = version ?: DEFAULT_VERSION

val String.locale: Locale
    get() = LocaleUtils.toLocale(this)
