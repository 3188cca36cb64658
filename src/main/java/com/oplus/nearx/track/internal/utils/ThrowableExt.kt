/*
 * Gives any Throwable its printed stack trace as one string.
 */
package com.oplus.nearx.track.internal.utils

fun Throwable.stackTraceOf(): String = getStackTraceString(this)
