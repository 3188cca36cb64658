/*
 * Supplies the browser candidates: the oldest, old and current names are real, while the new slot
 * is empty and so never matches during probing.
 */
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
    public String getOldPackageName() {
        return "com.coloros.browser";
    }

    @Nullable
    @Override
    public String getNewPackageName() {
        return "";
    }

    @Nullable
    @Override
    public String getOldestPackageName() {
        return "com.android.browser";
    }

}
