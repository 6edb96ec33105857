/*
 * Maps format identifier strings to Spring media types, falling back to application/octet-stream
 * when no identifier in the input is recognized.
 */
@file:JvmName("FormatIds2MediaType")

package at.asit.pruefdienst.formatdetection.service

import at.asit.pruefdienst.data.MEDIA_TYPE_ASIC
import at.asit.pruefdienst.data.MEDIA_TYPE_X509_CERT
import at.asit.pruefdienst.data.MEDIA_TYPE_ZIP
import org.springframework.http.MediaType

private val id2MimeType = mapOf(
    "unknown" to MediaType.APPLICATION_OCTET_STREAM,
    "zip" to MEDIA_TYPE_ZIP,
    "pdf" to MediaType.APPLICATION_PDF,
    "x509v3certificate" to MEDIA_TYPE_X509_CERT,
    "xml" to MediaType.APPLICATION_XML,
    "asic" to MEDIA_TYPE_ASIC,
)

/**
 * Unmapped ids are dropped and the last mapped one wins, so ["zip", "asic"] gives ASIC, ["pdf",
 * "unknown"] gives octet-stream, and empty input gives octet-stream.
 */
fun Collection<String>.toMediaType(): MediaType =
    this.mapNotNull { id2MimeType[it] }.lastOrNull() ?: MediaType.APPLICATION_OCTET_STREAM
