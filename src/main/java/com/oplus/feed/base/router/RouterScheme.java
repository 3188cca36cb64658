/*
 * Declares no fields or methods, so it holds nothing callers can read or call.
 */
package com.oplus.feed.base.router;

public class RouterScheme {
}
