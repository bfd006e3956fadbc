/*
 * Runnable that passes a loaded drawable to its request's target, and skips delivery when that
 * target is null.
 */
package com.bridalia.tilawahquran.playback;

import android.graphics.drawable.Drawable;

final class DeliverDrawableRunnable implements Runnable {
    final DrawableCache cache;
    final DrawableRequest request;
    final Drawable drawable;

    DeliverDrawableRunnable(DrawableCache cache, DrawableRequest request, Drawable drawable) {
        this.cache = cache;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        // The target is read when run, not when built, so a target cleared in between gets no
        // callback.
        if (request.target != null)
            request.target.onDrawableReady(drawable);
    }
}
