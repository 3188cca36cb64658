/*
 * Stand-in for the maker's Epona IPC framework (not on any registry): the call's result callback,
 * as RealInterceptorChain uses it.
 */
package com.oplus.epona;

public interface Call {
    interface Callback {
        void onReceive(Response response);
    }
}
