package com.bridalia.tilawahquran.playback;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Decodes drawable resources (off the main thread) for the ImageLoader.
 */
final class DrawableSource {
    final Resources resources;

    DrawableSource(Resources resources) {
        this.resources = resources;
    }

    /** Decodes the drawable resource; null if it can't be decoded. */
    Drawable load(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        if (bitmap == null)
            return null;
        return new BitmapDrawable(resources, bitmap);
    }
}
