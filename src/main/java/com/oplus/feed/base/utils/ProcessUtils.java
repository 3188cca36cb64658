/*
 * Finds and caches the name of the current process. On Android P and later it asks Application
 * directly. Earlier versions scan the running app processes for this process's pid. If that yields
 * nothing, the name is read from ActivityThread through reflection. The result is kept in a
 * volatile static, so later calls return it without a new lookup.
 */
package com.oplus.feed.base.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.oplus.feed.base.log.LogUtils;

import java.util.List;

/**
 * Process utility implementation.
 */
public class ProcessUtils {

    /**
     * Volatile so that a name written by one thread is seen by the others; null means no lookup
     * has succeeded yet.
     */
    public static volatile String processName = null;

    public static String getProcessName(Context context) {
        if (processName == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = Application.getProcessName();
            } else {
                try {
                    // Any error from the process query is only logged, which leaves processName
                    // null so that the reflective fallback runs.
                    List<ActivityManager.RunningAppProcessInfo> processes = getRunningAppProcesses(context);
                    if (processes != null) {
                        for (ActivityManager.RunningAppProcessInfo info : processes) {
                            if (info.pid == android.os.Process.myPid()) {
                                processName = info.processName;
                                break;
                            }
                        }
                    }
                } catch (Throwable e) {
                    LogUtils.logVerbose("ProcessUtils", "getProcessName error:" + e.getMessage());
                }
            }

            // Also covers Android P and later when Application returned null.
            if (processName == null) {
                processName = getCurrentProcessName();
            }
        }

        return processName;
    }

    public static String getCurrentProcessName() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            return (String)activityThreadClass.getMethod("getProcessName").invoke(activityThread);
        } catch (Exception e) {
            // Unlike the other paths, a reflection failure here is not swallowed; it is rethrown
            // unchecked to the caller of getProcessName.
            throw new RuntimeException(e);
        }
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        if (context == null) {
            return null;
        }
        // A null context or a missing ActivityManager gives null, which getProcessName treats the
        // same as finding no match.
        return queryRunningAppProcesses((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
    }

    public static List<ActivityManager.RunningAppProcessInfo> queryRunningAppProcesses(ActivityManager am) {
        if (am == null) {
            return null;
        }
        return am.getRunningAppProcesses();
    }
}
