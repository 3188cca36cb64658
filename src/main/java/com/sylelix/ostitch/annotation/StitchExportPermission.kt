/*
 * Memberless marker annotation readable at runtime on classes and functions.
 */
package com.sylelix.ostitch.annotation

@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class StitchExportPermission {
}
