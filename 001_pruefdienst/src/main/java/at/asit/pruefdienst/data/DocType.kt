package at.asit.pruefdienst.data

import at.asit.pruefdienst.formatdetection.FormatDetector
import at.asit.pruefdienst.formatdetection.FormatDetectorResult

/**
 * A document type with text fields.
 */
data class DocType @JvmOverloads constructor (
    /**
     * The full name of the document type
     */
    val fullName: String? = null,
    /**
     * The short name of the document type
     */
    val shortName: String? = null,
    /**
     * The ID of the document type
     */
    val id: String? = null,
    /**
     * A further detailing specification of the document type
     */
    val details: String? = null,
    /**
     * The version fo the document type
     */
    val version: String? = null
) {
    /**
     * Builds a [DocType] from a [FormatDetectorResult] and further specification.
     */
    constructor(type: FormatDetectorResult, details: String?) : this(type.fullName, type.shortName, type.id, details, type.version)

    /**
     * Builds a [DocType] from a [FormatDetector] without further specification.
     */
    constructor(type: FormatDetector) : this(type.fullName, type.shortName, type.id, null, type.version)
}
