package com.nearme.jumper.appstore.packagecompat.impl;

import androidx.annotation.Nullable;

class PackageCompatPictorial extends BasePackageCompat {

    @Nullable
    @Override
    public String getPackageName() {
        return "com.heytap.pictorial";
    }

    @Nullable
    @Override
    public String getDisplayName() {
        // An empty name always fails the install check, so only the intent action and package name
        // are probed.
        return "";
    }

    @Nullable
    @Override
    public String getVersionName() {
        return "";
    }

    @Nullable
    @Override
    public String getIntentAction() {
        return "com.coloros.pictorial";
    }

}
