package com.oplus.feed.base.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.feed.base.log.LogUtils;

/**
 * Badge utility implementation.
 */
public class BadgeUtils {

    public static int badgeCount;

    /**
     * Get badge count.
     *
     * @param context context
     */
    public static int getBadgeCount(Context context) {
        return loadBadgeCount(context);
    }

    /**
     * 读取当前角标数量
     *
     * @param context 上下文
     * @return 当前角标数量
     */
    public static int loadBadgeCount(Context context) {
        if (badgeCount == 0) {
            badgeCount = SharedPrefUtil.getBadgeCount(context);
        }
        return badgeCount;
    }

    /**
     * 设置角标数量
     *
     * @param context 上下文
     * @param count   角标数量
     */
    public static boolean setBadgeCount(Context context, int count) {
        int current = loadBadgeCount(context);
        // 只有数量发生变化才设置，已设置的数量不再重复设置
        // 数量在0-99范围内才设置
        if (count < 0 || count > 99 || count == current) {
            LogUtils.logDebug("BadgeUtils", "current is:" + current + ",count is:" + count + ",no need to set.");
            return true;
        } else {
            return applyBadgeCount(context, count);
        }
    }

    /**
     * Sets the app badge count via content provider.
     *
     * @param context the context
     * @param count   the count
     * @return true if successful, false otherwise
     */
    public static boolean setBadgeCountViaProvider(Context context, int count) {
        try {
            Bundle extra = new Bundle();
            extra.putInt("app_badge_count", count);
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extra);
            return true;
        } catch (Exception e) {
            LogUtils.logWarn("BadgeUtils", "setAppBadgeCount error:" + e.getMessage());
            return false;
        }
    }

    /**
     * 应用设置角标数量
     *
     * @param context 上下文
     * @param count   角标数量
     */
    public static boolean applyBadgeCount(Context context, int count) {
        if (setBadgeCountViaProvider(context, count)) {
            SharedPrefUtil.setBadgeCount(context, count);
            badgeCount = count;
            return true;
        }
        return false;
    }

}
