/*
 * Holds a username and password pair as an immutable value that has data-class equality and copy.
 */
package com.oplus.feed.webview

data class BasicAuthCredential(val username: String, val password: String)
