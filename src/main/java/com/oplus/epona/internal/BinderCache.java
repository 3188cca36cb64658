package com.oplus.epona.internal;

import android.os.IBinder;
import android.os.RemoteException;

import com.oplus.utils.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Remote IPC Binder Cache Management
 *
 */
public class BinderCache {

    /**
     * Singleton object
     */
    public volatile static BinderCache instance;

    /**
     * Manage buffered binders in a map
     */
    public final Map<String, IBinder> binderMap = Collections.synchronizedMap(new HashMap<>());

    /**
     *
     * @return the instance of BinderCache
     */
    public static BinderCache getInstance() {
        // Double-checked locking: the volatile field lets other threads see the fully constructed
        // instance, and the lock stops two instances being created.
        if (instance == null) {
            synchronized (BinderCache.class) {
                if (instance == null) {
                    instance = new BinderCache();
                }
            }
        }
        return instance;
    }

    /**
     * Unregister cached binder
     * @param token token
     */
    private void unregisterBinder(String token) {
        binderMap.remove(token);
        Logger.d("Epona->BinderCache","unregister cached binder： " + token);
    }

    /**
     * Get the binder from the cache through the token
     * @param token token
     * @return the IBinder
     */
    public IBinder getBinder(String token) {
        return binderMap.get(token);
    }

    /**
     * Cache binder
     * @param token token
     * @param binder binder
     */
    public void putBinder(String token, IBinder binder) {
        binderMap.put(token, binder);
        // Listen to binder death information
        try {
            // When the remote process dies the token is dropped, so getBinder then returns null
            // and the caller must obtain a fresh binder.
            binder.linkToDeath(() -> BinderCache.this.unregisterBinder(token), 0);
        } catch (RemoteException e) {
            // Linking fails when the binder is already dead; the entry then stays cached.
            Logger.i("Epona->BinderCache",e.toString());
        }
    }
}
