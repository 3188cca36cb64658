/*
 * Answers three questions about a package through PackageManager.getPackageInfo: whether it is
 * installed, whether its application is enabled, and whether its versionCode reaches a minimum.
 * Each method returns false for a null or empty name and for any throwable, such as the
 * NameNotFoundException raised for an absent package.
 */
package com.nearme.jumper.appstore.packagecompat.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class PackageUtils {

    /**
     * 指定包名的软件是否被安装
     */
    public static boolean isInstalled(@NonNull Context context, @Nullable String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * 获取指定包名的Application.enable逻辑
     */
    public static boolean isEnabled(@NonNull Context context, @Nullable String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            // An installed but disabled package gives false here, though isInstalled reports true
            // for it.
            return packageInfo.applicationInfo.enabled;
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * 指定编码的版本是否大于等于
     */
    public static boolean isVersionAtLeast(@NonNull Context context, String packageName, int minVersion) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            // The comparison is inclusive: a versionCode of 20 with minVersion 20 gives true, and
            // 19 gives false.
            return packageInfo.versionCode >= minVersion;
        } catch (Throwable throwable) {
            return false;
        }
    }

}
