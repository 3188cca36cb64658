/*
 * Fetches and caches the Google advertising ID and makes random UUID strings. getAdvertisingId
 * returns the static cache when it is non-empty. Otherwise it queries Play services, stores any
 * result in both the cache and SharedPrefUtil, and returns it.
 */
package com.oplus.feed.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.oplus.feed.base.log.LogUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Advertising Id utility implementation.
 */
public class IdUtils {

    public static String advertisingId = "";

    /**
     * Get AdvertisingID.
     *
     * @param context context
     */
    public static String getAdvertisingId(Context context) {
        // An empty or null cache means nothing has been obtained yet, so after a failed lookup
        // every later call queries Play services again.
        if (!TextUtils.isEmpty(advertisingId)) {
            return advertisingId;
        }

        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            LogUtils.logVerbose("getGAID", "IOException");
        } catch (GooglePlayServicesNotAvailableException e) {
            LogUtils.logVerbose("getGAID", "GooglePlayServicesNotAvailableException");
        } catch (Exception e) {
            LogUtils.logVerbose("getGAID", "Exception:" + e.toString());
        }

        // On any failure adInfo stays null, the cache is left unchanged, and the empty string is
        // returned.
        if (adInfo != null) {
            advertisingId = adInfo.getId();
            SharedPrefUtil.setGoogleGaid(context, advertisingId);
            LogUtils.logVerbose("getGAID", "gaid:" + advertisingId);
        }

        return advertisingId;
    }

    /**
     * Generate a random uuid.
     *
     * @return uuid
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

}
