/*
 * Supplies TapManifest entries for one plugin config, backed by the directory at the trace's
 * configPath. query first checks the trace's errorCode and, for -8, -3, -2 or -1, returns one
 * placeholder manifest with no plugins. Otherwise it decodes the directory's "TapManifest" file
 * and gives each listed plugin the absolute path of a sibling file. pluginDir and the single
 * fileListener are shared state: onConfigUpdated replaces pluginDir and notifies the listener, and
 * setFileListener may notify at once.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.api.EntityProvider
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import com.oplus.nearx.cloudconfig.bean.PluginInfo
import com.oplus.nearx.cloudconfig.bean.TapManifest
import com.oplus.nearx.cloudconfig.bean.isFailed
import com.oplus.nearx.cloudconfig.bean.isLoaded
import java.io.File

class EntityPluginFileProvider(private val configTrace: ConfigTrace) :
    EntityProvider<TapManifest> {
    val configCode = configTrace.configId
    var pluginDir = File(configTrace.configPath)
    /**
     * The directory is read from configTrace.configPath, not from the configPath argument. The
     * listener fires only when the id matches and that directory exists.
     */
    override fun onConfigUpdated(configId: String, configVersion: Int, configPath: String) {
        val fileDir = File(configTrace.configPath)
        if (configTrace.configId == configId && fileDir.exists()) {
            pluginDir = fileDir
            notifyListener()
        }

    }

    private var fileListener: ((configCode: String, pluginDir: File) -> Unit)? = null
    /**
     * Maps the error code to a placeholder: -8 and -1 keep configVersion, -3 gives version -2 and
     * -2 gives version -3. Any other code adds nothing, so query goes on to read files.
     */
    private fun addStateManifest(result: MutableList<TapManifest>) {
        when (configTrace.errorCode) {
            -8 -> {
                result.add(TapManifest(configCode, configTrace.configVersion, emptyList(), null, false, 1))
            }
            -3 -> {
                result.add(TapManifest(configCode, -2, emptyList(), null, false, 1))
            }
            -2 ->
                result.add(TapManifest(configCode, -3, emptyList(), null, false, 2))
            -1 -> {
                result.add(TapManifest(configCode, configTrace.configVersion, emptyList(), null, false, 1))
            }
        }


    }

    /**
     * Does nothing until a listener has been set.
     */
    private fun notifyListener() {
        fileListener?.invoke(configCode, pluginDir)
    }

    fun setFileListener(fileListener: (configCode: String, pluginDir: File) -> Unit) {
        // Setting the same lambda instance again is ignored. A new listener is called at once when
        // the trace is already loaded or failed, so it does not wait for the next update.
        if (this.fileListener != fileListener) {
            this.fileListener = fileListener
            if (isLoaded(configTrace.state) || isFailed(configTrace.state)) {
                notifyListener()
            }
        }
    }

    override fun query(queryParams: EntityQueryParams): List<TapManifest> {
        val plugins = mutableListOf<TapManifest>()
        val filePathsByName = mutableMapOf<String, String>()
        val pluginInfos = mutableListOf<PluginInfo>()
        // A placeholder short-circuits the directory scan.
        addStateManifest(plugins)
        if (plugins.isNotEmpty()) {
            return plugins
        }
        if (pluginDir.exists() && pluginDir.isDirectory) {
            pluginDir.listFiles()?.forEach {
                if (it.name == "TapManifest") {
                    // An unreadable manifest counts as empty and is skipped, which leads to the
                    // default TapManifest().
                    val bytes = if (it.canRead()) it.readBytes() else ByteArray(0)
                    if (bytes.isNotEmpty()) {
                        plugins.add(TapManifest.ADAPTER.decode(bytes))
                    }
                } else {
                    // Every other file is indexed by its name for the plugin lookup below.
                    filePathsByName[it.name] = it.absolutePath
                }
            }
            // Without a readable, non-empty manifest the result is the default manifest below.
            if (plugins.isEmpty()) return listOf(TapManifest())
            // Only the first decoded manifest is used.
            for (bean in plugins[0].plugins) { //查找对应的绝对路径
                val result = mutableMapOf<String, String>()
                for (entry in filePathsByName) {
                    // Matching is by substring, so plugin "map" matches both "map.apk" and
                    // "sitemap". A null pluginName becomes "", which matches every file.
                    if (entry.key.contains(bean.pluginName ?: "")) {
                        result[entry.key] = entry.value
                    }
                }
                // Of several matches, the first in listFiles order wins. If nothing matches, the
                // path is null.
                val filePath = result.values.firstOrNull()
                pluginInfos.add(
                    bean.copy(
                        bean.pluginName,
                        bean.md5,
                        bean.size,
                        filePath
                    )
                )
            }
            // The manifest is rebuilt with the path-filled plugin list and the flags true and 0.
            plugins[0] = plugins[0].copy(
                plugins[0].configCode,
                plugins[0].version,
                pluginInfos,
                plugins[0].remark,
                true,
                0
            )
            return plugins
        }
        // A missing directory, or a path that is not a directory, yields the default manifest.
        return listOf(
            TapManifest()
        )

    }
}
