/*
 * Finds the OS version code and version name by trying several reflective sources in turn, and
 * caches each result in a static field. getOplusOsVersionCode tries two static version methods,
 * then derives a code from the version name. getOplusOsVersionName tries a RELEASE field and then
 * two SystemProperties keys. ReflectHelp does the lookups and returns the given default when a
 * class, member or value is missing, so 0 or "0" marks not found throughout. Diagnostic logging
 * runs only when isLogEnabled returns true.
 */
package com.oplus.feed.base.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.oplus.feed.base.log.LogUtils;
import com.oplus.feed.common.util.EraseBrandUtil;

/**
 * OS build version helper.
 */
public class OplusBuild {

    /**
     * Cache for the version name; null or empty means it has not been looked up yet.
     */
    public static String sOplusOsVersionName = null;
    /**
     * Cache for the version code; any non-null value, including 0, is returned as is without a new
     * lookup.
     */
    public static Integer sOplusOsVersionCode = null;
    /**
     * Debug flag read by isLogEnabled; it stays null until the first check sets it to false.
     */
    public static Boolean sIsDebug = null;
    public static String sTag = "market_oplus_build";

    /**
     * Version values.
     */
    public static class VERSION {
        /**
         * Os version code.
         */
        public static final int versionCode = getOplusOsVersionCode();

        /**
         * Os version name.
         */
        public static final String versionName = getOplusOsVersionName();

    }

    /**
     * Version codes.
     */
    public static class VERSION_CODES {
    }

    /**
     * Caches whatever the internal lookup returns, so a 0 from a failed lookup is kept as well and
     * never retried.
     */
    public static int getOplusOsVersionCode() {
        if (sOplusOsVersionCode != null) {
            return sOplusOsVersionCode;
        }
        // get version code
        sOplusOsVersionCode = getOplusOsVersionCodeInternal();
        if (isLogEnabled()) {
            LogUtils.logDebug(sTag, "sOplusOsVersionCode: " + sOplusOsVersionCode);
        }
        return sOplusOsVersionCode;
    }

    public static int getOplusOsVersionCodeInternal() {
        int version = 0;

        // First source is a static method read through reflection; 0 means it is unavailable or
        // did not return an Integer.
        version = ReflectHelp.invokeStaticMethod("com.oplus.os.OplusBuild", "getOplusOSVERSION", null, null, Integer.class, 0);
        if (version != 0) {
            return version;
        }

        if (isLogEnabled()) {
            if (DeviceBrandUtils.isKnownBrand() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                logError("com.oplus.os.OplusBuild's method getOplusOSVERSION() not found!");
            }
        }

        String className = "com.color.os.ColorBuild";
        String prefix = "get";
        String suffix = "VERSION";

        // Second source is a method whose name joins the fixed prefix and suffix around the OS
        // name from EraseBrandUtil.
        version = ReflectHelp.invokeStaticMethod(className, prefix + EraseBrandUtil.getOsName("") + suffix, null, null, Integer.class, 0);

        if (version != 0) {
            return version;
        }

        if (isLogEnabled()) {
            if (DeviceBrandUtils.isKnownBrand() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                logError("com.oplus.os.OplusBuild's method " + prefix + EraseBrandUtil.getOsName("") + suffix + " not found!");
            }
        }

        // Fall back to the version name for old releases
        String versionName = getOplusOsVersionName();
        // Maps old version-name prefixes to codes: V1.4 gives 3, V2.0 gives 4 and V2.1 gives 5.
        // Any other name, including the "0" marker, leaves 0.
        if (!TextUtils.isEmpty(versionName)) {
            if (versionName.startsWith("V1.4")) {
                version = 3;
            } else if (versionName.startsWith("V2.0")) {
                version = 4;
            } else if (versionName.startsWith("V2.1")) {
                version = 5;
            }
        }

        if (isLogEnabled()) {
            if (DeviceBrandUtils.isKnownBrand() && (TextUtils.isEmpty(versionName) || versionName.equals(String.valueOf(0)))) {
                logError("getOplusOsVersionInternal failed! defaultVersion: " + String.valueOf(0));
            }
        }
        return version;
    }

    @NonNull
    public static String getOplusOsVersionName() {
        // Caches any non-empty name; because the not-found marker "0" is non-empty, a failed
        // lookup is cached too.
        if (!TextUtils.isEmpty(sOplusOsVersionName)) {
            return sOplusOsVersionName;
        }
        sOplusOsVersionName = getOplusOsVersionNameInternal();
        if (isLogEnabled()) {
            LogUtils.logDebug(sTag, "sOplusOsVersionName: " + sOplusOsVersionName);
        }
        return sOplusOsVersionName;
    }

    @NonNull
    public static String getOplusOsVersionNameInternal() {
        // The string "0" is both the default passed to every lookup and the value that means not
        // found.
        String version = String.valueOf(0);

        String clazz = "com.oplus.os.OplusBuild$VERSION";
        String fieldName = "RELEASE";
        version = ReflectHelp.getStaticFieldValue(clazz, fieldName, String.class, String.valueOf(0));
        if (!String.valueOf(0).equals(version)) {
            return version;
        }

        if (isLogEnabled()) {
            if (DeviceBrandUtils.isKnownBrand() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                logError("com.oplus.os.OplusBuild$VERSION's static field RELEASE not found!");
            }
        }

        String className = "android.os.SystemProperties";
        String methodName = "get";
        // Calls SystemProperties.get through reflection with "0" as its default, so a missing
        // property also yields "0".
        version = ReflectHelp.invokeStaticMethod(className, methodName, new Class[]{String.class, String.class}, new Object[]{"ro.build.version.oplusrom", String.valueOf(0)}, String.class, String.valueOf(0));
        if (!String.valueOf(0).equals(version)) {
            return version;
        }

        if (isLogEnabled()) {
            if (DeviceBrandUtils.isKnownBrand() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                logError("SystemProperties: ro.build.version.oplusrom not found!");
            }
        }

        // Last source is a property key that puts the brand string from EraseBrandUtil between
        // fixed parts.
        version = ReflectHelp.invokeStaticMethod(className, methodName, new Class[]{String.class, String.class}, new Object[]{"ro.build.version." + EraseBrandUtil.romBrand + "rom", String.valueOf(0)}, String.class, String.valueOf(0));
        if (!String.valueOf(0).equals(version)) {
            return version;
        }

        if (isLogEnabled()) {
            if (DeviceBrandUtils.isKnownBrand()) {
                logError("getOplusOsVersionNameInternal failed! defaultValue: " + String.valueOf(0));
            }
        }
        return String.valueOf(0);
    }

    /**
     * Returns false whenever AppUtil has no context; otherwise it returns sIsDebug, first setting
     * it to false if it is unset.
     */
    public static boolean isLogEnabled() {
        Context myContext = AppUtil.getContext();
        if (myContext == null) {
            return false;
        }
        if (sIsDebug == null) {
            sIsDebug = Boolean.FALSE;
        }
        return sIsDebug;
    }

    /**
     * Always writes a warning; the extra verbose line is added only for non-empty text when a
     * context exists.
     */
    public static void logError(@NonNull String info) {
        LogUtils.logWarn(sTag, info);
        Context myContext = AppUtil.getContext();
        if (!TextUtils.isEmpty(info) && myContext != null) {
            LogUtils.logVerbose(sTag, "printError: " + info);
        }
    }
}
