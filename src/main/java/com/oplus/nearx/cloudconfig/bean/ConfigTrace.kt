package com.oplus.nearx.cloudconfig.bean

fun Int.isSuccessCode() = this >= 200
fun Int.isInformationalCode() = this in 101..199

/**
 * True for 1, 11 and 21. Negative values never match, because Kotlin's % keeps the sign.
 */
fun Int.isOneModTen() = this % 10 == 1
