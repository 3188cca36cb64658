/*
 * A checked exception that carries only a message; SystemPropertiesNative puts the cause's text in
 * it.
 */
package com.oplus.compat.utils.util;

/**
 * Thrown when a compat API is not available on the running platform.
 */
public class UnSupportedApiVersionException extends Exception {
    public UnSupportedApiVersionException(String message) {
        super(message);
    }
}
