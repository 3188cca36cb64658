/*
 * Implements IPackageCompat by probing up to four candidate package names that subclasses supply,
 * in the fixed order oldest, old, current, new. getMarketPackage returns the first installed
 * candidate, and isSupported, isVersionSupported and getLaunchUri all build on it.
 * findEnabledPackage runs the same probe but also requires the application to be enabled, and
 * isInstalled relies on that stricter check. Every per-package query goes through PackageUtils,
 * which treats a null or empty name as absent, so a subclass turns off a slot by returning null or
 * an empty string.
 */
package com.nearme.jumper.appstore.packagecompat.impl;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nearme.jumper.appstore.packagecompat.IPackageCompat;

/**
 * 应用安装信息基类
 */
abstract class BasePackageCompat implements IPackageCompat {

    @Override
    public boolean isInstalled(@NonNull Context context) {
        // This uses the enabled check, not mere installation, so an installed but disabled package
        // makes this false while isSupported can still be true.
        return !TextUtils.isEmpty(findEnabledPackage(context));
    }

    @Override
    public boolean isVersionSupported(@NonNull Context context, int version) {
        String packageName = getMarketPackage(context);

        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        // Only the first installed candidate has its version checked; a newer candidate installed
        // alongside it is not consulted.
        return PackageUtils.isVersionAtLeast(context, packageName, version);
    }

    @Override
    @Nullable
    public String getLaunchUri(Context context, int version) {
        // Returns the first installed candidate, or else the oldest package name, whether or not
        // that package is installed.
        String packageName = getMarketPackage(context);

        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }

        return getOldestPackageName();
    }

    @Override
    public boolean isSupported(@NonNull Context context) {
        //如果可以检测到对应的包名，说明支持
        return !TextUtils.isEmpty(getMarketPackage(context));
    }

    @Override
    @Nullable
    public String getMarketPackage(@NonNull Context context) {
        // Probe order is oldest, old, current, new package name, and the first
        // installed one wins. Reordering changes the result when several are present. Null or
        // empty names are skipped because PackageUtils rejects them.
        String packageName = getOldestPackageName();
        if (PackageUtils.isInstalled(context, packageName)) {
            return packageName;
        }

        packageName = getOldPackageName();
        if (PackageUtils.isInstalled(context, packageName)) {
            return packageName;
        }

        packageName = getPackageName();
        if (PackageUtils.isInstalled(context, packageName)) {
            return packageName;
        }

        packageName = getNewPackageName();
        if (PackageUtils.isInstalled(context, packageName)) {
            return packageName;
        }

        return null;
    }

    /**
     * 找到enabled=true的包名
     */
    @Nullable
    public String findEnabledPackage(@NonNull Context context) {
        // Same probe order as getMarketPackage; returns null when no candidate is both installed
        // and enabled.
        String packageName = getOldestPackageName();
        if (PackageUtils.isEnabled(context, packageName)) {
            return packageName;
        }

        packageName = getOldPackageName();
        if (PackageUtils.isEnabled(context, packageName)) {
            return packageName;
        }

        packageName = getPackageName();
        if (PackageUtils.isEnabled(context, packageName)) {
            return packageName;
        }

        packageName = getNewPackageName();
        if (PackageUtils.isEnabled(context, packageName)) {
            return packageName;
        }

        return null;
    }

}
