/*
 * Reads and unpacks config packages. header finds the config a zip names, while extractFile and
 * extractAll copy its payload out. unpack runs a placing step over a fetched package, reports the
 * outcome to the task stat, and deletes the package file.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.bean.ConfigData
import com.oplus.nearx.cloudconfig.stat.TaskStat
import java.io.File
import java.io.InputStream
import java.util.Properties
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

/**
 * The config package format: a zip archive. Its entry "config.properties" names the config
 * (config_code, type, version); the other entries are the payload: for a database config (type 1)
 * the SQLite database file, for a file config (type 2) the file, for a plugin config (type 3) the
 * plugin files and the "TapManifest". The md5 a server gives is that of the whole archive.
 */
internal object ConfigPackage {
    const val HEADER = "config.properties"

    /** The config the package names, or null when it names none. */
    fun header(input: InputStream): ConfigData? {
        ZipInputStream(input).use { zip ->
            while (true) {
                // Entries before the header are skipped; a zip that ends without a header gives
                // null.
                val entry = zip.nextEntry ?: return null
                if (entry.name == HEADER) {
                    // Properties.load reads only the current entry, because the zip stream ends
                    // its data at that entry's boundary.
                    val props = Properties().apply { load(zip) }
                    // A blank code, or a type or version that is not an integer, gives null for
                    // the whole header.
                    val code = props.getProperty("config_code")?.takeIf { it.isNotBlank() } ?: return null
                    val type = props.getProperty("type")?.toIntOrNull() ?: return null
                    val version = props.getProperty("version")?.toIntOrNull() ?: return null
                    return ConfigData(code, type, version)
                }
            }
        }
    }

    /** Writes the first payload entry to target. */
    fun extractFile(source: File, target: File) {
        ZipFile(source).use { zip ->
            val entry = zip.entries().asSequence().firstOrNull { !it.isDirectory && it.name != HEADER }
                ?: throw IllegalStateException("package $source holds no payload")
            target.parentFile?.mkdirs()
            // The payload is written to a .tmp file and then renamed, so target only ever holds a
            // whole file; a rename that fails throws.
            val temp = File(target.path + ".tmp")
            zip.getInputStream(entry).use { input -> temp.outputStream().use { input.copyTo(it) } }
            if (!temp.renameTo(target)) throw IllegalStateException("can't move $temp to $target")
        }
    }

    /** Writes every payload entry into the directory dir. */
    fun extractAll(source: File, dir: File) {
        ZipFile(source).use { zip ->
            zip.entries().asSequence().filter { !it.isDirectory && it.name != HEADER }.forEach { entry ->
                val target = File(dir, entry.name)
                // Entry names may contain directories, so each file's parent directories are made
                // before it is written.
                target.parentFile?.mkdirs()
                zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
            }
        }
    }

    /**
     * Places the package of result with place, which returns the config's path, and reports it
     * as updated. The package file is removed afterwards.
     */
    fun unpack(result: SourceDownRet, taskStat: TaskStat?, place: (ConfigData, File) -> File): Boolean {
        val data = result.configData
        val source = result.sourceFile
        // A failed fetch, or one without data or file, is rejected before place runs, and no file
        // is deleted then.
        if (!result.isSuccess || data == null || source == null) return false
        return try {
            val path = place(data, source)
            taskStat?.onUnpacked(path.absolutePath)
            true
        } catch (e: Exception) {
            taskStat?.setStateCode(TaskStat.STEP_UNPACK_FAILED)
            taskStat?.recordException(e)
            false
        } finally {
            // Runs after a success and after a failure alike, so the package file never outlives
            // the unpack.
            source.delete()
        }
    }
}
