/*
 * Unpacks a plugin package. Every payload entry goes into the directory built for source type 3
 * from the config's id and version, and unpack reports that directory.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.stat.TaskStat
import java.io.File

/**
 * Unpacks a type 3 package into its plugin directory.
 */
internal class PluginFileHandlerCloudTask(
    private val dirConfig: DirConfig,
    private val result: SourceDownRet,
    private val taskStat: TaskStat?
) {
    fun process(): Boolean = ConfigPackage.unpack(result, taskStat) { data, source ->
        File(dirConfig.buildFilePath(data.configId, data.configVersion, 3)).also { ConfigPackage.extractAll(source, it) }
    }
}
