/*
 * Opens an app store page for a package and reports whether a package is installed and supported,
 * starting from either a package name or a URI that carries a JSON "_app_inf_" query parameter.
 * The URI methods parse that JSON, take "alias" as the package name and, for status checks, "ver"
 * as the required version, then delegate to jumpToAppStore or checkAppStatus. All package queries
 * go through PackageHelper, and any parse failure yields false or 0.
 */
package com.nearme.jumper.appstore;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.nearme.jumper.appstore.packagecompat.PackageHelper;

import org.json.JSONObject;

public class JumpAppStore {
    /**
     * 根据packageName跳转到market进行页面展示
     */
    public static boolean jumpToAppStore(Context context, String pkgName, int requiredVer) {
        if (!TextUtils.isEmpty(pkgName)) {
            // The store is chosen by PackageHelper's lookup for the "market" key, not by pkgName;
            // the jumper receives whatever getLaunchUri returns for pkgName and requiredVer, which
            // is pkgName itself when no compat is found.
            if (PackageHelper.isInstalled(context, "market")) {
                return new MarketJumper().jump(context, PackageHelper.getLaunchUri(context, pkgName, requiredVer));
            } else {
                return new PlayStoreJumper().jump(context, PackageHelper.getLaunchUri(context, pkgName, requiredVer));
            }
        }
        return false;
    }

    /**
     * 根据URI跳转市场，URI会自动解析
     */
    public static boolean jumpByUri(Context context, String uri, int requiredVer) {
        // The contains check is only a precheck; a malformed parameter or a missing "alias" key
        // still throws inside the try and returns false.
        if (!TextUtils.isEmpty(uri) && uri.contains("_app_inf_")) {
            String pkg;
            try {
                Uri parsedUri = Uri.parse(uri);
                String appInfoJson = parsedUri.getQueryParameter("_app_inf_");
                JSONObject obj = new JSONObject(appInfoJson);
                // String.valueOf turns a JSON null into the text "null" rather than an empty name.
                pkg = String.valueOf(obj.get("alias"));
            } catch (Throwable e) {
                return false;
            }
            return jumpToAppStore(context, pkg, requiredVer);
        }
        return false;
    }

    /**
     * 根据Uri检测app的安装和支持状态
     */
    public static int checkAppStatusByUri(Context context, String uri) {
        if (!TextUtils.isEmpty(uri) && uri.contains("_app_inf_")) {
            String pkg;
            // When "ver" is absent or not an integer this value stays, so checkAppStatus takes the
            // requiredVer > 0 branch with Integer.MAX_VALUE.
            int ver = Integer.MAX_VALUE;
            try {
                Uri parsedUri = Uri.parse(uri);
                String appInfoJson = parsedUri.getQueryParameter("_app_inf_");
                JSONObject obj = new JSONObject(appInfoJson);
                pkg = String.valueOf(obj.get("alias"));
                try {
                    Object verObj = obj.get("ver");
                    ver = Integer.valueOf(verObj.toString());
                } catch (Throwable e) {
                    // ignore
                }
            } catch (Throwable e) {
                // The same 0 is returned for a URI without the parameter and by checkAppStatus for
                // an empty package name.
                return 0;
            }
            return checkAppStatus(context, pkg, ver);
        }
        return 0;
    }

    /**
     * 根据包名检测app的安装和支持状态
     *
     * @return 1 - 未安装
     *         2 - 已安装，不支持
     *         3 - 装了且支持
     */
    public static int checkAppStatus(Context context, String pkgName, int requiredVer) {
        if (!TextUtils.isEmpty(pkgName)) {
            // With requiredVer 5, a package passing isVersionSupported gives 3, one failing it but
            // passing isSupported gives 2, otherwise 1; with requiredVer 0 or below, only
            // isSupported decides between 3 and 1.
            if (requiredVer > 0) {
                if (PackageHelper.isVersionSupported(context, pkgName, requiredVer)) {
                    return 3;
                }
                if (PackageHelper.isSupported(context, pkgName)) {
                    return 2;
                }
            } else {
                if (PackageHelper.isSupported(context, pkgName)) {
                    return 3;
                }
            }
            return 1;
        }
        return 0;
    }
}
