/*
 * Checks strings against the IPv4 and IPv6 patterns from IpPattern, and parses a dotted IPv4
 * string into four bytes. The parser accepts one to four dot-separated decimal parts, and the last
 * part fills all remaining bytes.
 */
package com.oplus.nearx.track.internal.utils

import com.heytap.common.util.IpPattern

/**
 * 验证输入的IP是否合法
 * @param inet 待校验的ip地址
 * @return true:合法 false:不合法
 */
internal fun isValidIpv6(inet: String?): Boolean {
    if (inet == null) return false
    // Whitespace anywhere in the input is removed before matching; the IPv4 check below matches
    // the string exactly as given.
    return IpPattern.ipv6Pattern.matcher(inet.replace("\\s".toRegex(), "")).matches()
}

/**
 * 验证输入的IPv4地址是否合法
 * @param inet 待校验的ip地址
 * @return true:合法 false:不合法
 */
internal fun isValidIpv4(inet: String?): Boolean {
    if (inet == null) return false
    return IpPattern.ipv4Pattern.matcher(inet).matches()
}

/**
 * 把string类型的ip地址转换成byte数组形式
 *
 */
fun parseIpv4Bytes(src: String): ByteArray? {
    val dst = ByteArray(4)
    var off = 0
    // cur is a Long, and input is capped at 15 characters, so an undotted run of digits cannot
    // overflow it before the range check.
    var cur = 0L
    val length = src.length
    if (length == 0 || length > 15) {
        return null
    }
    for (i in 0 until length) {
        val d = src[i]
        if (d == '.') {
            // A dot is refused when the part before it exceeds 255, when three dots were already
            // seen, or when that part is empty (leading dot or two dots in a row).
            if (cur < 0 || cur > 255 || off == 3 || i == 0 || src[i - 1] == '.') return null
            dst[off++] = (cur and 0xff).toByte()
            cur = 0
        } else {
            val digit = Character.digit(d, 10)
            if (digit < 0) return null
            cur = cur * 10 + digit
        }
    }
    val out = cur
    // The last part must fit the bytes left: with off dots seen it may use 4 - off bytes, e.g.
    // "10.1" has off 1, so 1 must be below 2^24.
    if (src[length - 1] == '.' || out < 0 || out >= 1L shl 8 * (4 - off)) return null

    // The final value is written big-endian into the bytes not set at dots, e.g. "10.1" yields 10,
    // 0, 0, 1.
    when (off) {
        0 -> {
            dst[0] = (out shr 24 and 0xff).toByte()
            dst[1] = (out shr 16 and 0xff).toByte()
            dst[2] = (out shr 8 and 0xff).toByte()
            dst[3] = (out shr 0 and 0xff).toByte()
        }
        1 -> {
            dst[1] = (out shr 16 and 0xff).toByte()
            dst[2] = (out shr 8 and 0xff).toByte()
            dst[3] = (out shr 0 and 0xff).toByte()
        }
        2 -> {
            dst[2] = (out shr 8 and 0xff).toByte()
            dst[3] = (out shr 0 and 0xff).toByte()
        }
        3 -> {
            dst[3] = (out shr 0 and 0xff).toByte()
        }
    }
    return dst
}
