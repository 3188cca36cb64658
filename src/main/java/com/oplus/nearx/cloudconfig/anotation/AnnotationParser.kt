/*
 * Plugs a parameter annotation into proxy building. A parser first says whether it handles an
 * annotation, then builds the handler for the parameter at the given position of the method, or
 * returns null.
 */
package com.oplus.nearx.cloudconfig.anotation

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.proxy.ParameterHandler
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Turns a parameter annotation of its own into a parameter handler.
 */
interface AnnotationParser {
    fun matches(annotation: Annotation): Boolean

    fun <H> parseParameterHandler(ctrl: CloudConfigCtrl, method: Method, position: Int, type: Type,
                                  annotations: Array<Annotation>, annotation: Annotation): ParameterHandler<H>?
}
