package com.oplus.feed.feature.feedback;

public final class BuildConfig {
}
