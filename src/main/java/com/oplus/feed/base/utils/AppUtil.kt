/*
 * Holds the process-wide Application and exposes it as a Context. Capturing it for the first time
 * also registers DefaultActivityLifecycleImpl, which is what makes activity tracking and the
 * foreground and background listeners work. The application comes from initApplication or, on the
 * first getApplication, from a reflective lookup. exitApp finishes every tracked activity before
 * the process is killed.
 */
package com.oplus.feed.base.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Process

import com.oplus.feed.base.thread.ThreadUtil

import kotlin.jvm.JvmStatic

/**
 * Utility class for App.
 *
 */
public object AppUtil {
    private var application: Application? = null

    /**
     * add a status listener
     *
     * @param listener add a status listener
     */
    @JvmStatic
    public fun addStatusListener(listener: OnAppStatusChangedListener?) {
        DefaultActivityLifecycleImpl.addListener(listener)
    }

    /**
     * Exit app.
     */
    @JvmStatic
    public fun exitApp() {
        ActivityUtil.finishAllActivities()
        ThreadUtil.runOnMainThread {
            killProcess()
        }
    }

    /**
     * Kill process.
     */
    @JvmStatic
    public fun killProcess() {
        val pid = Process.myPid()
        Process.killProcess(pid)
        System.exit(0)
        throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
    }

    @JvmStatic
    public fun getApplication(): Application {
        // Later calls return the cached instance. A miss triggers the reflective lookup, which
        // also registers lifecycle callbacks, and throws NullPointerException if nothing is found.
        application?.let { return it }
        initApplication(DefaultActivityLifecycleImpl.getCurrentApplication())
        return application ?: throw NullPointerException("Application is null!")
    }

    @JvmStatic
    public fun getContext(): Context {
        return getApplication()
    }

    @JvmStatic
    public fun initApplication(application: Application?) {
        if (null == application) {
            return
        }
        // Only the first non-null application is kept, so callbacks are registered once and later
        // calls are ignored.
        if (null == AppUtil.application) {
            AppUtil.application = application
            DefaultActivityLifecycleImpl.register(application)
        }
    }

    public interface OnAppStatusChangedListener {
        /**
         * App foreground
         */
        public fun onAppForeground(activity: Activity)

        /**
         * App background
         */
        public fun onAppBackground(activity: Activity)
    }
}
