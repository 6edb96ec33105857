package at.asit.pruefdienst.verification

import java.math.BigInteger

import kotlin.text.chunked

fun BigInteger.toChunkedHexString(): String {
    // The sign is removed before chunking so it stays outside the pairs. The digits are padded to
    // an even number before chunking, so 4095 becomes "0f:ff".
    return if (this < BigInteger.ZERO) {
        "-" + this.abs().toChunkedHexString()
    } else {
        this.toString(16).let { if (it.length % 2 == 1) "0$it" else it }.chunked(2).joinToString(":")
    }
}

fun String.toChunkedHexString(): String? {
    return try {
        BigInteger(this).toChunkedHexString()
    } catch (ex: NumberFormatException) {
        null
    }
}
