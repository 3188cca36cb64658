/*
 * Stand-in for com.oplus.inner.os.storage.StorageEventListenerWrapper, a ROM-internal class of the
 * maker's system framework that can't be had. The compat code only extends it; it adds nothing.
 */
package com.oplus.inner.os.storage;

public class StorageEventListenerWrapper {
    public StorageEventListenerWrapper() {
    }
}
