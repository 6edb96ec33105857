/*
 * Holds one shared set of German and English resource bundles and translates through them, either
 * by expanding #{key} placeholders inside text or by resolving a single key.
 */
package at.asit.pruefdienst.i18n

import java.util.Locale
import java.util.ResourceBundle

import org.apache.commons.text.StringSubstitutor
import org.apache.commons.text.lookup.StringLookup
import org.apache.log4j.Logger

class I18n private constructor() {
    // TODO: Currently locales are hardcoded, find a better solution
    private val resourceBundleMap: Map<String, ResourceBundle> =
        listOf(Locale.GERMAN.language, Locale.ENGLISH.language)
                .associateWith { ResourceBundle.getBundle("languages/applicationResources", Locale(it)) }

    companion object {
        val instance = I18n()
        private val log = Logger.getLogger(I18n::class.java)
    }

    fun translate(text: String?, locale: Locale): String =
        StringSubstitutor(
            StringLookup {
                // Bundles are picked by language alone, so any German locale uses the German
                // bundle, and other languages expand to an empty string.
                return@StringLookup resourceBundleMap[locale.language]?.getString(it) ?: ""
            },
            "#{", "}", '#'
        ).replace(text)

    fun translateWithoutSubstitution(locale: Locale, key: String): String {
        return try {
            resourceBundleMap[locale.language]!!.getString(key)
        }
        catch (e: Exception) {
            // Any failure, including an unsupported language caught by the non-null assertion,
            // returns the key itself.
            log.error("Could not translate key", e);
            key
        }
    }
}
