/*
 * Hands over the raw bytes of a package as a single array.
 */
package com.oplus.nearx.cloudconfig.api

/**
 * A config package that ships with the app.
 */
interface IHardcodeSources {
    fun sourceBytes(): ByteArray
}
