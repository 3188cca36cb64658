/*
 * Keeps the local bookkeeping for cloud config data of one product, process and condition set. It
 * uses SharedPreferences for flags and versions, a files directory for file and directory sources,
 * and app databases that share a name prefix. The init block derives every name from the product
 * id, the process name, the debug flag and a digest of the conditions. The directories are created
 * lazily on first access, in the chain root, product directory, condition directory, files.
 * validateLocalConfigs scans these stores and keeps the newest copy of each config, and
 * cleanupStaleConfigs removes data from other condition sets and versions that differ from a given
 * update list.
 */
package com.oplus.nearx.cloudconfig.datasource

import android.content.Context
import android.content.SharedPreferences
import com.heytap.common.Logger
import com.oplus.nearx.cloudconfig.Env
import com.oplus.nearx.cloudconfig.api.IFilePath
import com.oplus.nearx.cloudconfig.bean.ConfigData
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.util.ProcessProperties
import com.oplus.nearx.cloudconfig.util.digest
import java.io.File
import java.io.FileFilter
import java.util.UUID

// Source types: 1 = database, 2 = file, 3 = directory
class DirConfig(
        private val context: Context,
        env: Env,
        productId: String,
        configRootDir: String,
        conditions: String,
        private val logger: Logger?,
        val enabled: Boolean) : IFilePath {

    companion object {
        private val configNameRegex = Regex("""^Nearx_[A-Za-z0-9_-]+@\d+$""")
    }

    private val conditionName: String
    private val productKey: String
    private val databasePrefix: String
    private val sharedPrefsName: String

    init {
        conditionName = "Nearx${conditions.digest()}"
        val processName = ProcessProperties.getProcessName(context) ?: "app"
        // For example, productId "p1" in process "app" with a debug env gives "p1_app_test", and
        // the database prefix and prefs name below are built from it.
        productKey = "${productId}_$processName${if (env.isDebug()) "_test" else ""}"
        databasePrefix = "Nearx_${productKey}_${conditionName}_"
        sharedPrefsName = "CloudConfig@Nearx_${productKey.digest()}_$conditionName"
    }

    /**
     * Every flag, version and dimension read or written below goes to this one prefs file, which
     * is named per product key and condition digest.
     */
    val spConfig: SharedPreferences by lazy {
        context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE)
    }

    val sharedPreferenceDir: File? by lazy {
        File(context.dataDir, "shared_prefs")
    }

    /**
     * Uses configRootDir/productKey when a root is given. If that directory is missing and mkdirs
     * fails, it falls back to the app-private getDir directory, which is also used when the root
     * is empty.
     */
    private val configDir: File by lazy {
        if (configRootDir.isNotEmpty()) {
            var configDir = File("$configRootDir${File.separator}$productKey")
            if (configDir.exists().not()) {
                if (!configDir.mkdirs()) {
                    log("create Dir[$configDir] failed.., use Default Dir")
                    configDir = context.getDir(productKey, Context.MODE_PRIVATE)
                }
            }

            configDir

        } else {
            context.getDir(productKey, Context.MODE_PRIVATE)
        }
    }

    private val conditionDir: File by lazy {
        File("$configDir${File.separator}$conditionName").also {
            if (!it.exists()) {
                it.mkdir()
            }
        }
    }

    val fileConfigDir: File by lazy {
        File("$conditionDir${File.separator}files").also {
            if (!it.exists()) {
                it.mkdir()
            }
        }
    }

    private val tempConfigDir: File by lazy {
        File("$conditionDir${File.separator}temp").also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
    }

    val conditionsDimen: Int
        get() = spConfig.getInt("ConditionsDimen", 0)

    var lastCheckState: Int = -2

    /**
     * The key joins id and time, so config "abc" at time 12 uses key "abc_12" and is unset (false)
     * for any other time.
     */
    fun readFlag(configId: String, configTime: Int): Boolean {
        return spConfig.getBoolean("${configId}_$configTime", false)
    }

    fun markFlag(configId: String, configTime: Int) {
        spConfig.edit().putBoolean("${configId}_$configTime", true).apply()
    }

    fun log(text: String, tag: String = "DirData") {
        logger?.log(tag, text)
    }

    fun saveInt(configId: String, version: Int) {
        spConfig.edit()
                .putInt(configId, version)
                .apply()
    }

    fun saveProductVersion(productVersion: Int) {
        spConfig.edit().putInt("ProductVersion", productVersion).apply()
        log("update product version. {ProductVersion -> $productVersion}", "DataSource")
    }

    /**
     * When a config id is already listed with an older time, the older source is deleted and the
     * newer entry is put at index 0. The stale entry stays in the list until validateLocalConfigs
     * drops later duplicates. When the listed time is equal or newer, the scanned source itself is
     * deleted.
     */
    private fun addConfigData(dataSourceType: Int, configDatas: MutableList<ConfigData>, config: File) {
        val (configName, configTime) = parseConfigName(dataSourceType, config)

        var dataSource = configDatas.find { it.configId == configName }
        if (dataSource == null) {
            configDatas.add(ConfigData(configName, dataSourceType, configTime))
        } else if (dataSource.configVersion < configTime) {
            val oldConfigFile = File(buildFilePath(configName, dataSource.configVersion, dataSourceType))
            deleteConfigFile(dataSourceType, oldConfigFile)
            log("delete old data source($dataSourceType): $oldConfigFile")
            configDatas.add(0, ConfigData(configName, dataSourceType, configTime))
        } else {
            log("delete old data source($dataSourceType): $dataSource")
            deleteConfigFile(dataSourceType, config)
        }
    }

    fun validateLocalConfigs(): List<ConfigData> {
        val result = mutableListOf<ConfigData>()

        // Entries named like "Nearx_<id>@<digits>" count as type 2 when they are plain files and
        // as type 3 otherwise.
        fileConfigDir.listFiles { file -> file.name.matches(configNameRegex) }
                ?.forEach { file ->
                    log(">> local cached fileConfig is $file")
                    if (file.isFile) {
                        addConfigData(2, result, file)
                    } else {
                        addConfigData(3, result, file)
                    }
                }

        context.databaseList()
                .filter {
                    it.matches(Regex("^${databasePrefix}\\S+@\\d+$"))
                }
                .forEach {
                    log(">> find local config database is [$it]")
                    // File(it) only wraps the database name so that parseConfigName can strip the
                    // prefix. It does not point at the real database path.
                    addConfigData(1, result, File(it))
                }

        // HashSet.add returns false for an id already seen, so only the first entry per id is
        // kept, which is the newest one because addConfigData inserts newer entries at the front.
        val existingIds = HashSet<String>()
        return result
                .asSequence()
                .filter { existingIds.add(it.configId) }
                .toList()
    }

    /**
     * Type 1 resolves to the app database path under the shared prefix, and types 2 and 3 resolve
     * to "Nearx_<id>@<time>" under the files directory. Any other type gets a fresh temp path with
     * a random UUID, so repeated calls never collide.
     */
    override fun buildFilePath(configId: String, configTime: Int, sourceType: Int, suffix: String): String {
        val filePrefix = "${configId}@${configTime}"
        return when (sourceType) {
            1 -> context.getDatabasePath("$databasePrefix$filePrefix").absolutePath
            2 -> "$fileConfigDir${File.separator}Nearx_$filePrefix"
            3 -> {
                "$fileConfigDir${File.separator}${File.separator}Nearx_$filePrefix"
            }
            else -> "${getTempDir()}${File.separator}Nearx_${filePrefix}_" + UUID.randomUUID().toString() + "_$suffix"
        }
    }

    /**
     * Database sources are matched by prefix and id with any time. Other sources delete every
     * "Nearx_<id>@<time>" sibling in the parent of configFile. In both cases the stored int for
     * the id is removed afterwards.
     */
    fun clearConfig(configId: String, sourceType: Int, configFile: File) {
        // delete config files
        if (sourceType == 1) {
            context.databaseList()
                    .filter { it.matches(Regex("^${databasePrefix}$configId@\\d+$")) }
                    .forEach {
                        context.deleteDatabase(it)
                        log("delete old data source($sourceType): $it")
                    }
        } else {
            configFile.parentFile
                    ?.listFiles { _, fileName -> fileName.matches(Regex("^Nearx_$configId@\\d+$")) }
                    ?.forEach {
                        it.delete()
                        log("delete old data source($sourceType): $it")
                    }
        }

        // delete the stored value of this config from sharedPreference
        spConfig.edit().remove(configId).apply()
    }

    fun cleanupStaleConfigs(configDatas: List<UpdateConfigItem>) {
        // delete old conditions data
        configDir.listFiles()
                .filter { it.name.startsWith("Nearx") && it.name != conditionName }
                .forEach {
                    log("delete other conditions file source: $it")
                    it.deleteRecursively()
                }

        // delete old config data
        fileConfigDir.listFiles()
                ?.forEach { cleanupConfigSource(configDatas, it) }

        context.databaseList()
                .filter {
                    it.matches(Regex("""Nearx_${productKey}_\S+@\d+$"""))
                            && (it.matches(Regex("^${databasePrefix}\\S+@\\d+$"))
                            || !it.matches(Regex("^${databasePrefix}\\S+@\\d+$")))
                }
                .forEach { cleanupConfigSource(configDatas, it) }

        // delete old shared preferences

        sharedPreferenceDir?.listFiles { _, name ->
            name.startsWith("CloudConfig@Nearx_${productKey.digest()}_") && name != "$sharedPrefsName.xml"
        }?.forEach {
            log("delete other conditions sharedPreference: $it")
            clearSharedPreferences(it.nameWithoutExtension)
            it.delete()
        }
    }

    /**
     * commit writes synchronously, so the cleared contents are flushed before the caller deletes
     * the XML file.
     */
    private fun clearSharedPreferences(sharedPreferences: String) {
        context.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE).edit().apply {
            clear()
            commit()
        }
    }

    /**
     * A file name such as "Nearx_abc@12" loses its 6-character prefix and splits into ("abc", 12).
     * A non-numeric time becomes 0, and database names are stripped of databasePrefix instead.
     */
    private fun parseConfigName(dataSourceType: Int, config: File): Pair<String, Int> {
        val beginIndex = when (dataSourceType) {
            2, 3 -> "Nearx_"
            else -> databasePrefix
        }.length
        val configName = config.name.substring(beginIndex)
        val nameAndTime = configName.split("@")
        return nameAndTime.first() to (nameAndTime.last().toIntOrNull() ?: 0)
    }

    fun readInt(configId: String, defaultValue: Int = 0): Int {
        return spConfig.getInt(configId, defaultValue)
    }

    /**
     * A String is treated as a database name and a File as a file source. The source is deleted
     * when a listed item with the same code has a different version, and a source whose code
     * matches no item is kept.
     */
    private fun cleanupConfigSource(configDatas: List<UpdateConfigItem>, config: Any?) {
        val sourceType = if (config is String) 1 else 2
        val (configName, configTime) = if (config is String) {
            parseConfigName(1, context.getDatabasePath(config))
        } else {
            parseConfigName(2, (config as File))
        }
        configDatas.filter { it.configCode == configName }
                .forEach { item ->
                    if (item.version == configTime) {
                        return@forEach
                    }

                    log("delete other conditions data source: $config")

                    if (sourceType == 1) {
                        context.deleteDatabase(config as String)
                    } else {
                        (config as File).deleteRecursively()
                    }
                }
    }

    /**
     * Builds the path again on every call and creates the directory if needed, so it can be called
     * before any other directory has been touched.
     */
    fun getTempDir(): File {
        return File(conditionDir.toString() + File.separator + "temp").also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
    }

    private fun deleteConfigFile(sourceType: Int, configFile: File) {
        if (sourceType == 1) {
            context.deleteDatabase(configFile.name)
        } else {
            configFile.deleteRecursively()
        }
    }

    private object SharedPreferenceDirFilter : FileFilter {

        override fun accept(file: File): Boolean {
            return file.isDirectory && file.name == "shared_prefs"
        }
    }

    /**
     * As a member extension, this version is used in place of the standard library's
     * File.deleteRecursively inside this class. It deletes children first, then the entry itself,
     * and does not check any return value.
     */
    private fun File.deleteRecursively() {
        if (isDirectory) {
            listFiles()?.forEach {
                it.deleteRecursively()
            }
        }
        delete()
    }
}
