/*
 * Supplies the three device identifiers the logging library asks for, each read through
 * IdentityHelperProxy from the application context.
 */
package com.oplus.feed.feature.hlog.config;

import android.content.Context;

import com.oplus.feed.base.track.IdentityHelperProxy;
import com.oplus.log.Settings;

public class HLogOpenIDProvider implements Settings.IOpenIdProvider {
    public Context context;

    public HLogOpenIDProvider(Context ctx) {
        // Keeps the application context so an activity passed in is not held.
        this.context = ctx.getApplicationContext();
    }

    @Override
    public String getDuid() {
        return IdentityHelperProxy.getIdentity(context);
    }

    @Override
    public String getGuid() {
        return IdentityHelperProxy.getLegacyIdentity(context);
    }

    @Override
    public String getOuid() {
        return IdentityHelperProxy.getIdentityId(context);
    }
}
