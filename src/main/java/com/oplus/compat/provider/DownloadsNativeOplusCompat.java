/*
 * Fallback values for DownloadsNative on platforms that fail its version checks. Each getter
 * returns a fixed literal boxed into Object, except getContentUri, which reads CONTENT_URI from
 * the DownloadsWrapper.Impl class.
 */
package com.oplus.compat.provider;

import com.color.inner.provider.DownloadsWrapper;

public class DownloadsNativeOplusCompat {
    /**
     * The only non-literal value here; it comes from the wrapper class, not the framework
     * Downloads class.
     */
    public static Object getContentUri() {
        return DownloadsWrapper.Impl.CONTENT_URI;
    }

    /**
     * Autoboxed to Integer 4, which DownloadsNative casts back and unboxes.
     */
    public static Object getRequestFlagsDefault() {
        return 4;
    }

    public static Object getVisibilityNotifyCompleted() {
        return 1;
    }

    /**
     * Same action string DownloadsNative returns on its version branches.
     */
    public static Object getDownloadCompletedAction() {
        return "android.intent.action.DOWNLOAD_COMPLETED";
    }

    public static Object getEntityColumn() {
        return "entity";
    }

    public static Object getDescriptionColumn() {
        return "description";
    }

    public static Object getDestinationColumn() {
        return "destination";
    }

    public static Object getHintColumn() {
        return "hint";
    }

    public static Object getMimetypeColumn() {
        return "mimetype";
    }

    public static Object getNotificationClassColumn() {
        return "notificationclass";
    }

    public static Object getNotificationPackageColumn() {
        return "notificationpackage";
    }

    public static Object getRefererColumn() {
        return "referer";
    }

    public static Object getTitleColumn() {
        return "title";
    }

    public static Object getUriColumn() {
        return "uri";
    }

    public static Object getVisibilityColumn() {
        return "visibility";
    }

    public static Object getDataColumn() {
        return "_data";
    }
}
