/*
 * Marks the static no-argument method ComponentInstants calls for an instance.
 */
package com.sylelix.ostitch.annotation

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Singleton
