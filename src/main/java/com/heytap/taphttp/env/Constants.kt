/*
 * Exposes a byte array from the companion as a plain static field for Java callers.
 */
package com.heytap.taphttp.env

class Constants {
    companion object {
        @JvmField
        val appKey = byteArrayOf(0, 0, 0, 0)
    }
}
