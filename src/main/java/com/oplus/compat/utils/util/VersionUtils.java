/*
 * Compares the running SDK level with two thresholds: isNewPlatform is true from R (API 30) on,
 * and isNewerPlatform from S (API 31) on.
 */
package com.oplus.compat.utils.util;

import android.os.Build;

/**
 * Platform checks of the compat layer. Platforms below the new one take the compat fallbacks.
 */
public class VersionUtils {

    public static boolean isNewPlatform() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isNewerPlatform() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}
