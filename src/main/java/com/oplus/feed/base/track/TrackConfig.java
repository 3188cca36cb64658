/*
 * Carries the enabled flag, app id, channel and region handed to IRecordManager.init. A Builder
 * collects these values through chained setters. build copies them into a new TrackConfig through
 * the static readers, so later builder changes do not reach an already built config.
 */
package com.oplus.feed.base.track;

public class TrackConfig {


    public String appId;
    public String channel;
    public String region;
    public boolean enabled;


    /**
     * A null builder throws NullPointerException on the first read.
     */
    public TrackConfig(Builder builder) {
        this.enabled = Builder.readEnabled(builder);
        this.appId = Builder.readAppId(builder);
        this.channel = Builder.readChannel(builder);
        this.region = Builder.readRegion(builder);
    }

    /**
     * Leaves every field at its default: null strings and enabled false.
     */
    public TrackConfig() {

    }


    public static class Builder {
        public boolean enabled;
        public String appId;
        public String channel;
        public String region;

        public TrackConfig build() {
            return new TrackConfig(this);
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }


        /**
         * These static readers are what the TrackConfig(Builder) constructor uses to copy each
         * field.
         */
        public static boolean readEnabled(Builder builder) {
            return builder.enabled;
        }

        public static String readChannel(Builder builder) {
            return builder.channel;
        }

        public static String readAppId(Builder builder) {
            return builder.appId;
        }

        public static String readRegion(Builder builder) {
            return builder.region;
        }

    }


    public boolean isEnabled() {
        return enabled;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getRegion() {
        return region;
    }
}
