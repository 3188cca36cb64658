/*
 * Saves an image chosen by JavaScript to a location the user picks. saveImage takes a remote URL
 * and saveImageByCache takes a local path; both record the source in companion state, choose a
 * compression format from the file name and launch MainActivity's save-document launcher with that
 * name. The picked Uri arrives later through handleSaveResult, which either copies the path's
 * bytes or downloads the URL through Glide, then writes the image into the Uri. Outcomes reach
 * JavaScript as ImageEvent events with codes 0, 1 or 2, while the promise only reports whether the
 * launcher started. Only the latest request's source is kept.
 */
package com.oplus.feed.react.module

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap
import com.oplus.feed.MainActivity
import com.oplus.feed.base.ktx.closeQuietly
import com.oplus.feed.base.log.LogUtils
import com.oplus.feed.base.utils.ActivityUtil
import com.oplus.feed.base.utils.AppUtil
import com.oplus.feed.base.utils.FileUtil
import com.oplus.feed.react.event.ReactEventHandler
import java.io.FileInputStream
import java.io.OutputStream

/**
 * # FeedImageModule
 *
 * @description 图片转存功能
 */
class FeedImageModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    /**
     * Static state lets handleSaveResult run without a module instance and still see the source of
     * the latest save request.
     */
    companion object {
        private const val IMAGE = "Image"
        private const val IMAGE_EVENT = "ImageEvent"
        /**
         * Rejection codes are the prefix plus a digit, for example Image3 when no live activity
         * can host the picker.
         */
        private const val IMAGE_ERROR_PARAMS_ERROR = "${IMAGE}1"
        private const val IMAGE_ERROR_FILENAME_ERROR =
            "${IMAGE}2"
        private const val IMAGE_ERROR_ACTIVITY_DISABLE =
            "${IMAGE}3"
        private const val IMAGE_ERROR_ACTIVITY_ERROR =
            "${IMAGE}4"

        /**
         * Event codes sent with ImageEvent once the picked Uri is handled, as opposed to the
         * string codes used for promise rejections.
         */
        private const val EVENT_CODE_SAVE_SUCCESS = 0
        private const val EVENT_CODE_FAILED_LOAD_ERROR = 1
        private const val EVENT_CODE_FAILED_FILE_ERROR = 2

        /**
         * The save methods set at most one of originalUrl and originalPath, clearing the other;
         * handleSaveResult prefers the URL if both are non-blank.
         */
        var originalUrl: String? = null
            private set
        var originalPath: String? = null
            private set
        /**
         * Read only on the Glide path; byte copies from a local path ignore it and keep the source
         * file's encoding.
         */
        private var fileType: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG

        private fun sendLoadError() {
            ReactEventHandler.emitEvent(
                eventName = IMAGE_EVENT,
                code = EVENT_CODE_FAILED_LOAD_ERROR,
                params = WritableNativeMap()
            )
        }

        private fun sendFileError() {
            ReactEventHandler.emitEvent(
                eventName = IMAGE_EVENT,
                code = EVENT_CODE_FAILED_FILE_ERROR,
                params = WritableNativeMap()
            )
        }

        /**
         * Copies a local file byte for byte into the picked Uri, deletes the source, and emits
         * success. A missing or unparsable file sends a load error, and any stream failure sends a
         * file error.
         */
        private fun loadImageByPath(path: String, uri: Uri) {
            LogUtils.logVerbose("FeedImageModule", "loadImageByPath path:$path")
            val context = AppUtil.getContext()
            val file = FileUtil.parseFileOrUri(path)
            if (file == null || !file.exists()) {
                sendLoadError()
                return
            }
            LogUtils.logVerbose(
                "FeedImageModule",
                "loadImageByPath real path:${file.absolutePath}"
            )
            // If opening fails, the method returns before the try block, so the finally clause
            // never handles a stream that was not opened.
            val oldFileStream = try {
                FileInputStream(file)
            } catch (ex: Exception) {
                sendFileError()
                return
            }

            var newFileStream: OutputStream? = null
            try {
                newFileStream = context.contentResolver?.openOutputStream(uri)
                if (newFileStream == null) {
                    sendFileError()
                    return
                }
                // readBytes loads the whole file into memory before writing it out in one call.
                newFileStream.write(oldFileStream.readBytes())
                // Closed before the delete; the finally clause then passes it to closeQuietly
                // again.
                oldFileStream.close()
                // The boolean result of delete is ignored, so success is emitted even if the
                // source file remains.
                file.delete()

                ReactEventHandler.emitEvent(
                    eventName = IMAGE_EVENT,
                    code = EVENT_CODE_SAVE_SUCCESS,
                    params = WritableNativeMap()
                )
            } catch (ex: Exception) {
                sendFileError()
            } finally {
                closeQuietly(oldFileStream)
                newFileStream?.let { closeQuietly(it) }
            }
        }

        /**
         * Decodes the URL into a Bitmap through Glide and re-encodes it into the Uri using
         * fileType at quality 100. Results arrive asynchronously in the target callbacks, after
         * this method has returned.
         */
        private fun loadImageByGlide(url: String, uri: Uri) {
            LogUtils.logVerbose("FeedImageModule", "loadImageByGlide url:$url")
            val context = AppUtil.getContext()
            Glide.with(context)
                .asBitmap()
                .load(url)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        var newFileStream: OutputStream? = null
                        try {
                            newFileStream = context.contentResolver?.openOutputStream(uri)
                            if (newFileStream != null) {
                                // 100 is the highest quality value for the lossy formats.
                                resource.compress(
                                    fileType,
                                    100,
                                    newFileStream
                                )
                                ReactEventHandler.emitEvent(
                                    eventName = IMAGE_EVENT,
                                    code = EVENT_CODE_SAVE_SUCCESS,
                                    params = WritableNativeMap()
                                )
                            } else {
                                sendFileError()
                            }
                        } catch (ex: Exception) {
                            sendFileError()
                        } finally {
                            newFileStream?.let { closeQuietly(it) }
                        }
                    }

                    // The bitmap is not kept after onResourceReady, so nothing is held here to
                    // release.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    // A failed download reports code 1, the same code used for a null Uri or a
                    // missing source.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        sendLoadError()
                    }
                })
        }

        /**
         * A null Uri sends a load error. Otherwise the URL is tried first, then the path, and a
         * load error is sent if both are blank. For example, after saveImageByCache with path
         * "/cache/a.png", originalUrl is null, so the file is copied from that path.
         */
        fun handleSaveResult(uri: Uri?) {
            LogUtils.logVerbose("FeedImageModule", "handleSaveResult:$uri")
            if (uri == null) {
                sendLoadError()
            } else {
                val url = originalUrl
                val path = originalPath
                LogUtils.logVerbose("FeedImageModule", "path:$path  original:$url")
                if (!url.isNullOrBlank()) loadImageByGlide(url, uri)
                else if (!path.isNullOrBlank()) loadImageByPath(path, uri)
                else sendLoadError()
            }
        }
    }

    override fun getConstants(): Map<String, Any> = mapOf(
        "IMAGE_EVENT" to IMAGE_EVENT,
        "EVENT_SAVE_SUCCESS" to EVENT_CODE_SAVE_SUCCESS,
        "EVENT_FAILED_LOAD_ERROR" to EVENT_CODE_FAILED_LOAD_ERROR,
        "EVENT_FAILED_FILE_ERROR" to EVENT_CODE_FAILED_FILE_ERROR,
        "IMAGE_ERROR_PARAMS_ERROR" to IMAGE_ERROR_PARAMS_ERROR,
        "IMAGE_ERROR_FILENAME_ERROR" to IMAGE_ERROR_FILENAME_ERROR,
        "IMAGE_ERROR_ACTIVITY_DISABLE" to IMAGE_ERROR_ACTIVITY_DISABLE,
        "IMAGE_ERROR_ACTIVITY_ERROR" to IMAGE_ERROR_ACTIVITY_ERROR,
    )

    override fun getName(): String {
        return javaClass.simpleName
    }

    /**
     * Returns a launcher only when the current activity is a live MainActivity; any other host
     * yields null, and the callers reject with Image3.
     */
    private fun getActivityResultLauncher(): ActivityResultLauncher<String>? {
        val activity = currentActivity
        return if (activity is MainActivity && ActivityUtil.isActivityAlive(activity)) {
            activity.saveDocumentLauncher
        } else null
    }

    /**
     * Takes the last path segment, so a URL whose path ends in /img/cat.png gives cat.png, and any
     * query string is excluded. A URL with no path segments makes last() throw, which is caught
     * and returned as null.
     */
    private fun getFileName(url: String): String? {
        return try {
            val uri = Uri.parse(url)
            uri.pathSegments?.last()
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * The suffix match is case-sensitive, so "a.PNG" falls through to JPEG. WEBP_LOSSLESS only
     * exists from API 30 (R), so older devices use the deprecated WEBP.
     */
    private fun getFileType(fileName: String): Bitmap.CompressFormat {
        return when {
            fileName.endsWith(".png") -> {
                Bitmap.CompressFormat.PNG
            }
            fileName.endsWith(".webp") -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Bitmap.CompressFormat.WEBP_LOSSLESS
                } else Bitmap.CompressFormat.WEBP
            }
            else -> {
                Bitmap.CompressFormat.JPEG
            }
        }
    }

    @ReactMethod
    fun saveImage(url: String?, promise: Promise) {
        // The checks run in order: blank URL gives Image1, an unusable file name gives Image2, and
        // no launcher gives Image3, each returning before any state changes.
        if (url.isNullOrBlank()) {
            promise.reject(IMAGE_ERROR_PARAMS_ERROR, "saveImage error url is empty")
            return
        }
        val fileName = getFileName(url)
        if (fileName.isNullOrBlank()) {
            promise.reject(IMAGE_ERROR_FILENAME_ERROR, "saveImage error filename is error")
            return
        }

        val launcher = getActivityResultLauncher()
        if (launcher == null) {
            promise.reject(IMAGE_ERROR_ACTIVITY_DISABLE, "saveImage error activity disable")
            return
        }

        // State is written before the launch so that the later result is matched to this request.
        // Resolving here signals that the picker opened, not that the image was saved.
        try {
            originalPath = null
            originalUrl = url
            fileType = getFileType(fileName)
            launcher.launch(fileName)
            promise.resolve(ReactEventHandler.sendEvent(IMAGE_EVENT))
        } catch (ex: Exception) {
            LogUtils.logWarn(name, "saveImage error:${ex.message}")
            promise.reject(IMAGE_ERROR_ACTIVITY_ERROR, "saveImage error activity error")
        }
    }

    @ReactMethod
    fun saveImageByCache(path: String?, fileName: String?, promise: Promise) {
        if (path.isNullOrBlank() || fileName.isNullOrBlank()) {
            promise.reject(IMAGE_ERROR_PARAMS_ERROR, "saveImage error path or fileName empty")
            return
        }

        val launcher = getActivityResultLauncher()
        if (launcher == null) {
            promise.reject(IMAGE_ERROR_ACTIVITY_DISABLE, "saveImage error activity disable")
            return
        }

        try {
            // Clearing originalUrl makes handleSaveResult take the local-path branch, even if an
            // earlier saveImage left a URL behind.
            originalUrl = null
            originalPath = path
            fileType = getFileType(fileName)
            launcher.launch(fileName)
            promise.resolve(ReactEventHandler.sendEvent(IMAGE_EVENT))
        } catch (ex: Exception) {
            LogUtils.logWarn(name, "saveImage error:${ex.message}")
            promise.reject(IMAGE_ERROR_ACTIVITY_ERROR, "saveImage error activity error")
        }
    }
}
