/*
 * Runs the app's one-time startup of Firebase, identity, advertising id, app-store jumping, event
 * tracking, logging, push and feedback. Each service is resolved through a named ComponentRequest,
 * and the result goes to a static holder such as JumperUtils, TrackEventUploadUtil or LogUtils.
 * Identity setup and the advertising id lookup run on ThreadUtil's executor, so they may finish
 * after init returns. The remaining steps run in order on the calling thread. The caller must pass
 * the Application, because the track uploader casts the context to it.
 */
package com.oplus.feed.init

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.facebook.common.logging.FLog
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.FirebasePerformance
import com.sylelix.ostitch.model.ComponentRequest
import com.oplus.feed.base.log.LogUtils
import com.oplus.feed.base.thread.ThreadUtil
import com.oplus.feed.base.track.IdentityHelperProxy
import com.oplus.feed.base.track.StatConstants
import com.oplus.feed.base.track.TrackConfig
import com.oplus.feed.base.track.TrackEventUploadUtil
import com.oplus.feed.base.utils.AppUtil
import com.oplus.feed.base.utils.IdUtils
import com.oplus.feed.base.utils.JumperUtils
import com.oplus.feed.base.utils.RegionUtil
import com.oplus.feed.base.utils.SharedPrefUtil
import com.oplus.feed.component.feedback.IFeedbackComponent
import com.oplus.feed.component.jumper.IJumpAppStoreComponent
import com.oplus.feed.component.log.ILogComponent
import com.oplus.feed.component.opush.IOPushComponent
import com.oplus.feed.component.track.ITrackComponent
import com.oplus.feed.component.track.IdentityComponent
import com.oplus.feed.react.ReactFlog
import java.util.concurrent.atomic.AtomicBoolean

object SdkInit {
    /**
     * Set on the first call; once true, later calls to init only log and skip all setup.
     */
    private var initStarted: AtomicBoolean = AtomicBoolean(false)
    @JvmStatic
    fun init(context: Context) {
        if(!initStarted.get()){
            initStarted.set(true)
            LogUtils.logVerbose("SdkInit", "sdkinit init")
            FirebaseApp.initializeApp(context)
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true)
            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true)
            // Resolved on the calling thread; if no component is registered under this name, the
            // helper handed to the background task is null.
            val request_identity: ComponentRequest<IdentityComponent> =
                ComponentRequest.Builder("IdentityHelperImpl", IdentityComponent::class.java)
                    .build()
            val identityHelper = request_identity.component?.identityHelper

            // 初始化获取Identity,异步方式
            ThreadUtil.getExecutor().execute {
                IdentityHelperProxy.initHelper(
                    context,
                    identityHelper
                )
            }

            // The background lookup starts only when no GAID is stored yet, so an empty or missing
            // stored value triggers it and a stored one skips it.
            if (TextUtils.isEmpty(SharedPrefUtil.getGoogleGaid(context))) {
                ThreadUtil.getExecutor().execute { IdUtils.getAdvertisingId(context) }
            }

            val request_jump: ComponentRequest<IJumpAppStoreComponent> =
                ComponentRequest.Builder("JumpAppStoreComponent", IJumpAppStoreComponent::class.java)
                    .build()
            // Because of !!, a missing JumpAppStoreComponent throws NullPointerException here and
            // stops the remaining steps, while initStarted is already true.
            JumperUtils.setProxy(request_jump.component!!.getJumperUtilProxy())
            val request_track: ComponentRequest<ITrackComponent> =
                ComponentRequest.Builder("RecordManagerImpl", ITrackComponent::class.java)
                    .build()
            val recordManager = request_track.component?.recordManager
            val trackConfig = TrackConfig.Builder()
                .setRegion(RegionUtil.getRegionCode())
                .setAppId(StatConstants.channelId)
                .setChannel(StatConstants.signKey)
                .setEnabled(false)
                .build()
            // The cast requires the Application itself; passing an Activity or any other Context
            // throws ClassCastException at this point.
            TrackEventUploadUtil.getInstance().init(context as Application, recordManager, trackConfig)


            initLog(context)
            val request_push: ComponentRequest<IOPushComponent> =
                ComponentRequest.Builder("OPushComponent", IOPushComponent::class.java)
                    .build()
            val oPushProxy = request_push.component?.oPushProxy
            // Starts push with the SDK's own logging off; a null proxy skips the call.
            oPushProxy?.init(context, false)
            // Added on the uploader only after its init call above has run.
            TrackEventUploadUtil.getInstance().addCommonParam("enter_id", "1")
            openFeedback()
        } else {
            LogUtils.logVerbose("SdkInit", "sdkinit is inting")
        }
    }

    /**
     * Resolves the feedback component and starts it; if none is registered, the safe call does
     * nothing.
     */
    private fun openFeedback() {
        val feedbackRequest: ComponentRequest<IFeedbackComponent> =
            ComponentRequest.Builder("FeedbackComponent", IFeedbackComponent::class.java)
                .build()
        feedbackRequest.component?.initFeedback()
    }

    /**
     * Installs the log proxy, flushes logs each time the app moves to the background, and routes
     * React Native's FLog output through ReactFlog into LogUtils.
     */
    private fun initLog(context: Context) {
        val logRequest: ComponentRequest<ILogComponent> =
            ComponentRequest.Builder("HLogComponent", ILogComponent::class.java)
                .build()
        LogUtils.setLogProxy(context, logRequest.component?.getLogProxy())
        // The listener stays registered for the life of the process, and foreground events are
        // ignored.
        AppUtil.addStatusListener(object : AppUtil.OnAppStatusChangedListener {
            override fun onAppForeground(activity: Activity) {}
            override fun onAppBackground(activity: Activity) {
                LogUtils.flushLogs(false)
            }
        })
        LogUtils.logInfo("LogUtils", "Test LogUtils")

        FLog.setLoggingDelegate(ReactFlog())
    }
}
