/*
 * Carries the status code, message, headers and body of one exchange; null headers or body become
 * empty, so their getters never return null.
 */
package com.oplus.nearx.track.internal.upload.net.model;

import java.util.Collections;
import java.util.Map;

/**
 * An HTTP response; code -1 means the request failed before an answer came.
 */
public class TrackResponse {

    private final int code;
    private final String message;
    private final Map<String, String> headers;
    private final byte[] body;
    private final long contentLength;

    public TrackResponse(int code, String message, Map<String, String> headers, byte[] body, long contentLength) {
        this.code = code;
        this.message = message;
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        this.body = body == null ? new byte[0] : body;
        // Stored as given; both senders pass the body size.
        this.contentLength = contentLength;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public long getContentLength() {
        return contentLength;
    }

    /**
     * Only 2xx codes count as success, so the -1 of a failed request and 3xx redirects do not.
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }
}
