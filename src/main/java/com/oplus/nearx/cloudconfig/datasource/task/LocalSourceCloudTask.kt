/*
 * Turns a bundled package stream into a SourceDownRet. It reads the bytes once, parses the header
 * from them, and writes them to the source-type 0 path only when the bundled version is newer than
 * the one stored.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream

/**
 * Reads a package that ships with the app. It is copied only when no same or newer version of
 * its config is stored; then the result carries no package file.
 */
internal class LocalSourceCloudTask(
    private val dirConfig: DirConfig,
    private val input: InputStream,
    private val signatureKey: String,
    private val traceOf: (String) -> ConfigTrace
) {
    fun process(): SourceDownRet {
        // Reads the whole stream and closes it, so the same bytes serve both the header parse and
        // the write.
        val bytes = input.use { it.readBytes() }
        val data = ConfigPackage.header(ByteArrayInputStream(bytes)) ?: return SourceDownRet(false, null, null)
        // For example, when readInt gives 5, a bundled version of 5 or lower succeeds without a
        // file, while version 6 is written out.
        if (dirConfig.readInt(data.configId) >= data.configVersion) return SourceDownRet(true, data, null)
        val file = File(dirConfig.buildFilePath(data.configId, data.configVersion, 0))
        file.writeBytes(bytes)
        return SourceDownRet(true, data, file)
    }
}
