package com.heytap.common.util

fun String?.orDefault(default: String = ""): String = this ?: default

fun Int?.orDefault(default: Int = 0): Int = this ?: default

fun Int?.orZero(): Int = this ?: 0

fun String?.defaultValue(): String = this ?: ""

fun String?.defaultString(): String = this ?: ""

fun Int?.defaultInt(): Int = this ?: 0

fun Long?.defaultLong(): Long = this ?: 0L
