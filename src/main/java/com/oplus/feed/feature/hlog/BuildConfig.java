package com.oplus.feed.feature.hlog;

public final class BuildConfig {
}
