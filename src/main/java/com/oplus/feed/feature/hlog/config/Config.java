/*
 * Holds mutable static settings that HLogManager reads on each upload and report call; the
 * constructor throws, so no instance is made.
 */
package com.oplus.feed.feature.hlog.config;

public class Config {
    public Config() {
        throw new IllegalStateException("Utility class");
    }

    public static class AppInfo {
        public static String appName = "Mindy";
        public static String userId = "";
        public static String traceTag = "";
        public static String appId = "YOUR_APP_ID";
        public static String appSecret = "YOUR_APP_SECRET";
    }
}
