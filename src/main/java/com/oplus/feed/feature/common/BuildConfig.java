package com.oplus.feed.feature.common;

public final class BuildConfig {
}
