/*
 * Thin wrappers over System library loading, plus helpers that build the library file name and
 * list the device's ABIs for SoLoader.
 */
package com.oplus.feed.base.utils;

import android.os.Build;
import android.text.TextUtils;

class SystemLibLoader {
    public static void loadSystemLibrary(String name) {
        System.loadLibrary(name);
    }

    public static void loadLibraryPath(String libPath) {
        System.load(libPath);
    }

    public static String mapLibName(String name) {

        // A name like libfoo.so is used as is, while foo becomes the platform file name, libfoo.so
        // on Android.
        if (name.startsWith("lib") && name.endsWith(".so")) {
            return name;
        } else {
            return System.mapLibraryName(name);
        }
    }

    public static String[] getSupportedAbis() {

        String[] supported;
        if ((supported = Build.SUPPORTED_ABIS).length > 0) {
            return supported;
        }

        // Reached only when SUPPORTED_ABIS is empty; CPU_ABI2 is added when it is non-empty.
        String abi1 = Build.CPU_ABI;
        String abi2 = Build.CPU_ABI2;

        if (!TextUtils.isEmpty(abi2)) {
            supported = new String[]{abi1, abi2};
        } else {
            supported = new String[]{abi1};
        }

        return supported;
    }

    public SystemLibLoader() {
    }
}
