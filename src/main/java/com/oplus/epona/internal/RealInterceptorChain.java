/*
 * Passes a request through an ordered list of interceptors. Each proceed call hands the
 * interceptor at the current index a new chain one step further on, and that interceptor continues
 * by calling proceed on it. Past the end of the list, the shared callback receives an error
 * response naming the component and action.
 */
package com.oplus.epona.internal;

import com.oplus.epona.Call;
import com.oplus.epona.Interceptor;
import com.oplus.epona.Request;
import com.oplus.epona.Response;

import java.util.List;

class RealInterceptorChain implements Interceptor.Chain {

    public final List<Interceptor> interceptors;
    public final int index;
    public final Request request;
    public final Call.Callback callback;
    public final boolean async;

    public RealInterceptorChain(List<Interceptor> interceptors, int index, Request request,
                         Call.Callback callback, boolean async) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.callback = callback;
        this.async = async;
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public Call.Callback getCallback() {
        return callback;
    }

    @Override
    public void proceed() {
        // With an empty list, index 0 already fails this test, so the first proceed reports the
        // error.
        if (index < interceptors.size()) {
            RealInterceptorChain next = copyAtIndex(index + 1);
            Interceptor interceptor = interceptors.get(index);
            interceptor.intercept(next);
        } else {
            String message = request.getComponentName() + "#" + request.getActionName() + " cannot be proceeded";
            callback.onReceive(Response.errorMessage(message));
        }
    }

    /**
     * Index is final, so advancing builds a new chain. For example, with two interceptors, index 0
     * leads to 1, then to 2, which takes the error branch.
     */
    public final RealInterceptorChain copyAtIndex(int newIndex) {
        return new RealInterceptorChain(interceptors, newIndex, request, callback, async);
    }

    @Override
    public boolean isAsync() {
        return async;
    }
}
