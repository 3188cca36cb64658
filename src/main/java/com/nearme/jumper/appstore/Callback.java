/*
 * Declares an empty public interface with no methods.
 */
package com.nearme.jumper.appstore;

public interface Callback {
}
