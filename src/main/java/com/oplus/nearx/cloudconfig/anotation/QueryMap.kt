package com.oplus.nearx.cloudconfig.anotation

/**
 * A map of field to value the entities must have.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class QueryMap
