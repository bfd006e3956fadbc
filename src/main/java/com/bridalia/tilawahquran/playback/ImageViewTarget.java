package com.bridalia.tilawahquran.playback;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Receives a loaded drawable: keeps it in the cache and sets it on the view
 * on the main thread.
 */
final class ImageViewTarget {
    final DrawableCache cache;
    final int key;
    final ImageView view;

    ImageViewTarget(DrawableCache cache, int key, ImageView view) {
        this.cache = cache;
        this.key = key;
        this.view = view;
    }

    void onDrawableReady(Drawable drawable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.setImageDrawable(drawable);
        } else {
            cache.put(key, drawable);
            cache.handler.post(new DeliverDrawableRunnable(cache, new DrawableRequest(key, this), drawable));
        }
    }
}
