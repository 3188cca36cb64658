/*
 * Class marker annotation stored in class files, hidden from reflection.
 */
package com.sylelix.ostitch.annotation.app

@Target(AnnotationTarget.CLASS, AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Module
