/*
 * Formats a byte count with units, rounding down: 1536 becomes "1 KB".
 */
@file:JvmName("LongToHumanReadableFileSizeKt")

package at.asit.pruefdienst.frontend.util

import org.apache.commons.io.FileUtils

fun Long.toHumanReadableFileSize(): String =
    FileUtils.byteCountToDisplaySize(this)
