/*
 * Stand-in for the maker's Epona IPC framework (not on any registry): an interceptor of the call
 * chain and the chain it is handed, as RealInterceptorChain implements it.
 */
package com.oplus.epona;

public interface Interceptor {
    void intercept(Chain chain);

    interface Chain {
        Request request();

        Call.Callback getCallback();

        void proceed();

        boolean isAsync();
    }
}
