/*
 * Package-private subclass of the framework StorageEventListener, adding no members.
 */
package com.oplus.compat.os.storage;

import android.os.storage.StorageEventListener;

class PlatformStorageEventListener extends StorageEventListener {
}
