/*
 * Declares an empty marker interface with no members.
 */
package com.oplus.feed.webview

interface FeedWebViewConfig
