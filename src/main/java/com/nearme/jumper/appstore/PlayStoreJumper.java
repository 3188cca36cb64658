/*
 * Builds a market details URI for the given package, pins the intent to PLAY_STORE_PACKAGE and
 * starts it in a new task, returning whether the start succeeded.
 */
package com.nearme.jumper.appstore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the Play Store detail page of a package, used when no market app is installed.
 */
class PlayStoreJumper implements Jumper {
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public PlayStoreJumper() {
    }

    /**
     * Returns false if the launch throws.
     */
    public boolean jump(Context context, String pkgName) {
        try {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
            // With the package pinned, no other market app can take the intent; if that package is
            // absent the start throws and ends in the catch.
            it.setPackage(PLAY_STORE_PACKAGE);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Throwable e) {
            return false;
        }
        return true;
    }
}
