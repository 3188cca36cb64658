package com.oplus.feed.core.base;

public final class BuildConfig {
}
