/*
 * Pairs an integer code with a target Class, exposed through plain getters.
 */
package com.oplus.epona.route;

public class RouteInfo {

    public int code;
    public Class<?> targetClass;

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public int getCode() {
        return code;
    }
}
