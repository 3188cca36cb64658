/*
 * Carries an integer route type and an Android Context through public fields and getters.
 */
package com.oplus.epona.route;

import android.content.Context;

public class RouteData {

    public int routeType;
    public Context context;

    public Context getContext() {
        return context;
    }

    public int getRouteType() {
        return routeType;
    }
}
