package com.heytap.annotation

/**
 * Marks code that needs the given Android API level (0: not stated).
 */
@Retention(AnnotationRetention.BINARY)
annotation class RequiresApi(val api: Int = 0)
