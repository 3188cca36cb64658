/*
 * Stand-in for com.color.inner.os.storage.StorageEventListenerWrapper, a ROM-internal class of the
 * maker's older system framework that can't be had. The compat code only extends it; it adds nothing.
 */
package com.color.inner.os.storage;

public class StorageEventListenerWrapper {
    public StorageEventListenerWrapper() {
    }
}
