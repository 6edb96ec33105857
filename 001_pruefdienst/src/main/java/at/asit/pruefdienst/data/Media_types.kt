package at.asit.pruefdienst.data

import org.springframework.http.MediaType

/**
 * x509 certificate content type
 */
val MEDIA_TYPE_X509_CERT: MediaType = MediaType("application", "x-x509-ca-cert")
/**
 * Zip archive content type
 */
val MEDIA_TYPE_ZIP: MediaType = MediaType("application", "zip")
/**
 * ASiC-S container content type
 */
val MEDIA_TYPE_ASIC: MediaType = MediaType("application", "vnd.etsi.asic-s+zip")
