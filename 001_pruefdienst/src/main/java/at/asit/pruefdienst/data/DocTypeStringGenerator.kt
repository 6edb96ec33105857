package at.asit.pruefdienst.data

import at.asit.pruefdienst.i18n.I18n

import java.util.Locale

/**
 * Internationalizes a document type with all text fields.
 */
class DocTypeStringGenerator(private val i18n: I18n) {
    /**
     * Internationalizes a document type with all text fields.
     * Uses short name in fallback case.
     */
    fun toDocTypeString(docType: DocType, locale: Locale): String =
        arrayOf(
            docType.fullName,
            docType.shortName,
            docType.id,
            ""
        )
            .firstNotNullOfOrNull { it?.takeIf { value -> value.isNotEmpty() } }.orEmpty()
            .let { it + if(docType.details.isNullOrEmpty()) "" else " (" + docType.details + ")" }
            .let { i18n.translate(it, locale)}
            .let { it + if(docType.version.isNullOrEmpty()) "" else " v" + docType.version }
}
