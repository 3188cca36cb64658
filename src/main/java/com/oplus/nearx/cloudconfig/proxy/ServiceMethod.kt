/*
 * Validates a service interface method and builds the object that carries out its calls. create
 * rejects return types containing type variables or wildcards, and void returns. It then parses
 * the parameter metadata with MethodParams.parse and hands both to ServiceMethodInvoker.create.
 * The proxy calls invoke once per method call.
 */
package com.oplus.nearx.cloudconfig.proxy

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.bean.MethodParams
import com.oplus.nearx.cloudconfig.util.hasUnresolvableType
import java.io.IOException
import java.lang.reflect.Method

internal abstract class ServiceMethod<T> {
    companion object {
        fun <T> create(cloudConfigCtrl: CloudConfigCtrl, method: Method): ServiceMethod<T> {

            val returnType = method.genericReturnType

            if (hasUnresolvableType(returnType)) {
                throw IllegalArgumentException(
                    "Method " + method
                            + " return type must not include a type variable or wildcard: "
                            + returnType
                )
            }
            // The identity check matches only primitive void; a method returning boxed Void passes
            // this test.
            if (returnType === Void.TYPE) {
                throw IllegalArgumentException(
                    method.toString() + " : Service methods cannot return void."
                )
            }

            val methodParams = MethodParams.parse(cloudConfigCtrl, method)

            return ServiceMethodInvoker.create<Any, T>(cloudConfigCtrl, method, methodParams)
        }
    }

    @Throws(IOException::class)
    abstract fun invoke(configId: String?, args: Array<Any?>): T?
}
