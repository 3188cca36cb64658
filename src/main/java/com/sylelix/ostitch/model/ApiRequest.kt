/*
 * Base request carrying an apiName and args; its Builder throws if given a null component name.
 */
package com.sylelix.ostitch.model

open class ApiRequest : StitchRequest {
    var apiName: String? = null
    var args: Array<Any>? = null

    protected constructor(builder: Builder) : super(builder) {}

    open class Builder protected constructor(componentName: String?) :
        StitchRequest.Builder(componentName!!)
}
