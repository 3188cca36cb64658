/*
 * Downloads a notification's icon and picture bitmaps with Glide and hands both to a listener in
 * one call. loadEntryImagesAsync runs the blocking loadEntryImages on the default executor and
 * asks for the result to be posted to the main thread if it was itself called there.
 * loadEntryImages loads each non-empty URL through loadBitmap, which waits on Glide's future and
 * then shrinks the bitmap with resizeBitmap. A failed load gives null for that image and does not
 * stop the other one from loading.
 */
package com.oplus.feed.feature.opush.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.oplus.feed.base.image.BitmapUtils;
import com.oplus.feed.base.image.ResizeOption;
import com.oplus.feed.base.log.LogUtils;
import com.oplus.feed.base.thread.ThreadUtil;
import com.oplus.feed.base.utils.DimenUtils;
import com.oplus.feed.base.utils.ScreenUtils;
import com.oplus.feed.feature.opush.notification.NotificationEntity;

import java.util.concurrent.ExecutionException;

public class ImageLoader {

    public interface ImageLoaderListener {
        void onImagesLoaded(Bitmap iconBitmap, Bitmap pictureBitmap);
    }

    public static void loadEntryImages(NotificationEntity entity, Context context, boolean postResultToMainThread, ImageLoaderListener listener) {
        Bitmap picture = null;
        Bitmap icon = null;
        if (!TextUtils.isEmpty(entity.getIconUrl())) {
            // The icon is bounded to a square of 72dp converted to pixels on both sides.
            int iconSize = DimenUtils.dpToPx(context, 72.0f);
            icon = loadBitmap(context, entity.getIconUrl(), ResizeOption.create().setSize(iconSize, iconSize));
        }
        if (!TextUtils.isEmpty(entity.getPictureUrl())) {
            // A height of 0 tells resizeBitmap to leave that side unbounded, so only the screen
            // width limits the picture.
            picture = loadBitmap(context, entity.getPictureUrl(), ResizeOption.create().setSize(ScreenUtils.getScreenWidth(context), 0));
        }
        final Bitmap finalIcon = icon;
        final Bitmap finalPicture = picture;
        // Either branch calls the listener exactly once, possibly with one or both bitmaps null.
        if (postResultToMainThread) {
            ThreadUtil.runOnMainThread(() -> deliverImages(listener, finalIcon, finalPicture));
        } else {
            listener.onImagesLoaded(finalIcon, finalPicture);
        }
    }

    public static void deliverImages(ImageLoaderListener listener, Bitmap finalIcon, Bitmap finalPicture) {
        listener.onImagesLoaded(finalIcon, finalPicture);
    }

    public static Bitmap loadBitmap(Context context, String url, ResizeOption option) {
        try {
            // get() blocks the calling thread until Glide finishes, which is why
            // loadEntryImagesAsync moves this work onto an executor.
            return resizeBitmap(Glide.with(context).asBitmap().load(url).submit(option.width, option.height).get(), option);
        } catch (ExecutionException | InterruptedException e) {
            LogUtils.logWarn("image", "load image failed,url = [" + url + "] because of:" + e.getMessage());
            return null;
        }
    }

    public static void loadEntryImagesAsync(Context context, NotificationEntity entity, ImageLoaderListener listener) {
        // With neither URL set, the listener is never called at all.
        if (TextUtils.isEmpty(entity.getIconUrl()) && TextUtils.isEmpty(entity.getPictureUrl())) {
            return;
        }
        // Checked on the caller's thread before the hand-off, so results go back to the main
        // thread only when the request came from it.
        final boolean mainThread = ThreadUtil.isMainThread();
        ThreadUtil.defaultExecutor().execute(() -> loadEntryImages(entity, context, mainThread, listener));
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, ResizeOption option) {
        float heightScale;
        // Null or recycled input is returned as is, so loadBitmap can pass Glide's result through
        // without a check.
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        Bitmap resizedBitmap = null;
        if (option != null) {
            // Cropping applies only when both sides are positive and crop is set; otherwise the
            // image is scaled to fit the bounds.
            if (option.width > 0 && option.height > 0 && option.crop) {
                resizedBitmap = BitmapUtils.cropBitmap(bitmap, option.width, option.height, option.cutType, false);
            } else {
                float originWidth = bitmap.getWidth();
                float originHeight = bitmap.getHeight();
                float widthScale = option.width > 0 ? option.width / originWidth : 1.0f;
                if (option.height > 0) {
                    heightScale = option.height / originHeight;
                } else {
                    heightScale = 1.0f;
                }
                // Only scale down, never up
                float scale = Math.min(Math.min(widthScale, 1.0f), Math.min(heightScale, 1.0f));
                // For example, a 2160x1080 bitmap with width 1080 and height 0 gives widthScale
                // 0.5 and heightScale 1, so scale is 0.5 and the result is 1080x540; a 500px-wide
                // bitmap keeps scale 1.
                int destWidth = Math.round(originWidth * scale);
                int destHeight = Math.round(originHeight * scale);
                resizedBitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, false);
            }
        }
        // When option is null, cropping returns nothing, or scaling hands back the same instance,
        // a mutable copy is returned instead, so callers get a bitmap separate from the input
        // whenever resizing happened.
        return resizedBitmap == null || resizedBitmap == bitmap ? bitmap.copy(bitmap.getConfig(), true) : resizedBitmap;
    }
}
