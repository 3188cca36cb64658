package com.oplus.nearx.cloudconfig.api

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import java.lang.reflect.Type

/**
 * Converts a value of one type into another; a ConverterFactory gives the converter for an inType
 * and outType pair, or null.
 */
interface EntityConverter<In, Out> {
    fun convert(value: In): Out?

    interface Factory

    interface ConverterFactory {
        fun create(ctrl: CloudConfigCtrl, inType: Type, outType: Type): EntityConverter<*, *>?
    }
}
