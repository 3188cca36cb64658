package com.oplus.epona.interceptors;

public final class BuildConfig {
}
