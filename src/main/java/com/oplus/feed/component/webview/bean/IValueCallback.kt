package com.oplus.feed.component.webview.bean

/**
 * Generic single-method callback; T may itself be nullable, as in file chooser.
 */
interface IValueCallback<T> {
    // Invoked when the value is available.
    fun onReceiveValue(value: T)
}
