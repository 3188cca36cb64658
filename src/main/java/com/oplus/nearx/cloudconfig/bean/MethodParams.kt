/*
 * Turns one reflected interface method into a MethodParams object that holds its config key and a
 * handler for each parameter. Builder reads the method's annotations and generic parameter types
 * when it is constructed. build() then runs two steps in a fixed order. parseKey resolves the key,
 * reconciles the config type stored in the ConfigTrace and returns the Key's nonull flag.
 * parseParameters uses that flag to decide whether a @Default parameter is required. Any rule that
 * is broken ends the parse with an exception, so no MethodParams is returned.
 */
package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.anotation.Default
import com.oplus.nearx.cloudconfig.anotation.Key
import com.oplus.nearx.cloudconfig.anotation.QueryLike
import com.oplus.nearx.cloudconfig.anotation.QueryMap
import com.oplus.nearx.cloudconfig.anotation.QueryName
import com.oplus.nearx.cloudconfig.proxy.ParameterHandler
import com.oplus.nearx.cloudconfig.util.getParameterUpperBound
import com.oplus.nearx.cloudconfig.util.getRawType
import com.oplus.nearx.cloudconfig.util.hasUnresolvableType
import com.oplus.nearx.cloudconfig.util.methodError
import com.oplus.nearx.cloudconfig.util.parameterError

import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Holds the parse result: configId is the resolved key, and handlers[i] belongs to the method's
 * i-th parameter.
 */
