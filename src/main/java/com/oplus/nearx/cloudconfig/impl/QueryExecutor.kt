/*
 * Runs an entity query for one config code against the provider built at construction, then hands
 * the raw result list to an IDataWrapper, which shapes the return value. For database providers, a
 * QueryConverter rewrites the keyword maps in the query params in place, once per executor as
 * guarded by an AtomicBoolean, and an EntityConverter maps each returned CoreEntity. Plugin-file
 * and file providers return their results unchanged. Exceptions are logged and yield the adapter's
 * result for an empty list.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.EntityConverter
import com.oplus.nearx.cloudconfig.api.EntityProvider
import com.oplus.nearx.cloudconfig.api.QueryConverter
import com.oplus.nearx.cloudconfig.bean.CoreEntity
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import java.util.concurrent.atomic.AtomicBoolean

internal open class QueryExecutor<T> constructor(
    protected val cloudConfig: CloudConfigCtrl,
    val configCode: String
) {

    /**
     * Built once per executor; its runtime type picks the branch taken in queryEntities.
     */
    protected val provider: EntityProvider<*> = cloudConfig.newEntityProvider(configCode, 0) as EntityProvider<*>
    val displayName: String = "Observable[${configCode}]"
    private val initialized = AtomicBoolean(false)


    /**
     * Replaces the map's contents in place, so the caller's params object keeps the converted
     * keywords; null or empty maps and converters that are not QueryConverter leave it untouched.
     */
    private fun applyConverter(converter: Any?, keyWords: MutableMap<String, String>?) {
        if (null == keyWords || keyWords.isEmpty()) {
            return
        }
        if (converter is QueryConverter) {
            val map = converter.convertQuery(keyWords)
            keyWords.clear()
            keyWords.putAll(map)
        }
    }


    private fun <T> prepareConverter(queryParams: EntityQueryParams, clz: Class<T>): EntityConverter<T, Any>? {
        val converter = cloudConfig.getConverter<T, Any>(clz, queryParams.entityType)
        val keyWords = queryParams.keywords
        val extraKeyWords = queryParams.extraKeywords
        // With no keywords, the flag stays unset, so a later call that has keywords still converts
        // them.
        if (keyWords.isNullOrEmpty() && extraKeyWords.isNullOrEmpty()) {
            return converter
        }
        //关键字只转换一次
        if (initialized.get().not()) {
            //分别处理关键字的转化
            applyConverter(converter, queryParams.keywords)
            applyConverter(converter, queryParams.extraKeywords)
            initialized.set(true)
        }

        return converter
    }

    open fun <R> query(queryParams: EntityQueryParams, adapter: IDataWrapper): R? {
        return queryEntities(queryParams, adapter)
    }

    @Suppress("UNCHECKED_CAST")
    fun <R> queryEntities(queryParams: EntityQueryParams, adapter: IDataWrapper): R? {
        // Starts empty, so a provider matching no branch passes an empty list to the adapter.
        var queryResult: List<Any?>? = listOf()
        try {
            when (provider) {//返回类型为节点
                is EntityDBProvider<*> -> {
                    val provider = provider as EntityDBProvider<CoreEntity>
                    val converter = prepareConverter(queryParams, CoreEntity::class.java)

                    queryResult = provider.queryCoreEntities(queryParams)
                        .toList().map {
                            if (converter != null) {
                                // A null from convert keeps the original entity, so the result has
                                // as many items as the query returned.
                                converter.convert(it) ?: it
                            } else {
                                it
                            }
                        }
                }

                is EntityPluginFileProvider -> {
                    queryResult = provider.query(queryParams)
                }

                is EntityFileProvider<*> -> {
                    queryResult = provider.queryFiles(queryParams)
                }
                else -> Unit
            }

            cloudConfig.logger.i("Query[${configCode}]", "\n" + queryParams.toString() + ", \n" + """EntityProvider：${provider::class.java.simpleName}""" + ", \n" + "QueryResult：$queryResult")

            return adapter.unwrap<T, R>(queryParams, queryResult as List<T>) as R
        } catch (e: Exception) {
            cloudConfig.logger.d("Query[${configCode}]", "query entities failed , reason is $e")
        }
        // Reached only after an exception, so callers get the adapter's output for no results
        // instead of the exception.
        return adapter.unwrap<Any, R>(queryParams, emptyList<Any>()) as R
    }


    companion object {
        fun <T> create(
            cloudConfig: CloudConfigCtrl, configCode: String, isObservable: Boolean
        ): QueryExecutor<T> {
            // Observable callers get the ObservableQueryExecutor subclass; all others get a plain
            // QueryExecutor.
            return if (isObservable) {
                ObservableQueryExecutor(cloudConfig, configCode)
            } else {
                QueryExecutor(cloudConfig, configCode)
            }
        }
    }
}
