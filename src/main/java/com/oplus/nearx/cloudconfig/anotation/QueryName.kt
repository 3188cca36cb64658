package com.oplus.nearx.cloudconfig.anotation

/**
 * The entities must have this value in the field.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class QueryName(val fieldName: String)
