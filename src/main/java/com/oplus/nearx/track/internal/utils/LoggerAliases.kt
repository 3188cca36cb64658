/*
 * Every property and function here returns the one shared Logger from getLogger, so none of them
 * creates a logger.
 */
package com.oplus.nearx.track.internal.utils

/** The same logger under the names the SDK's files use. */
val logger: Logger get() = getLogger()

fun logger(): Logger = getLogger()

val trackLogger: Logger get() = getLogger()

fun trackLogger(): Logger = getLogger()

val logContext: Logger get() = getLogger()

fun stackTraceOf(t: Throwable): String = getStackTraceString(t)
