package com.bridalia.tilawahquran.playback;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Loads the screens' background images: decodes them off the main thread,
 * keeps them in a DrawableCache and sets them on their views.
 */
final class ImageLoader {

    private static DrawableCache drawableCache;

    /** Decodes the drawables. */
    final DrawableSource source;

    private ImageLoader(Resources resources) {
        source = new DrawableSource(resources);
    }

    /** Sets the drawable resource on the view, once it is decoded. */
    static void loadImage(ImageView view, Resources resources, int resId) {
        if (drawableCache == null) {
            drawableCache = new DrawableCache(new ImageLoader(resources));
        }
        drawableCache.request(new DrawableRequest(resId, new ImageViewTarget(drawableCache, resId, view)));
    }
}
