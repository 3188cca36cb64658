package com.heytap.msp.push.mode;

/**
 * Stand-in for the push service SDK's data ("penetrate") message (com.heytap.msp.push.mode.DataMessage):
 * what a callback service was handed in its start intent.
 */
public class DataMessage {
    private final String messageID;
    private final String content;

    public DataMessage(String messageID, String content) {
        this.messageID = messageID;
        this.content = content;
    }
}
