/*
 * Carries what one query needs: the config, the types involved, a fallback value, and the
 * conditions for equal and contained field values.
 */
package com.oplus.nearx.cloudconfig.bean

import java.lang.reflect.Type

/**
 * One query of a config. resultType holds the declared return type, the entity raw type (List for
 * a list) and the element type.
 */
class EntityQueryParams(val configCode: String, val resultType: List<Type>) {
    /**
     * resultType must hold at least three types. Index 1 is the raw type and index 2 the element
     * type, so a shorter list makes these getters throw IndexOutOfBoundsException.
     */
    val returnType: Type get() = resultType[1]
    val entityType: Type get() = resultType[2]
    var defaultValue: Any? = null

    /** Fields that must equal the value. */
    var keywords: MutableMap<String, String>? = null

    /** Fields that must contain the value. */
    var extraKeywords: MutableMap<String, String>? = null

    /** Describes the query; not a condition on the entities. */
    val queryParams = mutableMapOf<String, String>()

    /**
     * A second put with the same key replaces the earlier value.
     */
    fun putQueryParam(key: String, value: String) {
        queryParams[key] = value
    }

    override fun toString(): String =
        "EntityQueryParams(configCode=$configCode, resultType=$resultType, defaultValue=$defaultValue, " +
                "keywords=$keywords, extraKeywords=$extraKeywords, queryParams=$queryParams)"
}
