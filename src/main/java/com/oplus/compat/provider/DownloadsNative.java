/*
 * Supplies download provider constants as static fields filled once when the class initializes:
 * the content URI, column names, a request-flags default and a visibility value. Each field calls
 * a getter that checks the platform level through VersionUtils. On new platforms the getter
 * returns a literal or the framework URI; otherwise it falls back to DownloadsNativeOplusCompat.
 * Getters return Object, so each field casts the result, and the int fields also unbox it.
 */
package com.oplus.compat.provider;

import android.net.Uri;
import android.os.Build;
import android.provider.Downloads;

import androidx.annotation.RequiresApi;

import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.compatsdk.annotation.OplusCompatibleMethod;

public class DownloadsNative {
    /**
     * RequiresApi is a lint annotation only; these initializers run on first use of the class on
     * any API level, calling every getter in declaration order.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static Uri contentUri = (Uri) getContentUri();
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String actionDownloadCompleted = (String) getDownloadCompletedAction();
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String uriColumn = (String) getUriColumn();
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String entityColumn = (String) getEntityColumn();
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String hintColumn = (String) getHintColumn();
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String dataColumn = (String) getDataColumn();
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String mimetypeColumn = (String) getMimetypeColumn();
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String destinationColumn = (String) getDestinationColumn();
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String visibilityColumn = (String) getVisibilityColumn();
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String notificationPackageColumn = (String) getNotificationPackageColumn();
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String notificationClassColumn = (String) getNotificationClassColumn();
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String refererColumn = (String) getRefererColumn();
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String titleColumn = (String) getTitleColumn();
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String descriptionColumn = (String) getDescriptionColumn();
    /**
     * Unboxed from the getter's Integer: every branch, including the compat one, returns 4, so the
     * field is 4; a null there would throw NullPointerException.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static int requestFlagsDefault = (Integer) getRequestFlagsDefault();
    /**
     * Same unboxing path; every branch yields 1.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static int visibilityNotifyCompleted = (Integer) getVisibilityNotifyCompleted();

    /**
     * The newer and new branches return the same string; only platforms failing both checks reach
     * the compat helper, which returns that string too.
     */
    @OplusCompatibleMethod
    public static Object getDownloadCompletedAction() {
        // Tested before isNewPlatform, though both branches give the same result.
        if (VersionUtils.isNewerPlatform()) {
            return "android.intent.action.DOWNLOAD_COMPLETED";
        }
        else if (VersionUtils.isNewPlatform()) {
            return "android.intent.action.DOWNLOAD_COMPLETED";
        }
        else {
            // Reached only when both version checks fail.
            return DownloadsNativeOplusCompat.getDownloadCompletedAction();
        }
    }

    /**
     * Same three-way order: newer, then new, then the compat fallback.
     */
    @OplusCompatibleMethod
    public static Object getEntityColumn() {
        if (VersionUtils.isNewerPlatform()) {
            return "entity";
        }
        else if (VersionUtils.isNewPlatform()) {
            return "entity";
        }
        else {
            return DownloadsNativeOplusCompat.getEntityColumn();
        }
    }

    @OplusCompatibleMethod
    public static Object getDescriptionColumn() {
        if (VersionUtils.isNewerPlatform()) {
            return "description";
        }
        else if (VersionUtils.isNewPlatform()) {
            return "description";
        }
        else {
            return DownloadsNativeOplusCompat.getDescriptionColumn();
        }
    }

    @OplusCompatibleMethod
    public static Object getDestinationColumn() {
        if (VersionUtils.isNewerPlatform()) {
            return "destination";
        }
        else if (VersionUtils.isNewPlatform()) {
            return "destination";
        }
        else {
            return DownloadsNativeOplusCompat.getDestinationColumn();
        }
    }

    @OplusCompatibleMethod
    public static Object getHintColumn() {
        if (VersionUtils.isNewerPlatform()) {
            return "hint";
        }
        else if (VersionUtils.isNewPlatform()) {
            return "hint";
        }
        else {
            return DownloadsNativeOplusCompat.getHintColumn();
        }
    }

    @OplusCompatibleMethod
    public static Object getMimetypeColumn() {
        if (VersionUtils.isNewerPlatform()) {
            return "mimetype";
        }
        else if (VersionUtils.isNewPlatform()) {
            return "mimetype";
        }
        else {
            return DownloadsNativeOplusCompat.getMimetypeColumn();
        }
    }

