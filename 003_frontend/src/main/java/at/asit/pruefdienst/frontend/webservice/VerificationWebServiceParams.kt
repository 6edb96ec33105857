package at.asit.pruefdienst.frontend.webservice

import org.springframework.util.unit.DataSize

/**
 * Settings of the verification web service.
 */
data class VerificationWebServiceParams(
    val isPdfReportEnabled: Boolean,
    val defaultLanguage: String,
    val supportedLanguages: List<String>,
    val maxFileSize: DataSize,
)
