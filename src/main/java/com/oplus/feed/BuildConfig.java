package com.oplus.feed;

public final class BuildConfig {
}