    /**
     * Same branch order; the compat helper returns the same name, so the platform level does not
     * change the result.
     */
    @OplusCompatibleMethod
    public static Object getNotificationClassColumn() {
        if (VersionUtils.isNewerPlatform()) {
            return "notificationclass";
        }
        else if (VersionUtils.isNewPlatform()) {
            return "notificationclass";
        }
        else {
            return DownloadsNativeOplusCompat.getNotificationClassColumn();
        }
    }

    /**
     * Same branch order; the compat helper returns the same name, so the platform level does not
     * change the result.
     */
    @OplusCompatibleMethod
    public static Object getNotificationPackageColumn() {
        if (VersionUtils.isNewerPlatform()) {
            return "notificationpackage";
        }
        else if (VersionUtils.isNewPlatform()) {
            return "notificationpackage";
        }
        else {
            return DownloadsNativeOplusCompat.getNotificationPackageColumn();
        }
    }

    @OplusCompatibleMethod
    public static Object getRefererColumn() {
        if (VersionUtils.isNewerPlatform()) {
            return "referer";
        }
        else if (VersionUtils.isNewPlatform()) {
            return "referer";
        }
        else {
            return DownloadsNativeOplusCompat.getRefererColumn();
        }
    }

    @OplusCompatibleMethod
    public static Object getTitleColumn() {
        if (VersionUtils.isNewerPlatform()) {
            return "title";
        }
        else if (VersionUtils.isNewPlatform()) {
            return "title";
        }
        else {
            return DownloadsNativeOplusCompat.getTitleColumn();
        }
    }

    /**
     * Checks only isNewPlatform; any platform failing it uses the compat helper, which also
     * returns "uri", so the column name is the same on every path.
     */
    @OplusCompatibleMethod
    public static Object getUriColumn() {
        if (VersionUtils.isNewPlatform()) {
            return "uri";
        }
        else {
            return DownloadsNativeOplusCompat.getUriColumn();
        }
    }

    @OplusCompatibleMethod
    public static Object getVisibilityColumn() {
        if (VersionUtils.isNewerPlatform()) {
            return "visibility";
        }
        else if (VersionUtils.isNewPlatform()) {
            return "visibility";
        }
        else {
            return DownloadsNativeOplusCompat.getVisibilityColumn();
        }
    }

    /**
     * Checks only isNewPlatform: new platforms get the framework Downloads.Impl.CONTENT_URI, and
     * others get the wrapper's CONTENT_URI. This is the one getter whose two sources come from
     * different classes.
     */
    @OplusCompatibleMethod
    public static Object getContentUri() {
        if (VersionUtils.isNewPlatform()) {
            return Downloads.Impl.CONTENT_URI;
        }
        else {
            // Older platforms take the URI from the wrapper class through the compat helper.
            return DownloadsNativeOplusCompat.getContentUri();
        }
    }

    /**
     * The underscore-prefixed column name is returned unchanged on all three paths.
     */
    @OplusCompatibleMethod
    public static Object getDataColumn() {
        if (VersionUtils.isNewerPlatform()) {
            return "_data";
        }
        else if (VersionUtils.isNewPlatform()) {
            return "_data";
        }
        else {
            return DownloadsNativeOplusCompat.getDataColumn();
        }
    }

    /**
     * Worked path: on a platform where isNewerPlatform fails and isNewPlatform passes, 4 is
     * returned autoboxed as an Integer inside an Object.
     */
    @OplusCompatibleMethod
    public static Object getRequestFlagsDefault() {
        if (VersionUtils.isNewerPlatform()) {
            return 4;
        }
        else if (VersionUtils.isNewPlatform()) {
            return 4;
        }
        else {
            return DownloadsNativeOplusCompat.getRequestFlagsDefault();
        }
    }

    /**
     * Same layout as getRequestFlagsDefault, yielding a boxed 1 on every branch.
     */
    @OplusCompatibleMethod
    public static Object getVisibilityNotifyCompleted() {
        if (VersionUtils.isNewerPlatform()) {
            return 1;
        }
        else if (VersionUtils.isNewPlatform()) {
            return 1;
        }
        else {
            // Fallback for platforms failing both checks; the compat helper also returns 1.
            return DownloadsNativeOplusCompat.getVisibilityNotifyCompleted();
        }
    }
}