class MethodParams
private constructor(
    val configId: String,
    val method: Method,
    val handlers: Array<ParameterHandler<Any?>?>?) {

  internal class Builder(private val ctrl: CloudConfigCtrl, private val method: Method) {
    private val methodAnnotations: Array<Annotation> = method.annotations
    private val parameterTypes: Array<Type> = method.genericParameterTypes
    private val parameterAnnotations: Array<Array<Annotation>> = method.parameterAnnotations
    /**
     * This stays null until parseParameters runs, and build passes it on as it is.
     */
    private var handlers: Array<ParameterHandler<Any?>?>? = null

    fun build(): MethodParams {
      // parseKey has to run first because its nonull flag tells parseParameters whether a @Default
      // is mandatory.
      val (keyStr, isNotNull) = parseKey()
      parseParameters(isNotNull)
      return MethodParams(keyStr, method, handlers)
    }

    private fun parseKey(): Pair<String, Boolean> {
      var key = ""
      // -1 means no @Key was found, 0 means a @Key supplied the key, and a value from
      // getServiceKey can replace either one.
      var configType = -1
      var isNotNull = false
      for (annotation in methodAnnotations) {
        if (annotation is Key) {
          // A second @Key is rejected only when an earlier one already set a non-blank configId.
          if (key.isNotBlank()) {
            throw methodError(method, "unsupport duplicate Key annotation")
          }
          key = annotation.configId
          isNotNull = annotation.nonull
          configType = 0
        }
      }
      // Without a usable @Key, the key comes from the first element of the declaring interface's
      // service key, and a blank result there is fatal.
      if (key.isBlank())
        key = ctrl.getServiceKey(method.declaringClass).first

      if (key.isBlank())
        throw IllegalArgumentException("Key method annotation is required.")

      val trace: ConfigTrace = ctrl.getConfigTrace(key)
      if (configType == -1)
        configType = ctrl.getServiceKey(method.declaringClass).second

      // A trace type of 0 is treated as unset. For example, with no @Key and a service type of 3,
      // a trace type of 0 becomes 3. A @Key sets configType to 0, so a trace type of 0 is forced
      // to 1. If the trace type is 2 and the service type is 3, the mismatch is only logged and
      // the trace stays 2.
      when {
        trace.configType == 0 -> when {
          configType > 0 -> trace.configType = configType
          else -> {

            trace.configType = 1
            ctrl.logger.d("MethodParams","ConfigType类型未设置!....请检查Type类型参数设置! ")
          }
        }
        trace.configType != configType
        -> {
          ctrl.logger.d("MethodParams","@Config注解设置Type与Trace中的type类型不一致.ConfigTrace configType："+trace.configType +"  Config configType："+ configType)
        }
      }

      return Pair(key, isNotNull)
    }

    /**
     * Every parameter gets a handler. At most one may be a DefaultValue, and when defaultRequired is
     * true one is required.
     */
    private fun parseParameters(defaultRequired: Boolean) {
      val annotationToApply = arrayOfNulls<ParameterHandler<Any?>?>(parameterAnnotations.size)
      // The array has one slot per parameter, and each slot is filled in index order as the loop
      // below runs.
      handlers = annotationToApply
      var defaultHandler: ParameterHandler<Any?>? = null
      parameterAnnotations.forEachIndexed { p, parameterAnnotation ->
        val parameterType = parameterTypes[p]
        val handler = parseParameter(p, parameterType, parameterAnnotation)
        annotationToApply[p] = handler

        if (handler is ParameterHandler.DefaultValue<*>) {
          if (defaultHandler != null) {
            throw methodError(method,
                "unspport duplicate default annotation")
          }
          // This keeps the first DefaultValue handler so that a second one can be detected on a
          // later parameter.
          defaultHandler = annotationToApply[p]
        }
      }
      if (defaultRequired && defaultHandler == null)
        throw methodError(method,
            "you must annotate at least one param with @Default if you want a default value")
    }

    private fun parseParameter(
        p: Int,
        parameterType: Type,
        annotations: Array<Annotation>
    ): ParameterHandler<Any?> {
      // Every annotation is offered to parseAnnotation. Exactly one must yield a handler, and
      // annotations that return null are skipped.
      var result: ParameterHandler<Any?>? = null
      annotations.forEach {
        val annotationAction = parseAnnotation(p, parameterType, annotations, it)
        if (annotationAction != null) {
          if (result != null) {
            throw parameterError(method, p,
                "Multiple annotations found, only one allowed.")
          }
          result = annotationAction
        }
      }
      if (result == null)
        throw parameterError(method, p,
            "No annotation found.")
      return result as ParameterHandler<Any?>
    }

    private fun parseAnnotation(
        p: Int,
        type: Type,
        annotations: Array<Annotation>,
        annotation: Annotation?
    ): ParameterHandler<Any?>? {
      return when (annotation) {
        is Default -> {
          validateParameterType(p, type)
          ParameterHandler.DefaultValue<Any?>(method, p)
        }
        is QueryName -> {
          validateParameterType(p, type)
          val fieldName = annotation.fieldName
          ParameterHandler.QueryName<Any?>(method, p, fieldName)
        }
        is QueryMap -> {
          validateQueryMap(p, type)
          ParameterHandler.QueryMap<Any?>(method, p)
        }
        is QueryLike -> {
          validateQueryMap(p, type)
          ParameterHandler.QueryLike<Any?>(method, p)
        }
        else -> {
          // Annotations other than the four built-ins are offered to ctrl. A null result leaves
          // the annotation ignored.
          annotation?.let { ctrl.getParameterHandler(method, p, type, annotations, it) }
        }
      }
    }
    /**
     * Rejects any parameter type that contains a type variable or a wildcard, such as List<T> or
     * List<?>.
     */
    private fun validateParameterType(p: Int, parameterType: Type) {
      if (hasUnresolvableType(parameterType)) {
        throw parameterError(method, p,
            "Parameter type must not include a type variable or wildcard: %s",
            parameterType)
      }
    }

    private fun validateQueryMap(p: Int, type: Type) {
      validateParameterType(p, type)
      // For example, Map<String, Int> passes all checks, a raw Map fails the generic-types check,
      // and Map<Int, String> fails the String-key check.
      if (!Map::class.java.isAssignableFrom(getRawType((type)))) {
        throw parameterError(method, p,
            "@QueryMap or @QueryLike parameter type must be Map.")
      }
      val mapType = Util.getSupertype(type, getRawType(type), Map::class.java)
      if (mapType !is ParameterizedType) {
        throw parameterError(method, p,
            "Map must include generic types (e.g., Map<String, String>)")
      }
      // Only the upper bound of the first type argument is compared, so a key type of ? extends
      // String is read as String.
      val keyType = getParameterUpperBound(0, mapType)
      if (String::class.java != keyType) {
        throw parameterError(method, p,
            "@QueryMap or @QueryLike keys must be of type String: $keyType")
      }
    }
  }

  companion object {
    /**
     * The entry point: each call parses the method from scratch with a new Builder.
     */
    fun parse(ctrl: CloudConfigCtrl, method: Method): MethodParams {
      return Builder(ctrl, method).build()
    }
  }
}
