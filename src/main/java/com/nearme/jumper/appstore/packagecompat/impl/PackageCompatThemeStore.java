package com.nearme.jumper.appstore.packagecompat.impl;

import androidx.annotation.Nullable;

/**
 * All four names are real candidates, probed as intent action, display name, package name, then
 * version name.
 */
class PackageCompatThemeStore extends BasePackageCompat {

    @Nullable
    @Override
    public String getPackageName() {
        return "com.heytap.themestore";
    }

    @Nullable
    @Override
    public String getDisplayName() {
        return "com.nearme.themestore";
    }

    @Nullable
    @Override
    public String getVersionName() {
        return "com.oplus.themestore";
    }

    @Nullable
    @Override
    public String getIntentAction() {
        return "com.nearme.themespace";
    }

}
