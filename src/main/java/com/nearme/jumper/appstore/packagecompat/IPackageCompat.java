/*
 * Describes one app known under old, new and oldest package names, answering install, support and
 * version checks and building launch URIs against a Context; PackageHelper obtains an instance per
 * key and forwards each query to it.
 */
package com.nearme.jumper.appstore.packagecompat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IPackageCompat {
    @Nullable
    String getPackageName();

    boolean isVersionSupported(@NonNull Context context, int ver);

    @Nullable
    String getNewPackageName();

    @Nullable
    String getOldPackageName();

    @Nullable
    String getLaunchUri(@NonNull Context context, int ver);

    /**
     * 目标包是否已经安装
     */
    boolean isInstalled(@NonNull Context context);

    /**
     * 已安装且是否支持
     */
    boolean isSupported(@NonNull Context context);

    @Nullable
    String getOldestPackageName();

    @Nullable
    String getMarketPackage(@NonNull Context context);
}
