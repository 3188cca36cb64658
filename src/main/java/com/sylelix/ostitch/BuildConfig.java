package com.sylelix.ostitch;

public final class BuildConfig {
}
