/*
 * Works out the name of the running process and caches it, so callers can tell whether they run in
 * the app's main process and can get a short name for a secondary process. getProcessName tries
 * four sources in a fixed order and stops at the first non-empty answer: the platform Application
 * API, a reflective call, the /proc cmdline file, then the ActivityManager process list. The
 * answer is kept in the volatile cachedProcessName and returned directly on later calls.
 */
package com.oplus.nearx.track.internal.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils
import com.heytap.common.util.orDefault
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import java.io.BufferedReader
import java.io.FileReader

object ProcessUtil {

    /**
     * Empty means the name is not yet resolved. A non-empty value is never recomputed, and callers
     * can also write it directly.
     */
    @Volatile
    var cachedProcessName: String = ""

    /**
     * 当前进程名与包名相同时为主进程
     */
    private val mainProcess: Boolean by lazy { GlobalConfigHelper.context.packageName == getProcessName() }

    /**
     * The comparison runs only once, so a later change to cachedProcessName does not affect this
     * result.
     */
    fun isMainProcess(): Boolean = mainProcess

    /**
     * For "com.app:push:remote", the text after the first colon is kept and the remaining colons
     * become underscores, giving "push_remote". A name with no colon, or one that starts with a
     * colon, is returned whole.
     */
    fun getSanitizedProcessName(): String {
        var processName = getProcessName()
        return try {
            val index = processName.indexOf(":").orDefault()
            if (index > 0) {
                processName = processName.substring(index + 1)
                processName = processName.replace(":".toRegex(), "_")
            }
            processName
        } catch (t: Throwable) {
            processName
        }
    }

    fun getProcessName(): String {
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName
        }
        // A null result is turned into an empty string so that the next source is tried.
        cachedProcessName = getProcessNameByApplication() ?: ""
        if (TextUtils.isEmpty(cachedProcessName)) {
            cachedProcessName = getProcessNameByReflection()
        }
        if (TextUtils.isEmpty(cachedProcessName)) {
            cachedProcessName = getProcessNameFromCmdline()
        }
        if (TextUtils.isEmpty(cachedProcessName)) {
            // This is the last resort. It falls back to the package name, so it gives an empty
            // result only if the package name is empty.
            cachedProcessName = getProcessNameByRunningApps().apply {
                logger.debug("TrackExt", "get ProcessName by runningAppProcesses is $this")
            }
        }
        return cachedProcessName
    }


    fun getProcessNameByRunningApps(): String {
        // The package name is kept when the lookup fails or when no entry matches this pid.
        // runCatching swallows any failure, including iterating a null process list.
        var processName = GlobalConfigHelper.context.packageName
        runCatching {
            val myPid = Process.myPid()
            val mActivityManager = GlobalConfigHelper.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (info in mActivityManager.runningAppProcesses) {
                if (info.pid == myPid) {
                    processName = info.processName
                    break
                }
            }
        }
        return processName
    }

    fun getProcessNameByApplication(): String? {
        // Application.getProcessName exists only from API 28 (P), so older releases get null here.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()?.apply {
                logger.debug("TrackExt", "ProcessName get by Application is $this")
            }
        } else {
            null
        }
    }

    fun getProcessNameByReflection(): String {
        return try {
            // ActivityThread.currentProcessName is static, so it is invoked with a null receiver.
            // Any failure, or a result that is not a String, yields an empty string.
            val clazz = Class.forName(
                "android.app.ActivityThread", false,
                Application::class.java.classLoader
            )
            val method = clazz.getDeclaredMethod(
                "currentProcessName",
                *arrayOfNulls<Class<*>>(0)
            ).apply {
                isAccessible = true
            }
            val invoke = method.invoke(null)
            (invoke as? String) ?: ""
        } catch (e: Throwable) {
            ""
        }.apply {
            // empty means the reflection call gave no process name
            if (isEmpty()) {
                logger.debug("TrackExt", "ProcessName get by Cmd is $this")
            }
        }
    }


    fun getProcessNameFromCmdline(): String {
        var processName = ""
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/" + Process.myPid().toString() + "/" + "cmdline"))
            processName = reader.readLine()
            // trim characters <= ' ' from both ends, such as the trailing NUL
            if (!TextUtils.isEmpty(processName)) {
                var start = 0
                var end = processName.length - 1
                var nonSpaceFound = false
                // Moves start forward past leading characters <= ' ', then moves end back past
                // trailing ones. For "com.app" followed by a NUL, start stays 0, end goes from 7
                // to 6, and the result is "com.app".
                while (start <= end) {
                    val index = if (nonSpaceFound) end else start
                    val isSpace = processName[index] <= ' '
                    if (nonSpaceFound) {
                        if (isSpace) {
                            end--
                        } else {
                            break
                        }
                    } else {
                        nonSpaceFound = !isSpace
                        if (!nonSpaceFound) {
                            start++
                        }
                    }
                }
                // If every character is <= ' ', start ends up past end and the result is empty.
                processName = processName.subSequence(start, end + 1).toString()
            }

        } catch (e: Exception) {
            /* ignore */
        } finally {
            // Closing is attempted even after a read failure, and any error from closing is
            // ignored.
            try {
                reader?.close()
            } catch (e: Exception) {
                /* ignore */
            }
        }

        if (processName.isEmpty()) {
            logger.debug("TrackExt", "ProcessName get by Cmd is $processName")
        }

        return processName
    }

}
