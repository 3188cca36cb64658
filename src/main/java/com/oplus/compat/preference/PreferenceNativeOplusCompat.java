/*
 * Public class with no fields, methods or constructors declared.
 */
package com.oplus.compat.preference;

public class PreferenceNativeOplusCompat {
}
