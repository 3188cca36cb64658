/*
 * Returns the fully qualified class name of the customize restriction manager as a constant
 * string.
 */
package com.oplus.compat.os.customize;

/**
 * Fallback values for older platforms.
 */
public class OplusCustomizeRestrictionManagerNativeOplusCompat {

    public static Object getManagerClassName() {
        return "android.os.customize.OplusCustomizeRestrictionManager";
    }
}
