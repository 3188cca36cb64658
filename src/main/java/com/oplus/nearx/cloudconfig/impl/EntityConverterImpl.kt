/*
 * Converts a CoreEntity row into the requested type. A request for CoreEntity gets the row itself;
 * any other type is built by Gson from the row's columns map. DEFAULT_CONVERTER_FACTORY hands out
 * this converter only when the input type is CoreEntity and returns null for any other input.
 */
package com.oplus.nearx.cloudconfig.impl

import com.google.gson.Gson
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.EntityConverter
import com.oplus.nearx.cloudconfig.bean.CoreEntity
import java.lang.reflect.Type

/**
 * Turns a database row into an entity: each column fills the entity field of the same name.
 */
class EntityConverterImpl<Out>(private val outType: Type) : EntityConverter<CoreEntity, Out> {

    /**
     * The columns map becomes a JSON tree first, so a column "name" fills the field name of
     * outType; columns with no matching field are ignored by Gson.
     */
    @Suppress("UNCHECKED_CAST")
    override fun convert(value: CoreEntity): Out? =
        if (outType == CoreEntity::class.java) value as Out
        else gson.fromJson<Out>(gson.toJsonTree(value.columns), outType)

    companion object {
        private val gson = Gson()

        val DEFAULT_FACTORY: EntityConverter.Factory = object : EntityConverter.Factory {}

        val DEFAULT_CONVERTER_FACTORY: EntityConverter.ConverterFactory = object : EntityConverter.ConverterFactory {
            override fun create(ctrl: CloudConfigCtrl, inType: Type, outType: Type): EntityConverter<*, *>? =
                if (inType == CoreEntity::class.java) EntityConverterImpl<Any>(outType) else null
        }
    }
}
