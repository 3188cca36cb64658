package com.heytap.httpdns.command

import android.net.Uri

/**
 * 命令处理
 * @param gslbHandler 命令处理器
 * @param key 正在执行的命令的键
 * @param value 正在执行的命令的值
 * @param uri 命令对应的 uri
 * @param commands 命令内容
 */
internal class HandleCommandTask( val gslbHandler: GslbHandler, val key: String, val value: String, val uri: Uri,
                             val commands: List<String>
) : Runnable {
        override fun run() {
            // putIfAbsent returns null only when the key is absent, so only one runnable per key
            // handles commands at a time. A runnable that finds the key already present skips its
            // commands instead of queueing them.
            if (gslbHandler.inFlight.putIfAbsent(key, value).isNullOrEmpty()) {
                gslbHandler.handleCommandLocked(uri, commands)
                // 执行完成之后，删除正在执行的命令
                gslbHandler.inFlight.remove(key)
            }
        }
    }
