/*
 * API request adding a Context, Bundle, optional callback and tag, each copied from its Builder
 * during construction.
 */
package com.sylelix.ostitch.model.extensions

import android.content.Context
import android.os.Bundle
import com.sylelix.ostitch.model.ApiRequest

class ParcelableRequest private constructor(builder: Builder) : ApiRequest(builder) {
    lateinit var context: Context
    var callback: ParcelableCallback? = null
    lateinit var bundle: Bundle
    var tag: String? = null

    class Builder(componentName: String) : ApiRequest.Builder(componentName) {
        lateinit var context: Context
        var callback: ParcelableCallback? = null
        lateinit var bundle: Bundle
        var tag: String? = null
    }

    /**
     * context and bundle are lateinit on the builder; if either was never set, reading it here
     * throws UninitializedPropertyAccessException.
     */
    init {
        context = builder.context
        callback = builder.callback
        bundle = builder.bundle
        tag = builder.tag
    }
}
