/*
 * Finds the hidden SystemProperties.get(String, String) by reflection on each call and invokes it
 * statically with the key and the caller's default. Any failure is rethrown as the checked
 * UnSupportedApiVersionException holding the cause's text.
 */
package com.oplus.compat.os;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;

import java.lang.reflect.Method;

/**
 * Reads system properties through the hidden android.os.SystemProperties.
 */
public class SystemPropertiesNative {

    public static String get(String key, String def) throws UnSupportedApiVersionException {
        try {
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) method.invoke(null, key, def);
        } catch (Throwable e) {
            throw new UnSupportedApiVersionException(e.toString());
        }
    }
}
