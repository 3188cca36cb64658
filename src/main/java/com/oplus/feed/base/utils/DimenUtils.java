/*
 * Converts dp to pixels by scaling with the display density and rounding; 10dp at density 2.75
 * gives 28.
 */
package com.oplus.feed.base.utils;

import android.content.Context;

/**
 * Dimension conversion helper.
 */
public class DimenUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
