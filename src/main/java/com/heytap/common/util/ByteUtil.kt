package com.heytap.common.util

import java.nio.charset.Charset

fun hexToBytes(src: String): ByteArray? {
    if (src.length < 1) {
        return null
    }
    // Each pair of hex digits gives one byte, e.g. "7f0" gives [0x7f]; an odd trailing digit is
    // ignored, and non-hex characters throw.
    val encrypted = ByteArray(src.length / 2)
    val num = src.length / 2
    var i = 0
    while (i < num) {
        val veg1 = src.substring(2 * i, 2 * i + 1)
        val veg2 = veg1.toInt(16)
        val veg3 = src.substring(2 * i + 1, 2 * i + 2)
        val veg4 = veg3.toInt(16)

        var value = (veg2 * 16 + veg4)
        encrypted[i] = value.toByte()
        i++
    }
    return encrypted
}

fun bytesToUtf8(by: ByteArray): String {
    val charset = Charset.forName("utf-8")
    return String(by, charset)
}
