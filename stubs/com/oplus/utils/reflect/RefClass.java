/*
 * Stand-in for com.oplus.utils.reflect.RefClass, the ROM's reflection helper that binds a holder
 * class to a framework class, which can't be had. It resolves the framework class; the holders in
 * this project declare no members to bind.
 */
package com.oplus.utils.reflect;

public class RefClass {

    /**
     * Loads the class named {@code name} with the holder's class loader; null when it is absent.
     */
    public static Class<?> loadByName(Class<?> holder, String name) {
        try {
            return Class.forName(name, false, holder.getClassLoader());
        } catch (Throwable e) {
            return null;
        }
    }

    public static Class<?> loadFromClass(Class<?> holder, Class<?> target) {
        return target;
    }
}
