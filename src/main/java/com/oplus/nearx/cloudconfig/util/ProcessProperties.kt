/*
 * Finds the current process name from the platform call on Android P and later, else from
 * /proc/self/cmdline.
 */
package com.oplus.nearx.cloudconfig.util

import android.app.Application
import android.content.Context
import android.os.Build
import java.io.File

object ProcessProperties {
    /**
     * The name of the current process, or null when it can't be read.
     */
    fun getProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()?.takeIf { it.isNotBlank() }?.let { return it }
        }
        return try {
            // trim drops trailing NUL padding and every other character up to space; an unreadable
            // file gives null.
            File("/proc/self/cmdline").readText().trim { it <= ' ' }.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            null
        }
    }
}
