/*
 * Converts a hex string to bytes two characters at a time, and converts bytes to a UTF-8 string.
 */
package com.heytap.common.util

import java.nio.charset.Charset

fun hexToBytes(src: String): ByteArray? {
    if (src.length < 1) {
        return null
    }
    val bytes = ByteArray(src.length / 2)
    val count = src.length / 2
    var i = 0
    // An odd trailing character is ignored, so "abc" gives one byte, and a non-hex character
    // throws NumberFormatException from toInt; for example, "1f" gives 1*16+15 = 31.
    while (i < count) {
        val highDigit = src.substring(2 * i, 2 * i + 1)
        val high = highDigit.toInt(16)
        val lowDigit = src.substring(2 * i + 1, 2 * i + 2)
        val low = lowDigit.toInt(16)

        bytes[i] = (high * 16 + low).toByte()
        i++
    }
    return bytes
}

fun bytesToUtf8(by: ByteArray): String {
    val charset = Charset.forName("utf-8")
    return String(by, charset)
}
