package com.oplus.feed.webview

import androidx.core.content.FileProvider

/**
 * FeedWebViewFileProvider is a custom FileProvider for the WebView feature.
 * It extends Android's FileProvider class to provide file access through content URIs.
 */
class FeedWebViewFileProvider : FileProvider()
