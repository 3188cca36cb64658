/*
 * Serves a file config's current file and hands it to one listener. The listener also hears of the
 * file on every update of this config whose file exists; updates for other config ids are ignored.
 * queryFiles ignores its params and gives the file at the trace's path, or nothing when the path
 * is empty or the file is missing.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.api.EntityProvider
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import com.oplus.nearx.cloudconfig.bean.isLoaded
import java.io.File

/**
 * Serves the file of a file config and tells its listener when the file changes.
 */
class EntityFileProvider<T>(private val trace: ConfigTrace) : EntityProvider<T> {
    private var fileListener: ((configCode: String, file: File) -> Unit)? = null

    override fun onConfigUpdated(configId: String, configVersion: Int, configPath: String) {
        val file = File(configPath)
        if (configId == trace.configId && file.exists()) fileListener?.invoke(configId, file)
    }

    /** A config that is loaded already is told at once. */
    fun setFileListener(fileListener: (configCode: String, file: File) -> Unit) {
        this.fileListener = fileListener
        if (isLoaded(trace.state)) queryFiles(null).firstOrNull()?.let { fileListener(trace.configId, it) }
    }

    @Suppress("UNCHECKED_CAST")
    override fun query(queryParams: EntityQueryParams): List<T> = queryFiles(queryParams) as List<T>

    fun queryFiles(queryParams: EntityQueryParams?): List<File> {
        val file = File(trace.configPath)
        return if (trace.configPath.isNotEmpty() && file.exists()) listOf(file) else emptyList()
    }
}
