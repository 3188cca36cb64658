/*
 * Stand-in for the maker's Epona IPC framework entry point (not on any registry). Nothing in this
 * app starts Epona, so there is no framework context: getContext() answers null, which the
 * framework's utilities treat as "no context".
 */
package com.oplus.epona;

import android.content.Context;

public final class Epona {
    private Epona() {}

    public static Context getContext() {
        return null;
    }
}
