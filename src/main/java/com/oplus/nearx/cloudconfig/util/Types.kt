/*
 * Reflection helpers for config service interfaces. They find raw types and type arguments and
 * tell whether a type still holds type variables or wildcards. They also build error messages that
 * name the method and, where given, the parameter. Raw types come from Gson's internal type
 * utilities.
 */
package com.oplus.nearx.cloudconfig.util

import com.google.gson.internal.`$Gson$Types`
import java.lang.reflect.GenericArrayType
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

fun Type.getRawType(): Class<*> = `$Gson$Types`.getRawType(this)

@JvmName("rawTypeOf")
fun getRawType(type: Type): Class<*> = type.getRawType()

fun getTypeArgument(index: Int, type: ParameterizedType): Type = getParameterUpperBound(index, type)

/** The type argument at index; for a wildcard its upper bound. */
fun getParameterUpperBound(index: Int, type: ParameterizedType): Type {
    val types = type.actualTypeArguments
    require(index in types.indices) { "Index $index not in range [0,${types.size}) for $type" }
    val paramType = types[index]
    // For List<? extends Foo>, index 0 gives Foo; a plain argument is returned as it is.
    return if (paramType is WildcardType) paramType.upperBounds[0] else paramType
}

/** The type holds a type variable or a wildcard. */
fun hasUnresolvableType(type: Type?): Boolean = when (type) {
    is Class<*> -> false
    is ParameterizedType -> type.actualTypeArguments.any { hasUnresolvableType(it) }
    is GenericArrayType -> hasUnresolvableType(type.genericComponentType)
    is TypeVariable<*>, is WildcardType -> true
    else -> throw IllegalArgumentException("Expected a Class, ParameterizedType, or GenericArrayType, but <$type> is of type ${type?.javaClass?.name}")
}

fun methodError(method: Method, message: String, vararg args: Any?): RuntimeException =
    methodError(method, null, message, *args)

/**
 * The message is formatted first, so args fill its format slots, and then the method is named,
 * e.g. "bad type\n    for method Api.get".
 */
fun methodError(method: Method, cause: Throwable?, message: String, vararg args: Any?): RuntimeException =
    IllegalArgumentException(String.format(message, *args) + "\n    for method ${method.declaringClass.simpleName}.${method.name}", cause)

/**
 * The parameter is counted from one: p = 0 is shown as "parameter #1".
 */
fun parameterError(method: Method, p: Int, message: String, vararg args: Any?): RuntimeException =
    methodError(method, message + " (parameter #" + (p + 1) + ")", *args)

/** A config service is an interface without type parameters. */
fun <T> validateServiceInterface(service: Class<T>) {
    // e.g. a class, or an interface declared as Api<T>, is refused.
    require(service.isInterface) { "API declarations must be interfaces." }
    require(service.typeParameters.isEmpty()) { "Type parameters are unsupported on ${service.name}" }
}
