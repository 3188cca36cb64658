/*
 * Offers a close that tolerates null and swallows IOException, also callable from Java, and a
 * Drawable-to-Bitmap conversion.
 */
package com.oplus.feed.base.ktx

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap as toBitmapCompat
import java.io.Closeable
import java.io.IOException

/**
 * Closes the receiver, ignoring a null receiver and any IOException from close.
 */
fun Closeable?.closeQuietly() {
    try {
        this?.close()
    } catch (ignored: IOException) {
    }
}

/**
 * Without this name, the function and the extension would both compile to a static
 * closeQuietly(Closeable) and clash on the JVM.
 */
@JvmName("closeQuietlyOf")
fun closeQuietly(closeable: Closeable?) = closeable.closeQuietly()

/**
 * Draws the drawable at its intrinsic size; null when it has none.
 */
fun Drawable.toBitmap(): Bitmap? =
    if (intrinsicWidth > 0 && intrinsicHeight > 0) toBitmapCompat() else null
