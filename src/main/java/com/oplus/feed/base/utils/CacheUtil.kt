/*
 * Keeps byte arrays, strings, bitmaps and drawables as files in one directory per instance, with
 * an optional expiry header and size and count limits enforced by evicting the least recently
 * touched file. getInstance hands out one CacheUtil per directory-and-limits key, and each
 * CacheUtil lazily builds a DiskCacheManager. The manager maps a prefixed key to a file name and
 * keeps running totals of file count, bytes and access times. Writes are launched on a shared
 * background scope; once a file is written, the manager adds it to the totals and evicts until
 * both limits hold. Reads run on the calling thread, delete expired entries, refresh the access
 * time of hits and strip the 14-byte header that holds the expiry second.
 */
package com.oplus.feed.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.oplus.feed.base.ktx.toBitmap
import com.oplus.feed.base.log.LogUtils
import com.oplus.feed.base.thread.ThreadUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Description: 缓存工具类
 *
 * 用法:
 *     1. CacheUtil.getInstance().putBitmap()         存入bitmap
 *     2. CacheUtil.getInstance().getBitmap()         读取bitmap
 *     3. CacheUtil.getInstance().putDrawable()       存入drawable
 *     4. CacheUtil.getInstance().getDrawable()       读取drawable
 *     5. CacheUtil.getInstance().putByteArray()      存入byte[]
 *     6. CacheUtil.getInstance().getByteArray()      读取byte[]
 *     7. CacheUtil.getInstance().putString()
 *     8. CacheUtil.getInstance().getString()
 *     9. CacheUtil.getInstance().clear()
 *    10. CacheUtil.getInstance().clearDir()
 *    11. CacheUtil.getInstance().getCacheSize()
 *    12. CacheUtil.getInstance().getCacheDirSize()
 *
 * 注：
 *    maxCount、maxSize是每个路径上各自的总数，如果同一个路径获得多个mInstance，这些基本没用了
 */
