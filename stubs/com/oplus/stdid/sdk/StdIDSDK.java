// Stand-in for the maker's device-id service SDK (com.oplus.stdid.sdk.StdIDSDK): the service is absent
// here, so it reports itself unsupported and gives no ids.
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

    public static StdIDInfo e(Context context, int type) {
        return new StdIDInfo();
    }
}
