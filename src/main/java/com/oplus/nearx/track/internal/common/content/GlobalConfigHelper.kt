/*
 * Keeps process-wide SDK state in volatile fields: context, region, consent and debug flag. The
 * context must be set by init or initContext before context, getApplication or getStdIdManager is
 * read, or an IllegalStateException follows. The consent flag alone answers isCtaOpen,
 * isUploadAllowed and isNetworkAllowed; the environment and multi-process answers are fixed.
 */
package com.oplus.nearx.track.internal.common.content

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import com.oplus.nearx.track.internal.common.TrackEnv
import com.oplus.nearx.track.internal.utils.DefaultLogHook
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import com.oplus.nearx.track.internal.utils.ProcessUtil

/**
 * Process-wide settings of the SDK, filled by TrackApi.staticInit (or, for the context alone, by a
 * storage provider that starts before the application).
 */
object GlobalConfigHelper {

    /**
     * Null until initContext runs; only the context getter reads it, turning null into an
     * exception.
     */
    @Volatile
    private var appContext: Context? = null

    val context: Context
        get() = appContext ?: throw IllegalStateException("track sdk context is not initialized")

    /** Region code of the app, e.g. "CN". */
    @Volatile
    var region: String = ""

    const val sdkVersionName: String = "3.4.11"

    /** Consent to use the network and upload, set from StaticConfig. */
    @Volatile
    private var ctaOpen: Boolean = false

    @Volatile
    private var debug: Boolean = false

    /** HLog settings handed to HLogManager.init; none are set by this app. */
    val hLogSettings: Any? = null

    /** Uploads run in the main process, which hosts the storage providers. */
    val enableUploadProcess: Boolean
        get() = ProcessUtil.isMainProcess()

    val isUploadAllowed: Boolean
        get() = ctaOpen

    private var stdIdManager: DefaultApkBuildInfo? = null

    fun initContext(ctx: Context) {
        // Keeps the application context when there is one, otherwise ctx itself.
        appContext = ctx.applicationContext ?: ctx
    }

    fun isInitialized(): Boolean = appContext != null

    fun init(application: Application, region: String, ctaOpen: Boolean) {
        initContext(application)
        this.region = region
        this.ctaOpen = ctaOpen
        // A debuggable build sets DefaultLogHook enabled; any other build clears it, also on a
        // repeated init.
        debug = (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        DefaultLogHook.getInstance().enabled = debug
    }

    /**
     * The cast holds only when the stored context is the Application itself.
     */
    fun getApplication(): Application = context as Application

    fun isDebug(): Boolean = debug

    fun isCtaOpen(): Boolean = ctaOpen

    fun isNetworkAllowed(): Boolean = ctaOpen

    fun isUploadProcess(): Boolean = enableUploadProcess

    /** This app runs the SDK in one process. */
    fun isMultiProcess(): Boolean = false

    /** This app talks to the release servers. */
    fun getEnv(): TrackEnv = TrackEnv.RELEASE

    fun getTrackEnv(): TrackEnv = TrackEnv.RELEASE

    /** Encryption parameter for HTTP-DNS; this app sets none. */
    fun getEncryptParam(): Any? = null

    fun getAppVersion(): String = PhoneMsgUtil.getAppVersionName()

    /**
     * Synchronized so concurrent first calls share one DefaultApkBuildInfo, built from context and
     * kept for the life of the process.
     */
    @Synchronized
    fun getStdIdManager(): DefaultApkBuildInfo =
        stdIdManager ?: DefaultApkBuildInfo(context).also { stdIdManager = it }
}
