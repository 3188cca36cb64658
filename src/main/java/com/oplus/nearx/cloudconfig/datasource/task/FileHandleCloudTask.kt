/*
 * Unpacks a file package. The package's first payload entry is written to the path built for
 * source type 2 from the config's id and version, and unpack reports that path.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.stat.TaskStat
import java.io.File

/**
 * Places the file of a type 2 package in the config files.
 */
internal class FileHandleCloudTask(
    private val dirConfig: DirConfig,
    private val result: SourceDownRet,
    private val taskStat: TaskStat?
) {
    fun process(): Boolean = ConfigPackage.unpack(result, taskStat) { data, source ->
        File(dirConfig.buildFilePath(data.configId, data.configVersion, 2)).also { ConfigPackage.extractFile(source, it) }
    }
}
