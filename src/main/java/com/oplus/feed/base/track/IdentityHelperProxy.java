/*
 * Returns device identity strings, preferring a stored, decrypted device id over the registered
 * IidentityHelper. The static helper stays null until initHelper runs, and until then each getter
 * that needs it returns "".
 */
package com.oplus.feed.base.track;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.cdo.client.OcsTool;
import com.oplus.feed.base.utils.AesUtils;
import com.oplus.feed.base.utils.SharedPrefUtil;

public class IdentityHelperProxy {

    public static IidentityHelper helper;


    public static String getIdentity(Context context) {
        String deviceId = AesUtils.decryptAesCfb(SharedPrefUtil.getDuid(context), OcsTool.getInstance().getKey(""));
        // Only a non-empty, 64-character decryption result counts; anything else falls back to the
        // helper.
        if (!TextUtils.isEmpty(deviceId) && deviceId.length() == 64) {
            return deviceId;
        }
        if (context != null && null != helper) {
            return helper.getIdentity(context);
        } else {
            return "";
        }
    }

    @Deprecated
    public static String getLegacyIdentity(Context context) {
        return context != null && null != helper ? helper.getLegacyIdentity(context) : "";
    }


    public static String getIdentityId(Context context) {
        return context != null && null != helper ? helper.getIdentityId(context) : "";
    }

    public static void initHelper(Context context, IidentityHelper iidentityHelper) {
        // Stored before its init call, so a helper whose init throws is still kept.
        helper = iidentityHelper;
        iidentityHelper.init(context);
    }


}
