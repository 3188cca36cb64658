/*
 * Stateless listener type whose only constructor is empty and marked RequiresApi Q.
 */
package com.oplus.compat.os.storage;

import android.os.Build;

import androidx.annotation.RequiresApi;

public class StorageEventListenerNative {
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public StorageEventListenerNative() {
    }
}
