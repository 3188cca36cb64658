package com.nearme.jumper.appstore.packagecompat.impl;

import androidx.annotation.Nullable;

class PackageCompatMarket extends BasePackageCompat {

    @Nullable
    @Override
    public String getPackageName() {
        return "com.heytap.market";
    }

    @Nullable
    @Override
    public String getOldPackageName() {
        // An empty name always fails the install check, so only the oldest and current names
        // are probed.
        return "";
    }

    @Nullable
    @Override
    public String getNewPackageName() {
        return "";
    }

    @Nullable
    @Override
    public String getOldestPackageName() {
        return "com.oppo.market";
    }

}
