/*
 * Fetches one update item's package. It marks the config as running, downloads with retries,
 * checks the md5, and writes the package to the source-type 0 path, reporting each step to the
 * task stat. The running mark is cleared however the download ends.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import com.heytap.nearx.net.ICloudHttpClient
import com.heytap.nearx.net.IRequest
import com.oplus.nearx.cloudconfig.bean.ConfigData
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.stat.TaskStat
import com.oplus.nearx.cloudconfig.util.md5Hex
import java.io.File
import java.io.IOException

/**
 * Downloads the package of an update item (up to retry attempts) and checks it against the
 * item's md5, taken over the signature key followed by the package.
 */
internal class NetSourceDownCloudTask(
    private val dirConfig: DirConfig,
    private val httpClient: ICloudHttpClient,
    private val taskStat: TaskStat,
    private val item: UpdateConfigItem,
    private val signatureKey: String,
    private val retry: Int
) {
    fun download(): SourceDownRet {
        // Missing fields fall back to an empty code and to 0 for the type and the version.
        val data = ConfigData(item.configCode ?: "", item.configType ?: 0, item.version ?: 0)
        LogicDispatcher.getInstance().begin(data.configId)
        try {
            var bytes: ByteArray? = null
            // At least one attempt is made even when retry is 0 or negative. For example, retry 3
            // allows three attempts, and the loop stops at the first one that yields a body.
            for (attempt in 1..maxOf(1, retry)) {
                bytes = try {
                    // An unsuccessful response gives null, just as an IOException does, and leads
                    // to the next attempt. Other exceptions are not caught here; they end the
                    // download, and the finally below still runs.
                    httpClient.execute(IRequest.Builder().url(item.url ?: "").setTimeout(10000, 10000, -1).build())
                        .takeIf { it.isSuccess }?.body
                } catch (e: IOException) {
                    dirConfig.log("download ${data.configId} attempt $attempt failed: $e")
                    null
                }
                if (bytes != null) break
            }
            if (bytes == null) {
                taskStat.setStateCode(TaskStat.STEP_DOWNLOAD_FAILED)
                return SourceDownRet(false, data, null)
            }
            taskStat.setStateCode(TaskStat.STEP_DOWNLOADED)
            // The md5 is taken over the key's bytes followed by the package, and the item's md5 is
            // lowercased before the comparison.
            if ((signatureKey.toByteArray() + bytes).md5Hex() != item.md5?.lowercase()) {
                taskStat.setStateCode(TaskStat.STEP_VERIFY_FAILED)
                return SourceDownRet(false, data, null)
            }
            taskStat.setStateCode(TaskStat.STEP_VERIFIED)
            // The package reaches disk only after it has passed the check.
            val file = File(dirConfig.buildFilePath(data.configId, data.configVersion, 0))
            file.writeBytes(bytes)
            taskStat.onNewVersion()
            return SourceDownRet(true, data, file)
        } finally {
            // Clears the running mark on every exit, including early returns and exceptions.
            LogicDispatcher.getInstance().end(data.configId)
        }
    }
}
