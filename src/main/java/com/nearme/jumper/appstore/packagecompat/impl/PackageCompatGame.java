package com.nearme.jumper.appstore.packagecompat.impl;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.nearme.jumper.appstore.packagecompat.PackageConstants;

class PackageCompatGame extends BasePackageCompat {

    @Nullable
    @Override
    public String getPackageName() {
        return "com.oplus.games";
    }

    @Nullable
    @Override
    public String getOldPackageName() {
        return PackageConstants.gameSpacePackage;
    }

    @Nullable
    @Override
    public String getNewPackageName() {
        return "";
    }

    @Nullable
    @Override
    public String getOldestPackageName() {
        return "com.coloros.gamespaceui";
    }

    /**
     * An installed candidate always wins. The version only decides the fallback.
     */
    @Nullable
    @Override
    public String getLaunchUri(Context context, int version) {
        String uri = getMarketPackage(context);
        if (!TextUtils.isEmpty(uri)) {
            return uri;
        }

        // Version 22 or more gives the package name, and 1 to 21 gives the oldest one. Zero or
        // a negative value gives the old one. For example, version 20 yields
        // "com.coloros.gamespaceui".
        if (version >= 22) {
            uri = getPackageName();
        } else if (version >= 19) {
            uri = getOldestPackageName();
        } else if (version > 0) {
            uri = getOldestPackageName();
        } else {
            uri = getOldPackageName();
        }

        return uri;
    }

}
