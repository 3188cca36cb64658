package com.nearme.jumper.appstore.packagecompat.impl;

import androidx.annotation.Nullable;

class PackageCompatBrowser extends BasePackageCompat {

    @Nullable
    @Override
    public String getPackageName() {
        return "com.heytap.browser";
    }

    @Nullable
    @Override
    public String getDisplayName() {
        return "com.coloros.browser";
    }

    @Nullable
    @Override
    public String getVersionName() {
        // An empty name is never matched, so only three browser names are probed.
        return "";
    }

    @Nullable
    @Override
    public String getIntentAction() {
        return "com.android.browser";
    }

}
