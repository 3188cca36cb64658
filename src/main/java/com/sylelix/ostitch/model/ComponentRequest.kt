/*
 * Typed request naming a component and its expected Class; the Builder fixes both, and reading
 * component hands the request to OStitch.dispatch.
 */
package com.sylelix.ostitch.model

import com.sylelix.ostitch.OStitch

class ComponentRequest<T> constructor(builder: Builder<T>) : StitchRequest(builder) {
    val componentClass: Class<T>
    /**
     * Not cached: each read dispatches again.
     */
    val component: T?
        get() = OStitch.dispatch(this)

    class Builder<T> constructor(componentName: String, classzz: Class<T>) :
        StitchRequest.Builder(componentName) {
        val componentClass: Class<T> = classzz

        fun build(): ComponentRequest<T> {
            return ComponentRequest(this)
        }
    }

    init {
        componentClass = builder.componentClass
    }
}
