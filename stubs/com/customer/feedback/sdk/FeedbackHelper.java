/*
 * getInstance lazily makes one shared instance under the class lock and ignores its context; the
 * settings live in static fields, apart from that instance.
 */
package com.customer.feedback.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the customer-feedback SDK (com.customer.feedback.sdk.FeedbackHelper), a service with its own
 * screen and server that can't be had. It keeps what the app sets; openFeedback stands for feedback being sent:
 * it asks the app's log callback for the logs, as the SDK does then. No screen, no server.
 */
public class FeedbackHelper {
    public enum FbAreaCode { IN, VN, SG }

    public interface CustomerLogCallback {
        void startUploadCustomerLog();
    }

    public static FbAreaCode mAreaCode;
    private static FbAreaCode dataSavedCountry;
    private static boolean networkUserAgree;
    private static boolean logReminder;
    private static String id;
    private static String customerLogPath;
    private static CustomerLogCallback logCallback;
    private static FeedbackHelper instance;

    public static synchronized FeedbackHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackHelper();
        }
        return instance;
    }

    public static void setDataSavedCountry(FbAreaCode areaCode) {
        dataSavedCountry = areaCode;
    }

    public static void setNetworkUserAgree(boolean agree) {
        networkUserAgree = agree;
    }

    public static void setLogReminder(boolean reminder) {
        logReminder = reminder;
    }

    public static void setId(String userId) {
        id = userId;
    }

    public static void setCustomerLogPathAndUpload(String path) {
        customerLogPath = path;
    }

    public static void setCustomerLogCallback(CustomerLogCallback callback) {
        logCallback = callback;
    }

    public void openFeedback(Activity activity) {
        CustomerLogCallback callback = logCallback;
        if (callback != null) {
            callback.startUploadCustomerLog();
        }
    }
}
