/*
 * Turns a call on a config query method into a query for QueryExecutor. The factory picks the
 * entity type from the method's declared return type and marks Observable returns as wrapped.
 * adapt builds EntityQueryParams from the config code and the resolved types, lets each parameter
 * handler copy its argument in, and then runs the query with this adapter as the result unwrapper.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.EntityAdapter
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import com.oplus.nearx.cloudconfig.bean.MethodParams
import com.oplus.nearx.cloudconfig.observable.Observable
import com.oplus.nearx.cloudconfig.util.getRawType
import com.oplus.nearx.cloudconfig.util.getTypeArgument
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal open class EntitiesAdapterImpl<T, R>(
    private val ctrl: CloudConfigCtrl,
    private val returnType: Type,
    private val entityType: Type,
    private val isWrapped: Boolean
) : EntityAdapter<T, R>, IDataWrapper {

    companion object {

        val FACTORY = object : EntityAdapter.Factory {

            override fun create(
                returnType: Type,
                annotations: Array<Annotation>,
                cloudConfig: CloudConfigCtrl
            ): EntityAdapter<*, *>? {
                // For a non-Observable return, the raw type is the entity type, e.g. List<Foo>
                // gives List.
                val rawType = returnType.getRawType()
                if (rawType != Observable::class.java) {
                    return EntitiesAdapterImpl<Any, Any>(
                        cloudConfig, returnType, rawType, false
                    )
                }
                if (returnType !is ParameterizedType) {
                    throw IllegalStateException("Observable"
                        + " return type must be parameterized"
                        + " as Observable<Foo> or "
                        + "Observable<? extends Foo>")
                }

                // Example: Observable<List<Foo>> gives responseType List with isWrapped true.
                val observableType = getTypeArgument(0, returnType)
                val responseType = observableType.getRawType()
                return EntitiesAdapterImpl<Any, Any>(
                    cloudConfig, returnType, responseType, true
                )
            }

        }

    }

    /**
     * Unwrapping is passed to the default IDataWrapper.
     */
    override fun <ResultT, ReturnT> unwrap(queryParams: EntityQueryParams, list: List<ResultT>?): ReturnT? {
        return IDataWrapper.default.unwrap(queryParams, list)
    }

    @Throws(IOException::class)
    override fun adapt(configCode: String?, methodParams: MethodParams, args: Array<Any?>): R? {
        // An explicit configCode takes precedence over the method's configId.
        val uniqueId = configCode ?: methodParams.configId

        // Types are listed in this order: declared return type, entity raw type, element type.
        val result = arrayOf(returnType, entityType, resolveEntityType()).toList()
        val curParams = EntityQueryParams(uniqueId, resultType = result)
        methodParams.handlers?.let {
            // Handlers are matched to arguments by position; a null handler still uses up its
            // argument's index.
            var index = 0
            it.forEach { handler ->
                handler?.handle(curParams, args[index++])
            }
        }
        // config_code is added after the handlers have run.
        curParams.putQueryParam("config_code", curParams.configCode)

        return QueryExecutor.create<T>(
            ctrl, configCode
                ?: methodParams.configId, isWrapped
        ).query(
            curParams, this
        )
    }

    open fun resolveEntityType(): Type {
        // Example: List<Foo> resolves to Foo, and Observable<List<Foo>> unwraps twice to Foo; a
        // non-List entity type is returned unchanged.
        if (entityType == List::class.java) {
            var resultType = getTypeArgument(0, returnType as ParameterizedType)
            if (isWrapped) {
                resultType = getTypeArgument(0, resultType as ParameterizedType)
            }
            return resultType.getRawType()
        }
        return entityType
    }
}
