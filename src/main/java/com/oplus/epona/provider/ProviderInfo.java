/*
 * Describes a provider class by name and resolves its methods through reflection only when first
 * asked. findMethod checks methodCache first, then builds the Method from the matching
 * ProviderMethodInfo and stores it under the same key, so later lookups skip reflection.
 */
package com.oplus.epona.provider;

import java.lang.reflect.Method;
import java.util.Map;

public class ProviderInfo {
    public String providerName;
    public String className;
    public boolean enabled;
    public Map<String, ProviderMethodInfo> methodInfos;
    public Map<String, Method> methodCache;

    public String getProviderName() {
        return providerName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Any failure returns null and caches nothing, so the next call tries again. Failures include
     * an unknown name, a class that cannot load, or no declared match. getDeclaredMethod sees only
     * methods the class itself declares.
     */
    public Method findMethod(String methodName) {
        Method method = methodCache.get(methodName);
        if (method != null) {
            return method;
        }
        Class<?> providerClass;
        ProviderMethodInfo methodInfo = methodInfos.get(methodName);
        try {
            providerClass = Class.forName(className);
            Method providerMethod = providerClass.getDeclaredMethod(methodInfo.getMethodName(),
                loadParamTypes(methodInfo.getParamTypes()));
            methodCache.put(methodName, providerMethod);
            return providerMethod;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null or empty input yields null, which getDeclaredMethod treats as no parameters. Each name
     * goes through Class.forName, so a primitive name like "int" throws ClassNotFoundException.
     */
    public final Class<?>[] loadParamTypes(String[] paramTypeNames) throws ClassNotFoundException {
        if (paramTypeNames == null) {
            return null;
        }
        if (paramTypeNames.length == 0) {
            return null;
        }

        int len = paramTypeNames.length;
        Class<?>[] paramTypes = new Class<?>[len];
        for (int i = 0; i < len; i++) {
            paramTypes[i] = Class.forName(paramTypeNames[i]);
        }
        return paramTypes;
    }
}
