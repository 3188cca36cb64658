package com.oplus.nearx.cloudconfig.anotation

/**
 * A map of field to text the entities' field must contain.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class QueryLike
