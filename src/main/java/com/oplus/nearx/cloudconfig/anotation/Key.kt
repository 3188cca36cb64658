package com.oplus.nearx.cloudconfig.anotation

/**
 * The config a service method reads; with nonull a parameter must carry @Default.
 */
@MustBeDocumented
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Key(val configId: String = "", val nonull: Boolean = false)
