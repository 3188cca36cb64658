/*
 * Carries a web page's requests to Android activities and permissions from a React Native module.
 * A file chooser request starts a chooser activity and keeps the page's callback in
 * filePathCallback. The activity listener, registered in init and removed in invalidate, answers
 * that callback once when a FILE_CHOOSER_REQUEST result arrives. Location, camera and microphone
 * prompts and downloads all go through withPermissions, which checks the held permissions and asks
 * the activity only when one is missing. captureUri links the camera option offered when the
 * chooser starts to the file looked up when it returns.
 */
package com.oplus.feed.react.webview

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.modules.core.PermissionListener
import com.oplus.feed.base.log.LogUtils
import com.oplus.feed.component.webview.IWebViewComponent
import com.oplus.feed.component.webview.bean.IGeolocationPermission
import com.oplus.feed.component.webview.bean.IPermissionRequest
import com.oplus.feed.component.webview.bean.IValueCallback
import com.oplus.feed.ktx.getPermissionAwareActivity
import com.sylelix.ostitch.model.ComponentRequest
import java.io.File

/**
 * Serves what the web views ask of the app: the file chooser (with camera capture through
 * FeedWebViewFileProvider), location and camera/microphone permission prompts, and downloads.
 */
class WebViewModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    companion object {
        private const val TAG = "WebViewModule"
        /**
         * Request code shared by startFileChooser and the activity listener; results that carry
         * any other code are ignored.
         */
        const val FILE_CHOOSER_REQUEST = 3001
        /**
         * Tags this module's permission prompts, so the listener in withPermissions reacts only to
         * its own result.
         */
        private const val PERMISSION_REQUEST = 3002
    }

    /**
     * The page's pending chooser callback; set in startFileChooser and cleared once answered, so
     * at most one is ever pending.
     */
    private var filePathCallback: IValueCallback<Array<Uri?>?>? = null
    /**
     * Content URI of the camera output for the current chooser, or null when no camera was
     * offered; chosenUris falls back to it.
     */
    private var captureUri: Uri? = null

    private val activityListener = object : BaseActivityEventListener() {
        override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode != FILE_CHOOSER_REQUEST) return
            val callback = filePathCallback ?: return
            // Cleared before answering, so a repeated or late result finds nothing and the page is
            // answered only once.
            filePathCallback = null
            // Any result other than RESULT_OK, such as backing out, answers null, which the page
            // sees as a cancel.
            callback.onReceiveValue(if (resultCode == Activity.RESULT_OK) chosenUris(data) else null)
        }
    }

    init {
        // Without this registration the chooser result would never reach filePathCallback.
        context.addActivityEventListener(activityListener)
    }

    /**
     * The module is registered under the class name, here "WebViewModule", so renaming the class
     * renames the module.
     */
    override fun getName(): String = javaClass.simpleName

    override fun invalidate() {
        // Unhooks the listener when the context is torn down, so a dead module gets no further
        // results.
        reactApplicationContext.removeActivityEventListener(activityListener)
    }

    private fun chosenUris(data: Intent?): Array<Uri?>? {
        val clip = data?.clipData
        // Multiple selections arrive in clipData; each item's uri is taken, null ones included.
        if (clip != null) return Array(clip.itemCount) { clip.getItemAt(it).uri }
        data?.data?.let { return arrayOf(it) }
        // no document picked: the camera's picture, when one was taken
        val file = captureUri?.lastPathSegment?.let { File(captureDir(), it) }
        // length() is 0 for a missing or empty file, so a camera that was opened and closed
        // without a shot gives null, a cancel.
        return if (file != null && file.length() > 0) arrayOf(captureUri) else null
    }

    /**
     * Created on demand; chosenUris looks for the camera file by its name in this same directory.
     */
    private fun captureDir() = File(reactApplicationContext.cacheDir, "webview").apply { mkdirs() }

    /**
     * Opens a document picker for the accepted types (several files when [multiple]); image
     * types also offer the camera. The result goes to [callback]; false when no activity is there.
     */
    fun startFileChooser(acceptTypes: Array<String>?, multiple: Boolean, callback: IValueCallback<Array<Uri?>?>?): Boolean {
        val activity = currentActivity ?: return false
        // An earlier request still waiting is answered with null first, so its page is not left
        // waiting on a callback that is about to be replaced.
        filePathCallback?.onReceiveValue(null)
        filePathCallback = callback
        val types = acceptTypes?.filter { it.isNotBlank() }?.toTypedArray().orEmpty()
        val pick = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
            .setType(if (types.size == 1) types[0] else "*/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
        if (types.size > 1) pick.putExtra(Intent.EXTRA_MIME_TYPES, types)
        val chooser = Intent.createChooser(pick, null)
        // Reset so that a camera file from an earlier chooser is not returned for this one.
        captureUri = null
        // The camera is offered when no type is given or any type starts with image;
        // ["application/pdf"], for example, offers no camera.
        if (types.isEmpty() || types.any { it.startsWith("image") }) {
            val file = File(captureDir(), "capture_${System.currentTimeMillis()}.jpg")
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // fails.
            captureUri = FileProvider.getUriForFile(
                activity, activity.packageName + ".webview.fileprovider", file
            )
            // The camera writes into captureUri, and the write grant lets the camera app open it.
            val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // Shown beside the picker apps in the chooser.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
        }
        // False tells the caller that the chooser did not open.
        return try {
            activity.startActivityForResult(chooser, FILE_CHOOSER_REQUEST)
            true
        } catch (e: Exception) {
            LogUtils.logWarn(TAG, "file chooser failed:${e.message}")
            filePathCallback = null
            false
        }
    }

    /** Asks for location when it isn't granted yet; the page gets the answer, not retained. */
    fun requestGeolocation(origin: String, callback: IGeolocationPermission) {
        // Either location permission is enough: any held or granted one makes granted non-empty
        // and allows the origin.
        withPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) { granted ->
            callback(origin, granted.isNotEmpty(), false)
        }
    }

    /**
     * Camera and microphone need the app's own permission; protected media is granted only when
     * the view allows it.
     */
    fun requestPermissions(request: IPermissionRequest, allowsProtectedMedia: Boolean) {
        // Null resources count as none.
        val resources = request.getResources().orEmpty()
        // Only video and audio capture map to app permissions; video plus protected media, for
        // example, asks only for CAMERA.
        val needed = resources.mapNotNull {
            when (it) {
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
                else -> null
            }
        }.toTypedArray()
        withPermissions(needed) { granted ->
            val allowed = resources.filter {
                when (it) {
                    PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA in granted
                    PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO in granted
                    PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID -> allowsProtectedMedia
                    else -> true
                }
            }
            // Grants only the allowed subset; with video and audio asked and only CAMERA granted,
            // video alone is granted.
            if (allowed.isEmpty()) request.deny() else request.grant(allowed.toTypedArray())
        }
    }

    /** Calls [onResult] with the permissions held, asking the user for the missing ones first. */
    private fun withPermissions(permissions: Array<String>, onResult: (Set<String>) -> Unit) {
        val ctx = reactApplicationContext
        // held is taken before asking, so a prompt result adds to it. An empty list makes held and
        // permissions both size 0, which answers at once with an empty set.
        val held = permissions.filter {
            ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED
        }.toSet()
        val activity = ctx.getPermissionAwareActivity(TAG)
        // Also answers at once, with only what is held, when there is no activity to prompt from.
        if (held.size == permissions.size || activity == null) {
            onResult(held)
            return
        }
        // Returning true lets the activity drop this listener after its one answer.
        activity.requestPermissions(permissions, PERMISSION_REQUEST, PermissionListener { code, names, results ->
            if (code != PERMISSION_REQUEST) return@PermissionListener false
            // names and results line up by index, and a missing result counts as refused. For
            // example, asking for FINE and COARSE while holding COARSE, then granting FINE, gives
            // both.
            onResult(held + names.filterIndexed { i, _ -> results.getOrNull(i) == PackageManager.PERMISSION_GRANTED })
            true
        })
    }

    /**
     * Hands the file to the system's DownloadManager (public Downloads folder), with the web
     * view's cookies for the url. Before Android 10 this needs the storage permission.
     */
    fun downloadFile(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?) {
        // From Q on nothing is asked, so granted and needed are both empty and the download goes
        // ahead.
        val needed = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else emptyArray()
        withPermissions(needed) { granted ->
            if (granted.size < needed.size) {
                LogUtils.logWarn(TAG, "download refused: no storage permission")
                return@withPermissions
            }
            // The same guessed name serves as the notification title and as the file name in
            // Downloads.
            val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
            val request = DownloadManager.Request(Uri.parse(url))
                .setMimeType(mimeType)
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            // The component is looked up by name; when it or its resolveUrl result is missing, no
            // Cookie header is sent.
            val cookie = ComponentRequest.Builder("FeedWebViewComponent", IWebViewComponent::class.java)
                .build().component?.resolveUrl(url)
            // DownloadManager fetches the file itself, without the page's session, so the cookie
            // and user agent are copied as request headers.
            if (cookie != null) request.addRequestHeader("Cookie", cookie)
            if (userAgent != null) request.addRequestHeader("User-Agent", userAgent)
            val manager = reactApplicationContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            manager.enqueue(request)
        }
    }
}
