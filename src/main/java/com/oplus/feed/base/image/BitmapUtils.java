/*
 * Scales and crops bitmaps so the result fills a target size. resizeBitmap picks one uniform scale
 * from the larger of the width and height ratios and trims the excess on the other axis. The trim
 * starts at the offset calcCutOffset chooses for the CutType. The source window and scale matrix
 * then go to Bitmap.createBitmap in a single call, and cropBitmap only packs a size and cut type
 * into a ResizeOption for it.
 */
package com.oplus.feed.base.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {

    /**
     * Any instantiation throws; every method is static.
     */
    public BitmapUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static Bitmap cropBitmap(Bitmap source, int targetWidth, int targetHeight,
                                    CutType cutType, boolean recycle) {
        ResizeOption option = new ResizeOption()
                .setSize(targetWidth, targetHeight)
                .setCrop(true, cutType);
        return resizeBitmap(source, option, recycle);
    }

    public static Bitmap resizeBitmap(Bitmap source, ResizeOption option, boolean recycle) {
        // A null or recycled source, or a null option, comes back unchanged and is never recycled.
        if (source == null || source.isRecycled() || option == null) {
            return source;
        }

        float srcWidth = source.getWidth();
        float srcHeight = source.getHeight();

        // target size
        float targetWidth = srcWidth;
        float targetHeight = srcHeight;

        // A non-positive target dimension gives ratio 1, leaving that axis unconstrained.
        float widthRatio = (option.width > 0) ? (option.width / srcWidth) : 1.0f;
        float heightRatio = (option.height > 0) ? (option.height / srcHeight) : 1.0f;
        float maxRatio = Math.max(widthRatio, heightRatio);
        float scale = maxRatio;
        if (!option.allowEnlarge) {
            scale = Math.min(scale, 1.0f);
        }

        // cut
        float cutWidth = 0.0f;
        float cutHeight = 0.0f;
        int xOffset = 0;
        int yOffset = 0;
        // Equal ratios mean the aspect already matches, so nothing is cut and both offsets stay 0.
        if (widthRatio != heightRatio) {
            if (widthRatio > heightRatio) { //cut height, use option width
                if (maxRatio <= 1.0f) {
                    // Here scale equals maxRatio. Example: a 200x400 source with a 100x100 target
                    // gives ratios 0.5 and 0.25 and scale 0.5. That makes cutHeight 400 - 100/0.5
                    // = 200 and the CENTER yOffset 100, so the 200x200 window at y 100 scales to
                    // 100x100.
                    cutHeight = Math.max(srcHeight - heightRatio * srcHeight / scale, 0);
                } else {
                    // Uses maxRatio, not the capped scale, to keep the target aspect. Example: a
                    // 50x100 source with a 100x100 target gives maxRatio 2 and scale 1, so
                    // cutHeight is 50 and the result is 50x50.
                    cutHeight = Math.max(srcHeight - heightRatio * srcHeight / maxRatio, 0);
                }
                yOffset = calcCutOffset(option.cutType, cutHeight);
                targetHeight -= cutHeight;
            } else {//cut width, use option height
                if (maxRatio <= 1.0f) {
                    cutWidth = Math.max(srcWidth - widthRatio * srcWidth / scale, 0);
                } else {
                    cutWidth = Math.max(srcWidth - widthRatio * srcWidth / maxRatio, 0);
                }
                xOffset = calcCutOffset(option.cutType, cutWidth);
                targetWidth -= cutWidth;
            }
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap newbmp = source;

        try {
            newbmp = Bitmap.createBitmap(source, xOffset, yOffset, Math.round(targetWidth)
                    , Math.round(targetHeight), matrix, true);
            // createBitmap can hand back the source itself, so the source is recycled only when a
            // distinct bitmap was produced.
            if (recycle && newbmp != source) {
                source.recycle();
            }

        } catch (Exception e) {
            // On failure the source is returned unrecycled, whatever recycle says.
            return source;
        }
        return newbmp;
    }

    public static int calcCutOffset(CutType cutType, float cutValue) {
        // A null cut type is treated as CENTER. START keeps the leading edge at offset 0, END
        // skips the whole cut and CENTER skips half, so a cut of 200 gives offsets 0, 200 and 100.
        switch (cutType == null ? CutType.CENTER : cutType) {
            case START:
                return 0;
            case END:
                return Math.round(cutValue);
            case CENTER:
            default:
                return Math.round(Math.max(cutValue / 2.0f, 0));
        }
    }
}
