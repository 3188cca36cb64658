/*
 * Binds one service method to an EntityAdapter chosen by its generic return type and annotations,
 * together with its parsed MethodParams. Each proxy call passes configId, the params and the raw
 * arguments straight to adapter.adapt, so all conversion of results is done by the adapter.
 */
package com.oplus.nearx.cloudconfig.proxy

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.EntityAdapter
import com.oplus.nearx.cloudconfig.bean.MethodParams
import com.oplus.nearx.cloudconfig.util.methodError
import java.io.IOException
import java.lang.reflect.Method

/**
 * The constructor is private, so instances come only from create, which resolves the adapter
 * first.
 */
internal class ServiceMethodInvoker<ResultT, ReturnT> private constructor(
    private val adapter: EntityAdapter<ResultT, ReturnT>,
    private val params: MethodParams
) : ServiceMethod<ReturnT>() {

    companion object {
        fun <ResultT, ReturnT> createAdapter(
            ctrl: CloudConfigCtrl,
            method: Method
        ): EntityAdapter<ResultT, ReturnT> {
            try {
                // The cast is unchecked, so an adapter with mismatched type parameters fails only
                // when its result is used.
                return ctrl.getEntityAdapter(
                    method.genericReturnType,
                    method.annotations
                ) as EntityAdapter<ResultT, ReturnT>
            } catch (e: RuntimeException) {
                // Only a RuntimeException from the lookup is wrapped, through methodError with the
                // method and its return type. Other throwables pass through unchanged.
                throw methodError(
                    method, e, "Unable to just call adapter for %s",
                    method.genericReturnType
                )
            }

        }

        fun <ResultT, ReturnT> create(
            ctrl: CloudConfigCtrl, method: Method, params: MethodParams
        ): ServiceMethodInvoker<ResultT, ReturnT> {
            // Create a adapter used by the returned invoker.
            val adapter = createAdapter<ResultT, ReturnT>(ctrl, method)
            return ServiceMethodInvoker(adapter, params)
        }
    }

    @Throws(IOException::class)
    override fun invoke(configId: String?, args: Array<Any?>): ReturnT? {
        // May return null whenever the adapter yields null.
        return adapter.adapt(configId, params, args)
    }

}
