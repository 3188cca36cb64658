package com.oplus.log.uploader;

/**
 * Stand-in for the log SDK's server answer (com.oplus.log.uploader.ResponseWrapper): status code and body.
 */
public class ResponseWrapper {
    private final int code;
    private final String message;

    public ResponseWrapper(int code) {
        this(code, null);
    }

    public ResponseWrapper(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
