/*
 * A plain data holder: id equals the entity's push id, time is the storage time in epoch
 * milliseconds, and read becomes true when the message is marked read.
 */
package com.oplus.feed.feature.opush.data;

/**
 * A push message as kept in the message list. extraData may hold a JSON object as a string;
 * DataMessageHelper turns it into a nested object for the JS side and back.
 */
public class PushMessage {
    public String id;
    public String type;
    public String title;
    public String content;
    public String pictureUrl;
    public String iconUrl;
    public String extraData;
    public long time;
    public boolean read;
}
