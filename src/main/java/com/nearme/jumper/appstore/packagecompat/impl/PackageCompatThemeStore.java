package com.nearme.jumper.appstore.packagecompat.impl;

import androidx.annotation.Nullable;

/**
 * All four names are real candidates, probed as oldest, old, current, then new package name.
 */
class PackageCompatThemeStore extends BasePackageCompat {

    @Nullable
    @Override
    public String getPackageName() {
        return "com.heytap.themestore";
    }

    @Nullable
    @Override
    public String getOldPackageName() {
        return "com.nearme.themestore";
    }

    @Nullable
    @Override
    public String getNewPackageName() {
        return "com.oplus.themestore";
    }

    @Nullable
    @Override
    public String getOldestPackageName() {
        return "com.nearme.themespace";
    }

}
