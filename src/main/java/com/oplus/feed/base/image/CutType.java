/*
 * Picks the kept crop region: leading edge, middle or trailing edge.
 */
package com.oplus.feed.base.image;

public enum CutType {
    START,
    CENTER,
    END
}
