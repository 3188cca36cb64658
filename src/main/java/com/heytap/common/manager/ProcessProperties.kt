/*
 * Works out the name of the current process by reading its /proc cmdline entry. It turns the part
 * after the first colon into a flag that is appended to a preference name, so each process gets
 * its own name. processName is read lazily once and logged. prefName is also lazy and calls
 * getProcessFlag, which recomputes the flag from processName on each call.
 */
package com.heytap.common.manager

import android.content.Context
import android.os.Process
import android.text.TextUtils
import com.heytap.common.Logger
import com.heytap.common.util.orDefault
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

/**
* @description进程级别属性Manager类
*/
class ProcessProperties(val context:Context,val logger: Logger?,appIdSuffix:String) {

    private val logTag = "properties"
    private val prefBase ="pref_net_okhttp_v2"
    val prefName: String by lazy {
        // For example, process "com.app:push" with suffix "_x" gives "pref_net_okhttp_v2_x_push",
        // while the main process "com.app" has no flag and gives "pref_net_okhttp_v2_x".
        if (null != getProcessFlag()) "$prefBase${appIdSuffix}_${getProcessFlag()}" else "$prefBase$appIdSuffix"
    }

    val processName: String? by lazy {
        readProcessName(context).also {
            logger?.log(logTag,"buildProperties process($it)")
        }
    }

    fun getProcessFlag(): String? {
        // A colon at index 0, or no colon at all, yields null; later colons become underscores, so
        // "com.app:a:b" gives "a_b".
        return processName?.indexOf(":").orDefault().let {
            if (it > 0) {
                processName!!.substring(it + 1)
                    .replace(":".toRegex(), "_")
                    .apply {
                        logger?.log(logTag,"buildProperties processFlag ($this)")
                    }
            } else null
        }
    }

    private fun readProcessName(context: Context): String? {
        val pid = Process.myPid()
        var processName: String? = null
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                // This trim removes NUL separators left from the cmdline entry along with
                // whitespace, since they compare below ' '.
                processName = processName!!.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        // Any read failure is printed and ends in null, which leaves processName and the flag
        // null.
        return null
    }
}
