/*
 * Encodes bytes as standard Base64 on one line, NO_WRAP leaving out the newlines.
 */
package com.oplus.nearx.track.internal.ext

import android.util.Base64

fun encodeToBase64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
