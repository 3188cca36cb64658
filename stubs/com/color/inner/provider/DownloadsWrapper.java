/*
 * Stand-in for com.color.inner.provider.DownloadsWrapper, a ROM-internal wrapper of the hidden
 * android.provider.Downloads that can't be had. It gives the platform's downloads content URI.
 */
package com.color.inner.provider;

import android.net.Uri;

public class DownloadsWrapper {
    public static class Impl {
        public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    }
}
