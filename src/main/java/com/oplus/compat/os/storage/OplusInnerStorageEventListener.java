/*
 * Package-private subclass of the oplus.inner storage listener wrapper, adding no members.
 */
package com.oplus.compat.os.storage;

import com.oplus.inner.os.storage.StorageEventListenerWrapper;

class OplusInnerStorageEventListener extends StorageEventListenerWrapper {
}
