package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.impl.IDataWrapper
import com.oplus.nearx.cloudconfig.impl.QueryExecutor
import com.oplus.nearx.cloudconfig.observable.Observable
import java.lang.reflect.Type

/**
 * A query of one config whose result is observed: it is emitted again whenever the config changes.
 */
class QueryBuilder(private val ctrl: CloudConfigCtrl, private val configCode: String) {
    private var defaultValue: Any? = null

    /** The value emitted when the config holds no entity. */
    fun setDefault(value: Any?): QueryBuilder {
        defaultValue = value
        return this
    }

    /** The first entity. */
    fun <T> entity(clazz: Class<T>): Observable<T> = query(listOf(clazz, clazz, clazz))

    /** All entities. */
    fun <T> entities(clazz: Class<T>): Observable<List<T>> =
        query(listOf(List::class.java, List::class.java, clazz))

    private fun <R> query(resultType: List<Type>): Observable<R> {
        val params = EntityQueryParams(configCode, resultType)
        params.defaultValue = defaultValue
        params.putQueryParam("config_code", configCode)
        return QueryExecutor.create<Any>(ctrl, configCode, true).query<Observable<R>>(params, IDataWrapper.default)!!
    }

    companion object {
    }
}
