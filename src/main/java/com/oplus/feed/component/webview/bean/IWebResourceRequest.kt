/*
 * Empty marker type for web resource requests; it declares no members.
 */
package com.oplus.feed.component.webview.bean

interface IWebResourceRequest {
}
