/*
 * Turns service interfaces into dynamic proxies and supplies each interface's config code and
 * type. createProxy wraps the interface in a java.lang.reflect.Proxy. Each non-Object call goes
 * through loadServiceMethod, which builds a ServiceMethod once per Method and reuses it, and then
 * invokes it with the proxy's configId. registerConfigParser binds a ConfigParser to classes, and
 * configInfo asks the bound parser, or the default one, and caches the pair per class.
 * createParameterHandler delegates to the first AnnotationParser that matches an annotation.
 */
package com.oplus.nearx.cloudconfig.proxy

import com.heytap.common.Logger
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.Env
import com.oplus.nearx.cloudconfig.anotation.AnnotationParser
import com.oplus.nearx.cloudconfig.api.ConfigParser
import com.oplus.nearx.cloudconfig.api.FileService
import com.oplus.nearx.cloudconfig.api.IConfigParserRegister
import com.oplus.nearx.cloudconfig.impl.FileServiceImpl
import com.oplus.nearx.cloudconfig.util.reportError
import com.oplus.nearx.cloudconfig.util.validateServiceInterface
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

internal class ProxyManager(private val cloudConfigCtrl: CloudConfigCtrl) : ConfigParser, IConfigParserRegister {
    /**
     * Keyed by reflected Method, so all proxies of one interface share the same ServiceMethod for
     * a given method.
     */
    private val serviceMethodCache = ConcurrentHashMap<Method, ServiceMethod<Any?>>()
    private val annotationParsers = ArrayList<AnnotationParser>()
    private val configParsers = LinkedHashMap<Class<*>, ConfigParser>()
    private val configInfoCache = ConcurrentHashMap<Class<*>, Pair<String, Int>>()
    private val fileService = lazy { FileServiceImpl(cloudConfigCtrl, cloudConfigCtrl.logger) }


    /**
     * Results are cached per class, so a parser registered after the first lookup for that class
     * does not change what is returned.
     */
    override fun configInfo(service: Class<*>): Pair<String, Int> {
        return if (configInfoCache.containsKey(service)) {
            configInfoCache[service] as Pair<String, Int>
        } else {
            val parser = configParsers[service] ?: ConfigParser.defaultParser()
            val result = parser.configInfo(service)
            configInfoCache[service] = result
            result
        }
    }

    /**
     * Synchronized on this manager, so simultaneous first calls for one method build only one
     * ServiceMethod. ServiceMethod.create throws for void or wildcard return types; nothing is
     * cached then, so every call to that method throws again.
     */
    @Synchronized
    private fun loadServiceMethod(method: Method): ServiceMethod<*> {
        var result = serviceMethodCache[method]
        if (result == null) {
            result = ServiceMethod.create(cloudConfigCtrl, method)
            serviceMethodCache[method] = result
        }
        return result
    }

    fun <T> createProxy(service: Class<T>, configId: String? = null, type: Int = 1): T {
        validateServiceInterface(service)
        // FileService requests skip the proxy and return the shared, lazily created
        // FileServiceImpl. configId and type are ignored in that case.
        return if (FileService::class.java.isAssignableFrom(service)) {
            @Suppress("UNCHECKED_CAST")
            getFileService() as T

        } else {
            Proxy.newProxyInstance(
                service.classLoader, arrayOf<Class<*>>(service),
                object : InvocationHandler {
                    // Reflection passes null args for methods with no parameters; this shared
                    // empty array is used in their place.
                    private val emptyArgs = arrayOf<Any?>()
                    @Throws(Throwable::class)
                    override fun invoke(proxy: Any, method: Method, methodArgs: Array<Any?>?): Any? {
                        // If the method is a method from Object then defer to normal invocation.
                        return if (method.declaringClass == Any::class.java) {
                            val args = methodArgs ?: emptyArgs
                            // Object methods such as toString, hashCode and equals run on this
                            // handler object, not on the proxy.
                            method.invoke(this, *args)
                        } else {
                            val serviceMethod = loadServiceMethod(method)
                            // configId is captured from createProxy and is null unless the caller
                            // gave one.
                            serviceMethod.invoke(configId, methodArgs ?: emptyArgs)
                        }
                    }
                }) as T
        }
    }

    fun <H> createParameterHandler(
        method: Method,
        position: Int,
        type: Type,
        annotations: Array<Annotation>,
        annotation: Annotation
    ): ParameterHandler<H>? {
        // 确定annotation属于AnnotationParser的哪个实现
        var annotationParser: AnnotationParser? = null
        // The first matching parser wins, so list order matters. If none matches, the method
        // returns null.
        for (parser in annotationParsers) {
            if (parser.matches(annotation)) {
                annotationParser = parser
                break
            }
        }
        return annotationParser?.parseParameterHandler<H>(
            cloudConfigCtrl, method, position,
            type, annotations,
            annotation
        )
    }

    /**
     * A parser whose configInfo yields a null or empty code is only reported through reportError.
     * Registration still goes ahead afterwards.
     */
    override fun registerConfigParser(parser: ConfigParser?, apiEnv: Env, logger: Logger,vararg clazz: Class<*>) {
        if (parser != null) {
            clazz.forEach {
                if (parser.configInfo(it).first.isNullOrEmpty()) {
                    reportError("custom configParser ${it.name} configCode must not be null or empty !!!",
                        apiEnv, logger)
                }
            }
        }

        // A class keeps the first parser bound to it. Registering A with X and then A with Y
        // leaves A bound to X, and a null parser binds the default.
        clazz.filter { !configParsers.containsKey(it) }.forEach {
            configParsers[it] = parser ?: ConfigParser.defaultParser()
        }
    }

    /**
     * Returns the same FileServiceImpl for the lifetime of this manager; it is created on first
     * use.
     */
    internal fun getFileService(): FileServiceImpl {
        return fileService.value
    }
}
