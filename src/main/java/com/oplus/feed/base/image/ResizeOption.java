/*
 * Holds the fluent settings read by BitmapUtils.resizeBitmap; each setter returns this for
 * chaining.
 */
package com.oplus.feed.base.image;

public class ResizeOption {
    /**
     * Zero or negative leaves that axis unconstrained.
     */
    public int width = 0;
    public int height = 0;
    /**
     * When false the scale is capped at 1, so images only shrink.
     */
    public boolean allowEnlarge = false;

    public boolean crop = false;
    /**
     * Null is cropped as CENTER.
     */
    public CutType cutType;

    public static ResizeOption create() {
        return new ResizeOption();
    }

    public ResizeOption setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * @param crop    crop flag
     * @param cutType which part of image is cut
     */
    public ResizeOption setCrop(boolean crop, CutType cutType) {
        this.crop = crop;
        this.cutType = cutType;
        return this;
    }
}
