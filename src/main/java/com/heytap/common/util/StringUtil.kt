/*
 * Parses dotted IPv4 text into four bytes, and checks strings against the IPv4 and IPv6 patterns
 * from IpPattern.
 */
package com.heytap.common.util

import com.heytap.common.util.IpPattern

fun parseIpv4Bytes(src: String): ByteArray? {
    val bytes = ByteArray(4)
    val limit = src.length
    // The 15-character cap also bounds each digit run, so octet cannot overflow a Long.
    if (limit == 0 || limit > 15) {
        return null
    }
    var octet = 0L
    var octetCount = 0
    for (i in 0 until limit) {
        val c = src[i]
        if (c == '.') {
            // Every part before the last must fit in one byte; a fourth dot or an empty part (as in
            // "1..2") is rejected.
            if (octet < 0 || octet > 255) return null
            if (octetCount == 3 || i == 0 || src[i - 1] == '.') return null
            bytes[octetCount++] = (octet and 0xffL).toByte()
            octet = 0
        } else {
            val digit = Character.digit(c, 10)
            // Signs and other non-digits reject the input.
            if (digit < 0) return null
            octet = (octet * 10) + digit
        }
    }
    // A trailing dot is rejected, and the last part must fit the bytes still left: with three dots
    // it must be below 256, and with no dots below 2^32.
    if (src[limit - 1] == '.' || (octet < 0 || octet >= 1L shl (4 - octetCount) * 8)) {
        return null
    }
    when (octetCount) {
        0 -> {
            bytes[0] = ((octet shr 24) and 0xffL).toByte()
            bytes[1] = (octet shr 16 and 0xffL).toByte()
            bytes[2] = (octet shr 8 and 0xffL).toByte()
            bytes[3] = (octet and 0xffL).toByte()
        }
        1 -> {
            bytes[1] = (octet shr 16 and 0xffL).toByte()
            bytes[2] = (octet shr 8 and 0xffL).toByte()
            bytes[3] = (octet and 0xffL).toByte()
        }
        2 -> {
            bytes[2] = (octet shr 8 and 0xffL).toByte()
            bytes[3] = (octet and 0xffL).toByte()
        }
        3 -> {
            bytes[3] = (octet and 0xffL).toByte()
        }
    }
    return bytes
}


fun String?.isIpv4(): Boolean {
    if (this == null) return false
    val matcher = IpPattern.ipv4Pattern.matcher(replace("\\s".toRegex(), ""))
    return matcher.matches()
}

fun String?.isIpv6(): Boolean {
    if (this == null) return false
    val matcher = IpPattern.ipv6Pattern.matcher(this)
    return matcher.matches()
}

fun String?.isIpAddress(): Boolean {
    // Null yields false from both checks.
    return this.isIpv4() || this.isIpv6()
}
