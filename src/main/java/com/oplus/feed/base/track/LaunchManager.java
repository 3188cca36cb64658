/*
 * Builds and reports launch and exit tracking events for one session, kept in static state. An
 * entry point sets enterId and launch extras, recordReferrer may record the launching package, and
 * putCommonParam adds session values. reportLaunch and reportExit merge getLaunchParams and
 * getCommonParams into one map and send it through TrackEventUploadUtil. reportExit ends the
 * session by resetting enterId, launchTime and both maps.
 */
package com.oplus.feed.base.track;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.oplus.feed.base.log.LogUtils;
import com.oplus.feed.base.utils.ReflectHelp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LaunchManager {

    /**
     * Selects how launch_pkg is derived in getLaunchParams; "1" is both the default and the value
     * reportExit restores.
     */
    public static String enterId = "1";

    ///start parameter
    public static Map<String, Object> launchExtras = new HashMap<>();

    //public common parameter within one session
    public static Map<String, Object> sessionParams = Collections.synchronizedMap(new HashMap<>());

    // actually launched package
    public static String launchPkg = null;

    /**
     * A value of -1 means no launch is timed; reportLaunch sets it, and reportExit uses it for
     * duration and then resets it.
     */
    public static long launchTime = -1;

    public static boolean reporting = false;

    /**
     * Launch params go in first and common params second, so a key in both takes the common value.
     * exit_type is removed so a launch event never carries one over from the merged maps.
     */
    public static void reportLaunch() {
        launchTime = System.currentTimeMillis();
        LogUtils.logVerbose("LaunchManager", "doLaunch: " + getLaunchParams());

        Map<String, Object> expMap = new HashMap<>();
        Map<String, Object> launchParams = getLaunchParams();
        Map<String, Object> commonParams = getCommonParams();

        if (!launchParams.isEmpty()) {
            expMap.putAll(launchParams);
        }

        if (!commonParams.isEmpty()) {
            expMap.putAll(commonParams);
        }

        expMap.remove("exit_type");
        // record up
        TrackEventUploadUtil.getInstance().uploadEvent("101"
                , "1001", expMap);
    }

    public static void reportExit() {
        LogUtils.logVerbose("LaunchManager", "exit common: " + getCommonParams());
        Map<String, Object> expMap = new HashMap<>();
        Map<String, Object> launchParams = getLaunchParams();
        Map<String, Object> commonParams = getCommonParams();

        if (!launchParams.isEmpty()) {
            expMap.putAll(launchParams);
        }

        if (!commonParams.isEmpty()) {
            expMap.putAll(commonParams);
        }

        // Duration is in milliseconds since reportLaunch, e.g. a launch at 1000 and an exit at
        // 4000 give "3000". With no timed launch it is omitted.
        if (launchTime > -1) {
            expMap.put("duration", String.valueOf(System.currentTimeMillis() - launchTime));
        }

        expMap.put("exit_type", "2");
        expMap.remove("start_duration");
        TrackEventUploadUtil.getInstance().uploadEvent("101"
                , "1003", expMap);

        // The reset comes after the upload because the event is built from this state. launchPkg
        // is not reset here, so a recorded referrer carries into the next session.
        launchTime = -1;
        enterId = "1";
        //clear
        launchExtras.clear();
        sessionParams.clear();

    }


    /**
     * Returns the shared sessionParams map itself, not a copy, after writing the current launch
     * params into it. Those keys therefore stay in the session until reportExit clears it.
     */
    public static Map<String, Object> getCommonParams() {
        Map<String, Object> commonMap = sessionParams;
        Map<String, Object> launchParams = getLaunchParams();
        if (!launchParams.isEmpty()) {
            commonMap.putAll(launchParams);
        }
        return commonMap;
    }

    /**
     * Keys are added in this order: enter_id, launch_pkg by enterId, the launchPkg override, then
     * all launchExtras, so an extra with the same key wins. For enterId "2", launch_pkg and
     * opt_obj come from the extras under "2" and "url".
     */
    public static Map<String, Object> getLaunchParams() {
        Map<String, Object> paramMap = new HashMap<>();
        if (!TextUtils.isEmpty(enterId)) {
            paramMap.put("enter_id", enterId);
        }
        if (enterId.equals("2")) {
            paramMap.put("launch_pkg", launchExtras.get("2"));
            paramMap.put("opt_obj", launchExtras.get("url"));
        }

        if (enterId.equals("3")) {
            paramMap.put("launch_pkg", launchPkg);
        }

        if (enterId.equals("1")) {
            paramMap.put("launch_pkg", "com.oplus.feed");
        }

        // A recorded launchPkg other than this app's package replaces the launch_pkg chosen above;
        // with no referrer recorded (null), that choice stays.
        if (launchPkg != null && !TextUtils.equals(launchPkg, "com.oplus.feed")) {
            paramMap.put("launch_pkg", launchPkg);
        }

        // put other extras
        paramMap.putAll(launchExtras);

        return paramMap;
    }

    // add public param in a session
    public static void putCommonParam(String key, String value) {
        // Stays until reportExit clears the session.
        sessionParams.put(key, value);
    }

    public static void putLaunchParam(String key, String value) {
        // Cleared by the next setEnterId or setEnterIdWithParams call, as well as by reportExit.
        launchExtras.put(key, value);
    }


    public static void setEnterId(String enterId) {
        setEnterIdWithParams(enterId, null);
    }


    public static void setEnterIdWithParams(String enterId, Map<String, String> param) {
        LaunchManager.enterId = enterId;
        // The old extras are dropped even when param is null, so each entry point starts with only
        // its own values.
        launchExtras.clear();
        if (param != null) {
            launchExtras.putAll(param);
        }
    }


    /**
     *  get referrer package name.
     */
    public static void recordReferrer(Activity activity) {
        String name = null;
        try {
            // Reads the Activity's private mReferrer field reflectively; any failure leaves name
            // null and falls back to getReferrer.
            name = (String) ReflectHelp.getFieldValue(android.app.Activity.class, activity, "mReferrer");
        } catch (Throwable e) {
            e.getStackTrace();
        }
        if (TextUtils.isEmpty(name)) {
            Uri uri = activity.getReferrer();
            // Only a referrer URI with a host counts, and the host is taken as the package name.
            if (uri != null && !TextUtils.isEmpty(uri.getHost())) {
                name = uri.getHost();
            }
        }
        String ownPackage = activity.getApplicationContext().getPackageName();

        // A referrer equal to the app's own package, or no referrer at all, leaves launchPkg
        // unchanged.
        if (!TextUtils.isEmpty(ownPackage) && !TextUtils.isEmpty(name) && !ownPackage.equals(name)) {
            launchPkg = name;

            LogUtils.logVerbose("LaunchManager", "launchedFromPkgName: " + launchPkg);
        }
    }


}
