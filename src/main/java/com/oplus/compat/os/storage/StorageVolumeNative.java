/*
 * Binds two reflection holders: one to a storage volume extension interface looked up by name,
 * keeping the returned Class, and one to StorageVolume.
 */
package com.oplus.compat.os.storage;

import android.os.storage.StorageVolume;

import com.oplus.utils.reflect.RefClass;

public class StorageVolumeNative {
    public static class RefStorageVolumeExt {
        public static final Class storageVolumeExtClass = RefClass.loadByName(RefStorageVolumeExt.class,
                "android.os.storage.IStorageVolumeExt");
    }

    public static class RefStorageVolume {
        static {
            RefClass.loadFromClass(RefStorageVolume.class, StorageVolume.class);
        }
    }
}
