/*
 * Wraps one arbitrary package name as the only candidate, placed in the oldest slot so it is
 * probed first; the other three slots return null, so the base probing skips them.
 */
package com.nearme.jumper.appstore.packagecompat.impl;

import androidx.annotation.Nullable;

/**
 * 其他应用的跳转
 */
class PackageOtherApp extends BasePackageCompat {

    public String packageName;

    public PackageOtherApp(String packageName) {
        this.packageName = packageName;
    }

    @Nullable
    @Override
    public String getPackageName() {
        return null;
    }

    @Nullable
    @Override
    public String getOldPackageName() {
        return null;
    }

    @Nullable
    @Override
    public String getNewPackageName() {
        return null;
    }

    @Nullable
    @Override
    public String getOldestPackageName() {
        return packageName;
    }

}
