/*
 * File helpers that turn null, missing or failing input into a plain result (false, null or 0)
 * instead of throwing. The creation helpers build on each other: writeBytes needs
 * createFileIfAbsent, which first runs mkdirsIfAbsent on the parent. Existence checks fall back
 * from a filesystem path to a parsed Uri, which is opened through the app's content resolver on
 * Android Q and later.
 */
package com.oplus.feed.base.utils

import android.net.Uri
import android.os.Build
import androidx.core.net.toFile
import com.oplus.feed.base.ktx.closeQuietly
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

object FileUtil {

    @JvmStatic
    fun deleteRecursively(file: File?): Boolean {
        // A null or missing file counts as already deleted.
        if (file == null || !file.exists()) {
            return true
        }
        // Keeps going after a child fails so as many as possible are removed. The result is false
        // if any child failed; otherwise the emptied directory itself is deleted.
        return if (file.isDirectory) {
            var allSuccess = true
            file.listFiles()?.forEach {
                if (!deleteRecursively(it)) {
                    allSuccess = false
                }
            }
            allSuccess && file.delete()
        } else {
            file.delete()
        }
    }

    @JvmStatic
    fun mkdirsIfAbsent(file: File?): Boolean {
        // Null gives false, and an existing regular file also gives false because it cannot serve
        // as a directory.
        return file?.let { if (it.exists()) it.isDirectory else it.mkdirs() } ?: false
    }

    @JvmStatic
    fun createFileIfAbsent(file: File?): Boolean {
        if (file == null) return false
        // An existing directory at this path gives false.
        if (file.exists()) return file.isFile
        if (!mkdirsIfAbsent(file.parentFile)) return false
        return try {
            file.createNewFile()
        } catch (e: Exception) {
            // Failures from createNewFile, such as IOException or SecurityException, end up as
            // false.
            false
        }
    }

    @JvmStatic
    fun toFileOrNull(path: String?): File? {
        return if (path.isNullOrBlank()) null else File(path)
    }

    @JvmStatic
    fun parseFileOrUri(path: String?): File? {
        var file: File? = toFileOrNull(path)
        if (file == null || !file.exists()) {
            file = null
            try {
                file = Uri.parse(path)?.toFile()
            } catch (e: Exception) {
                // ignore
            }
        }
        return file
    }

    @JvmStatic
    fun getSize(file: File?): Long {
        if (file == null || !file.exists()) return 0L
        if (file.isDirectory) {
            // Sums file lengths recursively; a directory that cannot be listed contributes 0.
            return file.listFiles()?.sumOf { getSize(it) } ?: 0L
        } else {
            return file.length()
        }
    }

    @JvmStatic
    fun fileOrUriExists(file: File?): Boolean {
        if (file == null) return false
        if (file.exists()) return true
        val uriPath = file.absolutePath
        return uriExists(uriPath)
    }

    @JvmStatic
    fun uriExists(uriPath: String?): Boolean {
        val file = toFileOrNull(uriPath) ?: return false
        if (file.exists()) {
            return true
        }
        // Below Q only the plain path check applies. On Q and later the string is parsed as a URI
        // and opened read-only, and the descriptor is closed at once because only the successful
        // open matters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val uri = Uri.parse(uriPath)
                val fileDescriptor =
                    AppUtil.getContext().contentResolver?.openAssetFileDescriptor(uri, "r")
                if (fileDescriptor != null) {
                    fileDescriptor.close()
                    return true
                }
            } catch (e: Exception) {
                // ignore
            }
        }
        return false
    }

    @JvmStatic
    fun readBytes(file: File?): ByteArray? {
        if (!fileOrUriExists(file)) return null
        var stream: FileInputStream? = null
        var bytes: ByteArray? = null
        try {
            stream = FileInputStream(file)
            // Any read failure leaves bytes null, and the stream is closed either way.
            bytes = stream.readBytes()
        } catch (e: Exception) {
            // ignore
        } finally {
            stream.closeQuietly()
        }
        return bytes
    }

    @JvmStatic
    @JvmOverloads
    fun writeBytes(
        file: File?,
        bytes: ByteArray?,
        append: Boolean = false,
        lockWrite: Boolean = false
    ): Boolean {
        if (file == null || bytes == null) return false
        if (!createFileIfAbsent(file)) return false

        var fileChannel: FileChannel? = null
        var success = false
        try {
            // Without append the stream truncates the file, so its size becomes 0.
            fileChannel = FileOutputStream(file, append).channel ?: return false
            // Moves to the current end, which is offset 0 after truncation or the old length when
            // appending.
            fileChannel.position(fileChannel.size())
            fileChannel.write(ByteBuffer.wrap(bytes))
            if (lockWrite) {
                // force(true) pushes both content and metadata to storage before returning.
                fileChannel.force(true)
            }
            success = true
        } catch (e: Exception) {
        } finally {
            fileChannel.closeQuietly()
        }
        return success
    }
}
