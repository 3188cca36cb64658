/*
 * Reads and writes small settings in two private preference files. The sp_Mindy file, reached
 * through getPrefs or opened by name, holds int values such as the badge count plus the gaid and
 * duid strings. A separate first_statement file holds one boolean flag. Every write ends with
 * commit(), which saves to disk before returning, and every getter supplies its own default for a
 * missing key.
 */
package com.oplus.feed.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference工具类
 */
public class SharedPrefUtil {

    /**
     * Goes through getPrefsEditor so the value lands in the same sp_Mindy file that getPrefInt
     * reads; the boolean result of commit() is dropped.
     */
    public static void putPrefInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = SharedPrefUtil.getPrefsEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getPrefInt(Context context, String key, int defValue) {
        SharedPreferences sharedPrefs = SharedPrefUtil.getPrefs(context);
        return sharedPrefs.getInt(key, defValue);
    }

    public static SharedPreferences.Editor getPrefsEditor(Context context) {
        return SharedPrefUtil.getPrefs(context).edit();
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("sp_Mindy", Context.MODE_PRIVATE);
    }

    /**
     * 读取 first_statement 标记，默认为 true
     */
    public static boolean isFirstStatement(Context context) {
        // Uses its own file rather than sp_Mindy, so nothing written through getPrefs touches this
        // flag.
        return context.getSharedPreferences("first_statement", Context.MODE_PRIVATE).getBoolean(
                "first_statement", true);
    }

    /**
     * 写入 first_statement 标记，返回是否提交成功
     */
    public static boolean setFirstStatement(Context context, boolean isFirst) {
        SharedPreferences.Editor editor = context.getSharedPreferences("first_statement",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("first_statement", isFirst);
        // Unlike the other setters, returns the commit() result so a caller can tell whether the
        // flag reached disk.
        return editor.commit();
    }

    /**
     * 设置Google gaid
     */
    @SuppressLint("ApplySharedPref")
    public static void setGoogleGaid(Context context, String gaid) {
        SharedPreferences.Editor editor = context.getSharedPreferences("sp_Mindy",
                Context.MODE_PRIVATE).edit();
        editor.putString("pref_google_gaid", gaid);
        editor.commit();
    }

    /**
     * 获取Google gaid
     */
    public static String getGoogleGaid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_Mindy",
                Context.MODE_PRIVATE);
        // An empty string comes back both when no gaid was stored and when an empty one was.
        return sharedPreferences.getString("pref_google_gaid", "");
    }

    public static void setBadgeCount(Context context, int count) {
        putPrefInt(context, "badge_count", count);
    }

    public static int getBadgeCount(Context context) {
        // Stays 0 until setBadgeCount stores a value.
        return getPrefInt(context, "badge_count", 0);
    }

    @SuppressLint("ApplySharedPref")
    public static void setDuid(Context context, String duid) {
        SharedPreferences.Editor editor = context.getSharedPreferences("sp_Mindy",
                Context.MODE_PRIVATE).edit();
        editor.putString("pref_duid", duid);
        editor.commit();
    }

    public static String getDuid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_Mindy",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString("pref_duid", "");
    }
}
