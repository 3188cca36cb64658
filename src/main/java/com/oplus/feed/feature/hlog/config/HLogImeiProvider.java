/*
 * Supplies no IMEI: getImei always returns null.
 */
package com.oplus.feed.feature.hlog.config;

import com.oplus.log.Settings;

@Deprecated
public class HLogImeiProvider implements Settings.IImeiProvider {

    @Override
    public String getImei() {
        return null;
    }
}
