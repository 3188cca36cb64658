package com.oplus.nearx.cloudconfig.anotation

/**
 * The parameter is the value returned when the config has no matching entity.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Default
