/*
 * Reads the default display's real pixel size, falling back to the resource display metrics when
 * there is no display.
 */
package com.oplus.feed.base.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen utility implementation.
 */
public class ScreenUtils {

    public ScreenUtils() {
    }

    /**
     * 获取屏幕宽高.
     *
     * @param context  context
     * @param isSorted is Sorted
     * @return int[]
     */
    public static int[] getScreenSize(Context context, boolean isSorted) {
        WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        @SuppressWarnings("deprecation")
        Display display = windowMgr.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (null != display) {
            // getRealMetrics gives the full display size, including the areas taken by system
            // bars.
            display.getRealMetrics(displayMetrics);
        } else {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        // The sorted form is [short side, long side], so a 2400x1080 landscape screen gives [1080,
        // 2400] sorted and [2400, 1080] unsorted.
        int[] sortedSize = new int[]{Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels), Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels)};
        return isSorted ? sortedSize : new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
    }

    /**
     * 获取宽度.
     *
     * @param context context
     * @return int
     */
    public static int getScreenWidth(Context context) {
        // Uses the unsorted width, so the value follows the current orientation.
        return getScreenSize(context, false)[0];
    }
}
