/*
 * Package-private subclass of the color.inner storage listener wrapper, adding no members.
 */
package com.oplus.compat.os.storage;

import com.color.inner.os.storage.StorageEventListenerWrapper;

class ColorInnerStorageEventListener extends StorageEventListenerWrapper {
}
