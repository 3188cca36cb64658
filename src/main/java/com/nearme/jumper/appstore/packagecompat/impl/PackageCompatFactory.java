/*
 * Maps string keys to IPackageCompat instances, preloaded with five named apps in the static
 * block. For a key with no mapping, getCompat creates a PackageOtherApp that treats the key itself
 * as a package name, then stores it in the shared map.
 */
package com.nearme.jumper.appstore.packagecompat.impl;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nearme.jumper.appstore.packagecompat.IPackageCompat;

import java.util.HashMap;
import java.util.Map;

public class PackageCompatFactory {

    public static final Map<String, IPackageCompat> compats = new HashMap<>();

    static {
        compats.put("browser", new PackageCompatBrowser());
        compats.put("market", new PackageCompatMarket());
        compats.put("theme", new PackageCompatThemeStore());
        compats.put("pictorial", new PackageCompatPictorial());
        compats.put("games", new PackageCompatGame());
    }

    /**
     * 获取软件包信息类
     */
    public static IPackageCompat getCompat(@NonNull String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        IPackageCompat compat = compats.get(string);

        if (compat == null) {
            compat = new PackageOtherApp(string);
            // Caching means later calls with the same key return this same instance instead of
            // building a new one.
            compats.put(string, compat);
        }
        return compat;
    }

}
