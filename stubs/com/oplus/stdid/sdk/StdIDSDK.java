// Stand-in for the maker's device-id service SDK (com.oplus.stdid.sdk.StdIDSDK): the service is absent
// here, so it reports itself unsupported and gives no ids. Only when the system property
// "stdid.ids" is "true" does the per-type query e answer, with an id made once on this machine and
// kept in SharedPreferences.
package com.oplus.stdid.sdk;

import android.content.Context;

import com.oplus.stdid.bean.StdIDInfo;

public final class StdIDSDK {
    private StdIDSDK() {
    }

    /** init */
    public static void f(Context context) {
    }

    /** release */
    public static void a(Context context) {
    }

    public static boolean isSupported() {
        return false;
    }

    public static boolean g() {
        return isSupported();
    }

    public static boolean getOUIDStatus(Context context) {
        return false;
    }

    /** GUID */
    public static String b(Context context) {
        return null;
    }

    /** OUID */
    public static String c(Context context) {
        return null;
    }

    public static synchronized StdIDInfo e(Context context, int type) {
        if (!Boolean.getBoolean("stdid.ids")) {
            return new StdIDInfo();
        }
        android.content.SharedPreferences prefs = context.getSharedPreferences("stdid_stand_in", Context.MODE_PRIVATE);
        String key = "id_" + type;
        String id = prefs.getString(key, null);
        if (id == null) {
            id = (java.util.UUID.randomUUID().toString() + java.util.UUID.randomUUID()).replace("-", "");
            prefs.edit().putString(key, id).apply();
        }
        return new StdIDInfo(id);
    }
}