public class CacheUtil private constructor(
    private val key: String,
    private val cacheDir: File,
    private val maxSize: Long,
    private val maxCount: Int,
) {

    /**
     * Null until the cache directory exists or can be created; once set, every read, write, clear
     * and size query of this instance goes through it.
     */
    private var diskCacheManager: DiskCacheManager? = null

    // 目录可用时才创建，创建失败时下次调用会重试
    private fun obtainDiskCacheManager(): DiskCacheManager? {
        if (diskCacheManager == null && (cacheDir.exists() || cacheDir.mkdirs())) {
            diskCacheManager = DiskCacheManager(cacheDir, maxSize, maxCount)
        }
        return diskCacheManager
    }

    ///////////////////////////////////////////////////////////////////////////
    // 外部使用
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 清除缓存
     */
    public suspend fun clear(): Boolean = withContext(scope.coroutineContext + CoroutineName("CacheUtil.clear")) {
        // Deletes the files in cacheDir through the manager and returns false when the directory
        // cannot be created. The context carries the scope's own Job, so the block runs as a child
        // of that SupervisorJob on the cache dispatcher rather than of the caller's job.
        return@withContext obtainDiskCacheManager()?.clearFiles() ?: false
    }

    public suspend fun clearDir(context: Context?): Boolean =
        withContext(scope.coroutineContext + CoroutineName("CacheUtil.clearDir")) {
            // Deletes the app's whole cache directory from the given Context, not only this
            // instance's cacheDir, and returns false for a null context.
            return@withContext context?.cacheDir?.let { FileUtil.deleteRecursively(it) } ?: false
        }

    public suspend fun getCacheDirSize(context: Context?): Long =
        withContext(scope.coroutineContext + CoroutineName("CacheUtil.getCacheDirSize")) {
            // Measures the app's whole cache directory with FileUtil.getSize, reporting 0 for a
            // null context.
            return@withContext context?.cacheDir?.let { FileUtil.getSize(it) } ?: 0L
        }

    public suspend fun getCacheSize(): Long =
        withContext(scope.coroutineContext + CoroutineName("CacheUtil.getCacheSize")) {
            // Returns the manager's running byte total rather than rescanning the disk; the first
            // call triggers ensureInitialized, which sums the temp_ files already present.
            return@withContext obtainDiskCacheManager()?.getCurrentSize() ?: 0L
        }

    @JvmOverloads
    public fun getBitmap(key: String?, defaultValue: Bitmap? = null): Bitmap? {
        // Reads synchronously on the calling thread. An empty payload or bytes that BitmapFactory
        // cannot decode fall back to defaultValue.
        readBytes(BICACHE + key, null)?.let {
            if (it.isNotEmpty()) {
                BitmapFactory.decodeByteArray(it, 0, it.size)?.let { bitmap ->
                    return bitmap
                }
                return defaultValue
            }
        }
        return defaultValue
    }

    @JvmOverloads
    public fun getDrawable(key: String?, defaultValue: Drawable? = null): Drawable? {
        // Same lookup as getBitmap under the dr_ prefix; the decoded bitmap is wrapped with the
        // application context's resources.
        readBytes(DRCACHE + key, null)?.let {
            if (it.isNotEmpty()) {
                BitmapFactory.decodeByteArray(it, 0, it.size)?.let { bitmap ->
                    BitmapDrawable(AppUtil.getContext().resources, bitmap)?.let { drawable ->
                        return drawable
                    }
                }
                return defaultValue
            }
        }
        return defaultValue
    }

    @JvmOverloads
    public fun getByteArray(key: String?, defaultValue: ByteArray? = null): ByteArray? {
        // The default goes straight into readBytes, so it comes back for a missing manager, a
        // missing file or an expired entry, while a header-only entry yields null.
        return readBytes(BYCACHE + key, defaultValue)
    }

    @JvmOverloads
    public fun getString(key: String?, defaultValue: String? = null): String? {
        // Decodes the stored bytes as UTF-8, so an empty payload gives an empty string, unlike
        // getBitmap, which falls back to the default.
        readBytes(STCACHE + key, null)?.let {
            try {
                return String(it, Charsets.UTF_8)
            } catch (exception: Exception) {
                return defaultValue
            }
        }
        return defaultValue
    }

    public suspend fun getStringForKt(key: String?, defaultValue: String?): String? =
        withContext(scope.coroutineContext + CoroutineName("CacheUtil.getStringForKt")) {
            // Suspending form that moves the synchronous disk read onto the cache dispatcher; the
            // other ForKt methods below do the same for their types.
            return@withContext getString(key, defaultValue)
        }

    public suspend fun getBitmapForKt(key: String?, defaultValue: Bitmap?): Bitmap? =
        withContext(scope.coroutineContext + CoroutineName("CacheUtil.getBitmapForKt")) {
            return@withContext getBitmap(key, defaultValue)
        }

    public suspend fun getBytesForKt(key: String?, default: ByteArray?): ByteArray? =
        withContext(scope.coroutineContext + CoroutineName("CacheUtil.getBytesForKt")) {
            return@withContext getByteArray(key, default)
        }

    public suspend fun getDrawableForKt(key: String?, defaultValue: Drawable?): Drawable? =
        withContext(scope.coroutineContext + CoroutineName("CacheUtil.getDrawableForKt")) {
            return@withContext getDrawable(key, defaultValue)
        }

    /**
     * 异步存储
     *
     * @param append      存入时，是否追加到原有数据之后
     * @param saveTime    有效时长（秒），小于0表示不过期
     */
    @JvmOverloads
    public fun putString(key: String?, value: String?, append: Boolean = false, saveTime: Int = -1) {
        // Blank keys and null values are dropped silently. The write is fire-and-forget, so a read
        // issued right after may not see it yet.
        if (key.isNullOrBlank() || value == null) {
            return
        }
        scope.launch(CoroutineName("CacheUtil.putString")) {
            try {
                // Any exception from encoding or writing is swallowed here and never reaches the
                // scope's logging handler.
                writeBytesToFile(STCACHE + key, value.toByteArray(Charsets.UTF_8), append, saveTime)
            } catch (exception: Exception) {
            }
        }
    }

    @JvmOverloads
    public fun putBitmap(
        key: String?,
        value: Bitmap?,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,
        saveTime: Int = -1,
    ) {
        if (key.isNullOrBlank() || value == null) {
            return
        }
        scope.launch(CoroutineName("CacheUtil.putBitmap")) {
            try {
                val os = ByteArrayOutputStream()
                // PNG ignores the quality value of 100, while lossy formats keep full quality;
                // bitmaps are always written without append.
                value.compress(format, 100, os)
                writeBytesToFile(BICACHE + key, os.toByteArray(), false, saveTime)
            } catch (exception: Exception) {
            }
        }
    }

    @JvmOverloads
    public fun putDrawable(key: String?, value: Drawable?, saveTime: Int = -1) {
        if (key.isNullOrBlank() || value == null) {
            return
        }
        scope.launch(CoroutineName("CacheUtil.putDrawable")) {
            try {
                // A drawable that toBitmap cannot convert ends the job without writing anything.
                val bitmap: Bitmap = value.toBitmap() ?: return@launch
                val os = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                writeBytesToFile(DRCACHE + key, os.toByteArray(), false, saveTime)
            } catch (exception: Exception) {
            }
        }
    }

    @JvmOverloads
    public fun putByteArray(key: String?, value: ByteArray?, append: Boolean = false, saveTime: Int = -1) {
        if (key.isNullOrBlank() || value == null) {
            return
        }
        scope.launch(CoroutineName("CacheUtil.putByteArray")) {
            // Unlike the other put methods this has no try/catch, so a failure reaches the scope's
            // CoroutineExceptionHandler and is logged with the coroutine name.
            writeBytesToFile(BYCACHE + key, value, append, saveTime)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 内部类与封装接口
    ///////////////////////////////////////////////////////////////////////////

    private fun readBytes(key: String?, defaultValue: ByteArray?): ByteArray? {
        // Returns defaultValue only when there is no manager, no file or the entry has expired,
        // and expired files are deleted on the spot. On a hit the file is touched so eviction
        // treats it as recently used.
        var bytes = defaultValue
        val manager = obtainDiskCacheManager() ?: return bytes
        val file = manager.findFile(key) ?: return bytes
        val orgBytes = FileUtil.readBytes(file)
        if (isExpired(orgBytes)) {
            manager.removeFile(key)
            return bytes
        } else {
            manager.touchFile(file)
            // The unwrapped payload replaces the default even when it is null, for example for a
            // 14-byte file that holds only a header.
            bytes = unwrapBytes(orgBytes)
        }
        return bytes
    }

    private fun writeBytesToFile(key: String?, bytes: ByteArray?, append: Boolean, saveTime: Int) {
        // Skips the write without notice when the cache directory cannot be created.
        val manager = obtainDiskCacheManager() ?: return
        // Appending with a saveTime rewrites the entry under one new header: the old payload, if
        // not expired, then the new bytes.
        val old = if (append && saveTime >= 0) {
            FileUtil.readBytes(manager.findFile(key))?.takeUnless { isExpired(it) }
        } else null
        // An old entry consisting only of a header unwraps to null and is treated as empty, so
        // only the new bytes remain.
        val data = if (old != null && bytes != null) (unwrapBytes(old) ?: ByteArray(0)) + bytes else bytes
        // A negative saveTime stores the raw bytes with no header, so the entry never expires;
        // saveTime 0 writes the current second as expiry, which stays readable until the clock
        // passes that second.
        val writeBytes = if (saveTime >= 0) wrapWithHeader(saveTime, data) else bytes
        val file = manager.openForWrite(key)
        // File-level append is used only for headerless writes; with a header the combined buffer
        // overwrites the file. openForWrite already took the old size off the totals, and
        // onFileWritten adds the full new length back.
        if (FileUtil.writeBytes(file, writeBytes, append && saveTime < 0)) {
            manager.touchFile(file)
            manager.onFileWritten(file)
        }
    }

    override fun toString(): String {
        // Shows the instance key, which encodes path and both limits, plus the identity hash code.
        return key + "@" + Integer.toHexString(hashCode())
    }

    /**
     * Tracks the temp_ files of one directory with atomic counters for bytes and files and a
     * synchronized map of file to last access time in milliseconds; that map alone decides which
     * file is evicted.
     */
    public class DiskCacheManager(
        private val cacheDir: File,
        private val maxSize: Long,
        private val maxCount: Int,
    ) {
        private val initialized = AtomicBoolean(false)
        private val totalSize = AtomicLong(0)
        private val fileCount = AtomicInteger(0)
        /**
         * Filled by the initial scan and by touchFile; entries are dropped when their file is
         * deleted.
         */
        private val fileTimes = Collections.synchronizedMap(HashMap<File, Long>())

        fun clearFiles(): Boolean {
            // Deletes every file in the directory, not only temp_ ones, adjusting the totals per
            // file. A null or empty listing returns true at once, because takeIf yields null and
            // the elvis fires.
            val files = cacheDir.listFiles()
            var success = true
            files.takeIf { it != null && it.isNotEmpty() }?.forEach {
                val length = it?.length() ?: 0L
                if (it != null && it.delete()) {
                    totalSize.addAndGet(-length)
                    fileCount.addAndGet(-1)
                    fileTimes.remove(it)
                } else {
                    success = false
                }
            } ?: return true
            // Only when every delete succeeded are the totals zeroed and the map cleared;
            // otherwise the per-file adjustments stay and false is returned.
            if (success) {
                fileTimes.clear()
                fileCount.set(0)
                totalSize.set(0)
            }
            return success
        }

        fun makeTempName(key: String): String {
            // Keeps the three-character type prefix and replaces the rest with its String hash,
            // e.g. st_hello becomes temp_st_99162322.
            return TEMP_PREFIX + key.substring(0, 3) + key.substring(3).hashCode()
        }

        private fun isTempFile(dir: File?, name: String?): Boolean {
            // A file counts as cache data when its name starts with temp_.
            return !name.isNullOrBlank() && name.startsWith(TEMP_PREFIX)
        }

        fun getCurrentSize(): Long {
            ensureInitialized()
            return totalSize.get()
        }

        fun ensureInitialized() {
            // compareAndSet lets exactly one caller run the scan; later callers return at once,
            // even while that scan is still running.
            if (!initialized.compareAndSet(false, true)) {
                return
            }
            var totalFileSize = 0L
            var fileCounts = 0
            // Records the length and lastModified of each temp_ file already on disk, so eviction
            // also covers files left from earlier runs.
            cacheDir.listFiles { dir, name -> isTempFile(dir, name) }?.forEach {
                if (it != null) {
                    totalFileSize += it.length()
                    fileCounts++
                    fileTimes[it] = it.lastModified()
                }
            }
            totalSize.getAndAdd(totalFileSize)
            fileCount.getAndAdd(fileCounts)
        }

        fun openForWrite(key: String?): File? {
            if (key.isNullOrBlank()) {
                return null
            }
            ensureInitialized()
            val file = File(cacheDir, makeTempName(key))
            // The existing file is about to be overwritten or appended to, so its count and bytes
            // are taken off now and re-added from its new length in onFileWritten.
            if (file.exists()) {
                fileCount.addAndGet(-1)
                totalSize.addAndGet(-file.length())
            }
            return file
        }

        fun findFile(key: String?): File? {
            if (key.isNullOrBlank()) {
                return null
            }
            val file = File(cacheDir, makeTempName(key))
            // Only checks existence, without triggering ensureInitialized.
            return if (file.exists()) file else null
        }

        fun removeFile(key: String?): Boolean {
            if (key.isNullOrBlank()) {
                // Blank keys and missing files count as removed; false means the delete itself
                // failed.
                return true
            }
            val file = findFile(key) ?: return true
            val length = file.length()
            if (file.delete()) {
                totalSize.addAndGet(-length)
                fileCount.addAndGet(-1)
                fileTimes.remove(file)
                return true
            }
            return false
        }

        fun touchFile(file: File?) {
            file ?: return
            val now = System.currentTimeMillis()
            // Both the disk timestamp and the map change, so the order also survives into the next
            // initial scan.
            file.setLastModified(now)
            fileTimes[file] = now
        }

        fun onFileWritten(file: File?) {
            file ?: return
            // Runs on the shared scope, so the totals and eviction catch up after the write has
            // returned.
            scope.launch {
                fileCount.addAndGet(1)
                totalSize.addAndGet(file.length())
                // Each pass removes the oldest file and subtracts its length and one file; with
                // maxCount 2 and a third file written, one pass runs. With the default maximum
                // limits the loop never runs.
                while ((fileCount.get() > maxCount || totalSize.get() > maxSize)) {
                    val evictedBytes = evictOldest()
                    totalSize.addAndGet(-evictedBytes)
                    fileCount.addAndGet(-1)
                }
            }
        }

        private fun evictOldest(): Long {
            // With an empty map nothing is deleted and 0 bytes are reported.
            if (fileTimes.isEmpty()) {
                return 0L
            }
            var oldest: File? = null
            var oldestTime = Long.MAX_VALUE
            // Iterating a synchronizedMap requires holding its lock; the smallest timestamp wins,
            // and on a tie the first one iterated is kept.
            synchronized(fileTimes) {
                for ((file, time) in fileTimes) {
                    if (time < oldestTime) {
                        oldestTime = time
                        oldest = file
                    }
                }
            }
            var length = 0L
            oldest?.let {
                length = it.length()
                // The map entry goes only when delete succeeds, but the length is returned either
                // way.
                if (it.delete()) {
                    fileTimes.remove(it)
                }
            }
            return length
        }
    }

    public companion object {

        /* <Byte[]缓存> */
        private val BYCACHE = "by_"

        /* <Bitmap缓存> */
        private val BICACHE = "bi_"

        /* <Drawable缓存> */
        private val DRCACHE = "dr_"

        /* <字符串缓存> */
        private val STCACHE = "st_"

        /* <临时文件> */
        private val TEMP_PREFIX = "temp_"

        /* <缓存时间格式> */
        private val TEMP_TIME_FORMAT = "%010d"

        /**
         * Expands to _$%010d$_, the expiry second zero-padded to ten digits, e.g. expiry 42 gives
         * _$0000000042$_, 14 characters matching TEMP_HEAD_LENGTH.
         */
        private val TEMP_HEAD_PREFIX = "_\$$TEMP_TIME_FORMAT\$_"

        /* <时间头长度> */
        private val TEMP_HEAD_LENGTH = 14

        /**
         * Plain HashMap; entries are added only under the class lock in getInstance.
         */
        private val instances = HashMap<String, CacheUtil>()

        /**
         * Created on first use from a ThreadUtil executor and shared by every CacheUtil and
         * DiskCacheManager.
         */
        private val cacheUtilScope by lazy {
            val dispatcher = ThreadUtil.obtainExecutor(
                Thread.NORM_PRIORITY,
                "CacheUtil"
            ).asCoroutineDispatcher()
            val exceptionHandler = CoroutineExceptionHandler { context, t ->
                LogUtils.logWarn("CacheUtil:${context[CoroutineName]}", t.message)
            }
            // SupervisorJob keeps one failed job from cancelling the scope, and the handler logs
            // uncaught failures with the coroutine's name.
            CoroutineScope(dispatcher + SupervisorJob() + exceptionHandler)
        }

        private val scope: CoroutineScope
            get() = cacheUtilScope

        @JvmStatic
        @JvmOverloads
        public fun getInstance(
            file: File? = null,
            maxSize: Long = Long.MAX_VALUE,
            maxCount: Int = Int.MAX_VALUE,
        ): CacheUtil {
            // The default directory is cacheUtil under the app cache dir. The key joins absolute
            // path, maxSize and maxCount, e.g. /c with 100 and 5 gives /c_100_5.
            val dir = file ?: File(AppUtil.getContext().cacheDir, "cacheUtil")
            val key = dir.absoluteFile.toString() + "_" + maxSize + "_" + maxCount
            // Checked once without the lock for the common hit, then again inside it so two racing
            // callers end up with one instance.
            instances[key]?.let { return it }
            synchronized(CacheUtil::class) {
                instances[key]?.let { return it }
                val cacheUtil = CacheUtil(key, dir, maxSize, maxCount)
                instances[key] = cacheUtil
                return cacheUtil
            }
        }

        private fun copyRange(src: ByteArray?, start: Int, end: Int): ByteArray? {
            src ?: return null
            // Returns null when start lies past the end or the range is empty; an end beyond the
            // array leaves the tail zero-filled, since only the available bytes are copied.
            if (src.size < start) {
                return null
            } else {
                val length = end - start
                if (length <= 0) {
                    return null
                }
                val dst = ByteArray(length)
                val copySize = Math.min(src.size - start, length)
                System.arraycopy(src, start, dst, 0, copySize)
                return dst
            }
        }

        private fun makeTempHeader(saveTime: Int): String =
            String.format(Locale.ROOT, TEMP_HEAD_PREFIX, System.currentTimeMillis() / 1000 + saveTime)

        private fun hasHeader(bytes: ByteArray?): Boolean {
            if (bytes == null || bytes.size < TEMP_HEAD_LENGTH) {
                return false
            }
            // Only the two marker bytes at each end are checked; the digits between them are
            // parsed in parseExpiry.
            return bytes[0].toInt() == '_'.code && bytes[1].toInt() == '$'.code &&
                bytes[TEMP_HEAD_LENGTH - 2].toInt() == '$'.code && bytes[TEMP_HEAD_LENGTH - 1].toInt() == '_'.code
        }

        private fun unwrapBytes(bytes: ByteArray?): ByteArray? {
            if (hasHeader(bytes)) {
                // Strips the 14-byte header; a header with no payload gives null via copyRange.
                return copyRange(bytes, TEMP_HEAD_LENGTH, bytes!!.size)
            }
            return bytes
        }

        private fun parseExpiry(bytes: ByteArray): Long {
            var time = -1L
            if (hasHeader(bytes)) {
                // Bytes 2 to 11 hold the digits; a non-numeric value leaves -1, which isExpired
                // treats as never expiring.
                val timeBytes = copyRange(bytes, 2, TEMP_HEAD_LENGTH - 2)
                if (timeBytes == null) {
                    return time
                }
                val timeStr = String(timeBytes, Charsets.UTF_8)
                try {
                    time = timeStr.toLong()
                } catch (exception: NumberFormatException) {
                }
            }
            return time
        }

        private fun wrapWithHeader(saveTime: Int, data: ByteArray?): ByteArray {
            // Null data becomes an empty array with no header.
            if (data == null) {
                return ByteArray(0)
            }
            val header = makeTempHeader(saveTime).toByteArray(Charsets.UTF_8)
            val buffer = ByteArray(header.size + data.size)
            System.arraycopy(header, 0, buffer, 0, header.size)
            System.arraycopy(data, 0, buffer, header.size, data.size)
            return buffer
        }

        private fun isExpired(bytes: ByteArray?): Boolean {
            bytes ?: return false
            // Null bytes and headerless data never expire; expiry 100 is still valid at second 100
            // and expired from 101.
            val expiryTime = parseExpiry(bytes)
            // 时间头中保存的是秒
            return expiryTime != -1L && System.currentTimeMillis() / 1000 > expiryTime
        }
    }

}
