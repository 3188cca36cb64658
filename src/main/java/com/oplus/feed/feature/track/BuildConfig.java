package com.oplus.feed.feature.track;

public final class BuildConfig {
}
