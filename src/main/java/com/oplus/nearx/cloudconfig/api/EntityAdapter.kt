/*
 * Answers service method calls by return type. A Factory inspects a method's return type and
 * annotations and gives an adapter or null; the adapter then answers each call from the config
 * code, the method parameters and the call's arguments.
 */
package com.oplus.nearx.cloudconfig.api

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.bean.MethodParams
import java.lang.reflect.Type

/**
 * Answers a call of a config service method.
 */
interface EntityAdapter<T, R> {
    fun adapt(configCode: String?, methodParams: MethodParams, args: Array<Any?>): R?

    interface Factory {
        fun create(returnType: Type, annotations: Array<Annotation>, cloudConfig: CloudConfigCtrl): EntityAdapter<*, *>?
    }
}
