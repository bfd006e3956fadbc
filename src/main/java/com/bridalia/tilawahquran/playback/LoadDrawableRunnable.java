/*
 * Loads one drawable by the request key through the cache's loader source and passes it to the
 * request's target.
 */
package com.bridalia.tilawahquran.playback;

import android.graphics.drawable.Drawable;

final class LoadDrawableRunnable implements Runnable {
    final DrawableCache cache;
    final DrawableRequest request;

    LoadDrawableRunnable(DrawableCache cache, DrawableRequest request) {
        this.cache = cache;
        this.request = request;
    }

    @Override
    public final void run() {
        // A null target skips the load altogether, and a null drawable is never delivered.
        if (request.target != null) {
            Drawable drawable = cache.loader.source.load(request.key);
            if (drawable != null)
                request.target.onDrawableReady(drawable);
        }
    }
}
