/*
 * Stand-in for com.oplus.compatsdk.annotation.OplusCompatibleMethod, the maker's compat SDK marker
 * annotation, which can't be had. It marks methods that have a per-platform fallback.
 */
package com.oplus.compatsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OplusCompatibleMethod {
}
