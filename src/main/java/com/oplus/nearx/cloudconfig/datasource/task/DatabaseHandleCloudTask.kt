/*
 * Unpacks a database package. The package's first payload entry is written to the path built for
 * source type 1 from the config's id and version, and unpack reports that path.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.stat.TaskStat
import java.io.File

/**
 * Places the database of a type 1 package among the app's databases.
 */
internal class DatabaseHandleCloudTask(
    private val dirConfig: DirConfig,
    private val result: SourceDownRet,
    private val taskStat: TaskStat?
) {
    fun process(): Boolean = ConfigPackage.unpack(result, taskStat) { data, source ->
        File(dirConfig.buildFilePath(data.configId, data.configVersion, 1)).also { ConfigPackage.extractFile(source, it) }
    }
}
