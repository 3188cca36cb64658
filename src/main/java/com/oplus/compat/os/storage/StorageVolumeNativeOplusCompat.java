/*
 * Public class with no fields, methods or constructors declared.
 */
package com.oplus.compat.os.storage;

public class StorageVolumeNativeOplusCompat {
}
