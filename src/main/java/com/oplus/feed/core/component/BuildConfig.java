package com.oplus.feed.core.component;

public final class BuildConfig {
}
