/*
 * Resolves a package name for a caller identified by uid and pid, using the context Epona
 * provides. The package manager's answer is used only when the uid maps to exactly one package.
 * Otherwise the running process with that pid is found, and its first listed package or its
 * trimmed process name is returned. An empty string comes back when there is no context, no
 * activity manager or no matching pid.
 */
package com.oplus.epona.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;

import com.oplus.epona.Epona;
import com.oplus.utils.Logger;

import java.util.List;

public class PackageUtils {

    public static String getPackageNameByUid(int uid, int pid) {
        String packageName = "";
        Context context = Epona.getContext();
        if (context == null) {
            return packageName;
        }

        PackageManager pm = context.getPackageManager();
        String[] packages = pm.getPackagesForUid(uid);
        // A shared uid yields several packages and an unknown uid yields null, so both cases fall
        // through to the pid lookup.
        if (packages != null && packages.length == 1) {
            return packages[0];
        }

        return getProcessNameByPid(context, pid);
    }

    public static String getProcessNameByPid(Context context, int pid) {
        String processName = "";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return processName;
        }

        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : appProcesses) {
            int appPid = appProcess.pid;
            try {
                // The loop stops at the first matching pid. An exception from getProcessName is
                // logged, the name stays "" and the search continues.
                if (appPid == pid) {
                    processName = getProcessName(appProcess);
                    break;
                }
            }catch (Exception e) {
                Logger.d("Epona->PackageUtils", "get processName form running app processes exception %s", e.getMessage());
            }
        }
        return processName;
    }

    public static String getProcessName(RunningAppProcessInfo appProcess) {
        String packageName = null;
        String[] pkgNameList = appProcess.pkgList;
        if (pkgNameList != null && pkgNameList.length != 0) {
            // The package list takes precedence, and only its first entry is used even when the
            // process hosts several packages.
            packageName = appProcess.pkgList[0];
        } else {
            String processName = appProcess.processName;
            packageName = processName;
            // Everything from the first colon on is dropped, e.g. "a.b:push" gives "a.b"; a name
            // without a colon is returned whole.
            if (processName.contains(":")) {
                packageName = processName.substring(0, processName.indexOf(":"));
            }
        }
        return packageName;
    }
}
