/*
 * Upper-cases a region code with the default locale and returns the HTTP DNS host for IN, or an
 * empty string otherwise.
 */
@file:JvmName("EnvKt")

package com.heytap.taphttp.env

import java.util.Locale

fun hostForRegion(region: String): String {
    val regionUpperCase = region.toUpperCase(Locale.getDefault())
    return when (regionUpperCase) {
        "IN" -> HttpDnsHost.host
        else -> ""
    }
}

fun  hostList() =
    listOf(HttpDnsHost.host)
