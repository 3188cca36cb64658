/*
 * Static front end over IPackageCompat: each method asks PackageCompatFactory for the compat
 * object of the given key and forwards the query to it. When no compat exists, the boolean checks
 * answer false and getMarketPackage answers null, so callers never handle a null compat
 * themselves.
 */
package com.nearme.jumper.appstore.packagecompat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nearme.jumper.appstore.packagecompat.impl.PackageCompatFactory;

public class PackageHelper {

    @Nullable
    public static String getMarketPackage(@NonNull Context context, @NonNull String oAppStorePkg) {
        IPackageCompat compat = PackageCompatFactory.getCompat(oAppStorePkg);
        return compat != null ? compat.getMarketPackage(context) : null;
    }

    public static String getLaunchUri(@NonNull Context context, @NonNull String oAppStorePkg, int requiredVer) {
        IPackageCompat compat = PackageCompatFactory.getCompat(oAppStorePkg);
        // Unlike the other methods, a missing compat falls back to the key itself, so
        // getLaunchUri(context, "x", 1) returns "x".
        return compat != null ? compat.getLaunchUri(context,requiredVer) : oAppStorePkg;
    }

    /**
     * 当前版本中是否可支持
     */
    public static boolean isSupported(@NonNull Context context, @NonNull String oAppStorePkg) {
        IPackageCompat compat = PackageCompatFactory.getCompat(oAppStorePkg);
        return compat != null && compat.isSupported(context);
    }

    public static boolean isInstalled(@NonNull Context context, @NonNull String oAppStorePkg) {
        IPackageCompat compat = PackageCompatFactory.getCompat(oAppStorePkg);
        return compat != null && compat.isInstalled(context);
    }

    public static boolean isVersionSupported(@NonNull Context context, @NonNull String oAppStorePkg, int requiredVer) {
        IPackageCompat compat = PackageCompatFactory.getCompat(oAppStorePkg);
        return compat != null && compat.isVersionSupported(context, requiredVer);
    }
}
