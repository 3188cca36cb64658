package com.oplus.feed.base.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.oplus.feed.base.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection implementation.
 */
public class ReflectHelp {

    public static boolean debug = false;

    public static String TAG = "ReflectHelp";

    /**
     * load class.
     *
     * @param className className
     */
    public static Class loadClassSafely(String className) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (Throwable e) {
            if (debug) {
                LogUtils.logError(TAG, "reflect:" + e.getMessage());
            }
        }
        return clazz;
    }

    /**
     * find field.
     *
     * @param clazz     clazz
     * @param fieldName fieldName
     */
    public static Field findField(Class clazz, String fieldName) {
        if (null != clazz && !TextUtils.isEmpty(fieldName)) {
            try {
                return clazz.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                try {
                    return clazz.getField(fieldName);
                } catch (NoSuchFieldException e2) {
                    Class superClass = clazz.getSuperclass();
                    if (null == superClass) {
                        return null;
                    }
                    return findField(superClass, fieldName);
                }
            }
        } else {
            return null;
        }
    }

    /**
     * get field value.
     *
     * @param clazz     clazz
     * @param obj       obj
     * @param fieldName fieldName
     */
    public static Object getFieldValue(Class clazz, Object obj, String fieldName) {
        if ((null != obj || null != clazz) && !TextUtils.isEmpty(fieldName)) {
            Field field = findField(null != obj ? obj.getClass() : clazz, fieldName);
            if (null != field) {
                field.setAccessible(true);
                try {
                    return field.get(obj);
                } catch (Throwable e) {
                    if (debug) {
                        LogUtils.logError(TAG, "reflect:" + e.getMessage());
                    }
                }
            }
        }
        return null;
    }

    /**
     * find method.
     *
     * @param clazz          clazz
     * @param methodName     methodName
     * @param parameterTypes parameterTypes
     */
    public static Method findMethod(Class clazz, String methodName, Class[] parameterTypes) {
        if (null != clazz && !TextUtils.isEmpty(methodName)) {
            try {
                return clazz.getDeclaredMethod(methodName, parameterTypes);
            } catch (Exception e) {
                try {
                    return clazz.getMethod(methodName, parameterTypes);
                } catch (Exception e2) {
                    Class superClass = clazz.getSuperclass();
                    if (null == superClass) {
                        return null;
                    }
                    return findMethod(superClass, methodName, parameterTypes);
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Gets static field value.
     *
     * @param className  the class name
     * @param fieldName  the field name
     * @param type       the type
     * @param defaultVal the default value
     * @param <T>        the generic type
     * @return the static field value
     */
    @NonNull
    public static <T> T getStaticFieldValue(@NonNull String className, @NonNull String fieldName, @NonNull Class<T> type, T defaultVal) {
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(fieldName) || (type == null)) {
            return defaultVal;
        }

        Class clazz = loadClassSafely(className);
        if (clazz == null) {
            return defaultVal;
        }

        Field field = findField(clazz, fieldName);
        if (field == null) {
            return defaultVal;
        }

        try {
            field.setAccessible(true);
            Object obj = field.get(null);
            if (type.isInstance(obj)) {
                return type.cast(obj);
            }
        } catch (Throwable t) {
            if (debug) {
                LogUtils.logError(TAG, "reflect:" + t.getMessage());
            }
        }

        return defaultVal;
    }

    /**
     * Invokes a static method.
     *
     * @param className  the class name
     * @param methodName the method name
     * @param pTypes     the parameter types
     * @param params     the parameters
     * @param type       the type to cast
     * @param defaultVal the default value
     * @param <T>        the generic type
     * @return the result of the method, or the default value; null if a name or the type is missing
     */
    @NonNull
    public static <T> T invokeStaticMethod(@NonNull String className, @NonNull String methodName, Class[] pTypes, Object[] params, @NonNull Class<T> type, T defaultVal) {
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName) || (type == null)) {
            return null;
        }

        try {
            Class clazz = loadClassSafely(className);
            if (clazz == null) {
                return defaultVal;
            }

            Method method = findMethod(clazz, methodName, pTypes);
            if (method == null) {
                return defaultVal;
            }

            method.setAccessible(true);
            Object obj = method.invoke(null, params);
            if (type.isInstance(obj)) {
                return type.cast(obj);
            }
        } catch (Throwable t) {
            if (debug) {
                LogUtils.logError(TAG, "reflect:" + t.getMessage());
            }
        }

        return defaultVal;
    }

}
