/*
 * Abstract generic type with type parameters T and P and no declared members.
 */
package com.nearme.jumper.backflow;

public abstract class Singleton<T, P> {

}
