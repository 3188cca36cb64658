/*
 * Mutable data holder for one notification. Gson turns it into JSON when the click, delete and
 * scheduled PendingIntents are built, and NotificationHandler rebuilds it from that JSON. Display
 * text and image URLs live in keySets, and push identifiers live in stat and pushInfo. The routing
 * fields sourceType and notificationId sit on the entity itself, and most getters and setters
 * forward to keySets.
 */
package com.oplus.feed.feature.opush.notification;

public class NotificationEntity {

    public final StatEntity stat = new StatEntity();
    public final NotificationKeySets keySets = new NotificationKeySets();

    public static class NotificationKeySets {
        public String title;
        public String content;
        public String pictureUrl;
        public String iconUrl;
        public String extraData;
    }

    public static class StatEntity {
        public String pushId;

        public String defaultPushId = "default_push_id";

        public String getPushId() {
            return pushId;
        }

        public String getDefaultPushId() {
            return defaultPushId;
        }

        public void setPushId(String pushId) {
            this.pushId = pushId;
        }

    }

    /**
     * Where the push came from ("remote" or one of the "local_*" kinds) and its id, as the stat
     * events report them.
     */
    public final PushInfo pushInfo = new PushInfo();

    public static class PushInfo {
        /**
         * If the JSON carries no type, Gson builds the object through the implicit no-arg
         * constructor, so this default stays in place.
         */
        public String type = "local_others";
        public String pushId;

        public String getType() {
            return type;
        }

        public String getPushId() {
            return pushId;
        }
    }

    /**
     * NotificationUtil sets "local_tips"; NotificationHandler compares it ignoring case to choose
     * the click enter id, and null or empty yields 0.
     */
    public String sourceType;
    /**
     * Also serves as the request code of the click and delete PendingIntents.
     */
    public int notificationId;
    public int sequence;

    public String getPictureUrl() {
        return keySets.pictureUrl;
    }

    public String getContent() {
        return keySets.content;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getIconUrl() {
        return keySets.iconUrl;
    }


    public int getSequence() {
        return sequence;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public PushInfo getPushInfo() {
        return pushInfo;
    }

    public StatEntity getStat() {
        return stat;
    }

    public String getTitle() {
        return keySets.title;
    }

    public String getExtraData() {
        return keySets.extraData;
    }

    public void setContent(String content) {
        keySets.content = content;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setTitle(String title) {
        keySets.title = title;
    }

    public void setExtraData(String extra) {
        keySets.extraData = extra;
    }
}
