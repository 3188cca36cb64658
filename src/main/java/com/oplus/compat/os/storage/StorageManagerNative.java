/*
 * Holds reflection holders bound to StorageManager, VolumeInfo and DiskInfo, plus two shared maps
 * keyed by listener. Each holder binds in a static initializer, which runs the first time that
 * holder class is used.
 */
package com.oplus.compat.os.storage;

import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import com.oplus.inner.os.storage.StorageEventListenerWrapper;
import com.oplus.utils.reflect.RefClass;

import java.util.HashMap;

public class StorageManagerNative {
    public static class ReflectInfo {
        static {
            RefClass.loadFromClass(ReflectInfo.class, StorageManager.class);
        }
    }

    /**
     * StorageEventListenerNative does not override equals or hashCode, so both maps match keys by
     * object identity.
     */
    public static final HashMap<StorageEventListenerNative, StorageEventListenerWrapper> wrapperMap = new HashMap<>();

    public static final HashMap<StorageEventListenerNative, Object> nativeListenerMap = new HashMap<>();


    public static class ReflectVolumeInfo {
        static {
            RefClass.loadFromClass(ReflectVolumeInfo.class, VolumeInfo.class);
        }
    }


    public static class RefDiskInfo {
        static {
            RefClass.loadFromClass(RefDiskInfo.class, DiskInfo.class);
        }
    }
}
