/*
 * Reads the entities of one config from the store its type uses. A Factory makes one provider per
 * config trace; the provider is told a config's id, version and path through onConfigUpdated, and
 * query returns the entities that match EntityQueryParams.
 */
package com.oplus.nearx.cloudconfig.api

import android.content.Context
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import com.oplus.nearx.cloudconfig.impl.EntityDBProvider
import com.oplus.nearx.cloudconfig.impl.EntityFileProvider
import com.oplus.nearx.cloudconfig.impl.EntityPluginFileProvider

/**
 * Reads the entities of one config.
 */
interface EntityProvider<T> {
    fun onConfigUpdated(configId: String, configVersion: Int, configPath: String)

    fun query(queryParams: EntityQueryParams): List<T>

    interface Factory<T> {
        fun create(context: Context, trace: ConfigTrace): EntityProvider<T>
    }

    companion object {
        /**
         * By the config type: 2 file, 3 plugin, anything else database.
         */
        val DEFAULT_FACTORY: Factory<Any> = object : Factory<Any> {
            @Suppress("UNCHECKED_CAST")
            override fun create(context: Context, trace: ConfigTrace): EntityProvider<Any> = when (trace.configType) {
                2 -> EntityFileProvider<Any>(trace)
                3 -> EntityPluginFileProvider(trace)
                else -> EntityDBProvider<Any>(context, trace)
            } as EntityProvider<Any>
        }
    }
}
