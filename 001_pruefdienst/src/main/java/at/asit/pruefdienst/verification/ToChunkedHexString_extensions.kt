package at.asit.pruefdienst.verification

import java.math.BigInteger

import kotlin.text.chunked

fun BigInteger.toChunkedHexString(): String {
    // The sign is removed before chunking so it stays outside the pairs. Chunking starts at the
    // left without padding, so 4095 becomes "ff:f".
    return if (this < BigInteger.ZERO) {
        "-" + this.abs().toString(16).chunked(2).joinToString(":")
    } else {
        this.toString(16).chunked(2).joinToString(":")
    }
}

fun String.toChunkedHexString(): String? {
    return try {
        BigInteger(this).toChunkedHexString()
    } catch (ex: NumberFormatException) {
        null
    }
}
