/*
 * Tracks live activities and the app's foreground state through Application lifecycle callbacks
 * once register is called, and notifies AppUtil status listeners when the app moves to the
 * foreground or background. Activities sit in a most-recent-first list: creation, start and resume
 * move an activity to the front, and destruction removes it. Stops caused by configuration changes
 * are counted apart from foreground starts, so a rotation is not reported as going to the
 * background. The current Application can also be found by reflection on the framework's activity
 * thread.
 */
package com.oplus.feed.base.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.oplus.feed.base.log.LogUtils

import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.jvm.JvmStatic

internal object DefaultActivityLifecycleImpl : Application.ActivityLifecycleCallbacks {
    /**
     * foregroundCount counts started activities. configChangeCount goes negative for each stop
     * caused by a configuration change, and the next start pays it back instead of counting as
     * foreground.
     */
    private var foregroundCount = 0
    private var configChangeCount = 0

    /**
     * Set when the last foreground activity stops. It is cleared by the next resume or by a
     * creation into an empty stack, and each of those clears dispatches a foreground event.
     */
    private var wasInBackground = false

    /**
     * Copy-on-write, so dispatch iterates a snapshot and listeners added during a callback don't
     * disturb it.
     */
    private val statusListeners =
        CopyOnWriteArrayList<AppUtil.OnAppStatusChangedListener?>()

    private val activityStack: LinkedList<Activity> = LinkedList<Activity>()

    @JvmStatic
    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    internal fun getCurrentApplication(): Application? {
        var app: Application? = null
        try {
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val activityThread = getActivityThread()
            if (null != activityThread) {
                val getApplicationMethod = activityThreadClass.getMethod("getApplication")
                val obj = getApplicationMethod.invoke(activityThread)
                if (obj is Application) {
                    app = obj
                }
            }
            if (app != null) {
                return app
            }
        } catch (e: Exception) {
            // ignore
        }
        return null
    }

    internal fun addListener(listener: AppUtil.OnAppStatusChangedListener?) {
        listener?.let {
            // Nulls and listeners already present by equals are ignored, so each listener is
            // called once per event.
            if (!statusListeners.contains(it)) {
                statusListeners.add(it)
            }
        }
    }

    /**
     * get all activities in the stack
     */
    internal fun getActivities(): List<Activity> {
        // Returns a copy so callers such as finishAllActivities can iterate while destroy
        // callbacks remove entries from the live list.
        return if (activityStack.isEmpty()) {
            emptyList()
        } else {
            LinkedList(activityStack)
        }
    }

    /**
     * ActivityThread
     */
    private fun getActivityThread(): Any? {
        // Tries the static sCurrentActivityThread field first and falls back to the
        // currentActivityThread() method when the field read fails or gives null.
        return activityThreadField ?: activityThreadFromMethod
    }

    @get:SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    private val activityThreadField: Any?
        get() {
            try {
                val activityThreadClass = Class.forName("android.app.ActivityThread")
                val activityThreadField = activityThreadClass.getDeclaredField("sCurrentActivityThread")
                if (null != activityThreadField) {
                    activityThreadField.isAccessible = true
                    return activityThreadField[null]
                }
            } catch (e: Exception) {
                // ignore
            }
            return null
        }

    @get:SuppressLint("PrivateApi")
    private val activityThreadFromMethod: Any?
        get() {
            try {
                val activityThreadClass = Class.forName("android.app.ActivityThread")
                val activityThreadMethod = activityThreadClass.getMethod("currentActivityThread")
                if (null != activityThreadMethod) {
                    return activityThreadMethod.invoke(null)
                }
            } catch (e: Exception) {
                // ignore
            }
            return null
        }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        LogUtils.logInfo(tag = "DefaultActivityLifecycleImpl", msg = "onActivityCreated:${activity.hashCode()}")
        // The first activity created into an empty stack reports foreground, and that report
        // stands for the resume after a background too.
        if (activityStack.isEmpty()) {
            wasInBackground = false
            dispatchAppStatus(activity, true)
        }
        moveActivityToTop(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        LogUtils.logInfo(tag = "DefaultActivityLifecycleImpl", msg = "onActivityDestroyed:${activity.hashCode()}")
        activityStack.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        LogUtils.logInfo(tag = "DefaultActivityLifecycleImpl", msg = "onActivityStarted:${activity.hashCode()}")
        // While the app is in the background the stack is left alone here, and the resume that
        // follows moves the activity to the front.
        if (!wasInBackground) {
            moveActivityToTop(activity)
        }
        // Example: one visible activity rotates. Its stop takes configChangeCount to -1, the
        // recreated activity's start brings it back to 0, and foregroundCount stays at 1.
        if (configChangeCount < 0) {
            ++configChangeCount
        } else {
            ++foregroundCount
        }
    }

    override fun onActivityStopped(activity: Activity) {
        LogUtils.logInfo(tag = "DefaultActivityLifecycleImpl", msg = "onActivityStopped:${activity.hashCode()}")
        if (activity.isChangingConfigurations) {
            --configChangeCount
        } else {
            --foregroundCount
            // Reaching zero or below marks the app as backgrounded and notifies listeners with the
            // activity that stopped last.
            if (foregroundCount <= 0) {
                wasInBackground = true
                dispatchAppStatus(activity, false)
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        LogUtils.logInfo(tag = "DefaultActivityLifecycleImpl", msg = "onActivitySaveInstanceState:${activity.hashCode()}")
    }

    override fun onActivityResumed(activity: Activity) {
        LogUtils.logInfo(tag = "DefaultActivityLifecycleImpl", msg = "onActivityResumed:${activity.hashCode()}")
        moveActivityToTop(activity)
        if (wasInBackground) {
            wasInBackground = false
            dispatchAppStatus(activity, true)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        LogUtils.logInfo(tag = "DefaultActivityLifecycleImpl", msg = "onActivityPaused:${activity.hashCode()}")
    }

    private fun moveActivityToTop(activity: Activity) {
        // Membership uses equals, and an activity already at the front is left in place.
        if (activityStack.contains(activity)) {
            if (activityStack.first != activity) {
                activityStack.remove(activity)
                activityStack.addFirst(activity)
            }
        } else {
            activityStack.addFirst(activity)
        }
    }

    internal fun register(app: Application) {
        app.registerActivityLifecycleCallbacks(this)
    }

    private fun dispatchAppStatus(activity: Activity, isForeground: Boolean) {
        if (statusListeners.isEmpty()) {
            return
        }
        for (listener in statusListeners) {
            listener?.let {
                if (isForeground) {
                    it.onAppForeground(activity)
                } else {
                    it.onAppBackground(activity)
                }
            }
        }
    }
}
