/*
 * Function annotation with one string value, readable at runtime.
 */
package com.sylelix.ostitch.annotation

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class KAction(val value: String)
