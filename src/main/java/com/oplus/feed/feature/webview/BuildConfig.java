package com.oplus.feed.feature.webview;

public final class BuildConfig {
}
