/*
 * Declares an empty internal class with no members or behavior.
 */
package com.oplus.feed.base.utils

internal class EncodeUtil
