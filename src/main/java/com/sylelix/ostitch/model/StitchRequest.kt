/*
 * Base request whose component name and interceptors come from its Builder.
 */
package com.sylelix.ostitch.model

import com.sylelix.ostitch.interceptor.Interceptor

open class StitchRequest(builder: Builder) {
    var componentName: String
    var interceptors: MutableList<Interceptor> = ArrayList()

    init {
        componentName = builder.componentName
        // Shares the builder's list object, so later builder additions show up here.
        interceptors = builder.interceptors
    }

    open class Builder(val componentName: String) {
        val interceptors: MutableList<Interceptor> = ArrayList()
    }
}
