package com.bridalia.tilawahquran.playback;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the decoded drawables; a request is delivered from here on the main
 * thread, or else loaded on a thread of its own.
 */
final class DrawableCache {
    /** The loader whose source decodes the drawables. */
    final ImageLoader loader;
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only through the synchronized get and put, so any thread may use the map.
     */
    private final Map<Integer, Drawable> drawables = new HashMap<Integer, Drawable>();

    DrawableCache(ImageLoader loader) {
        this.loader = loader;
    }

    /**
     * A cached drawable is posted, not delivered inline, so a hit reaches the request on the main
     * thread even when request is called from another thread.
     */
    void request(DrawableRequest request) {
        Drawable drawable = get(request.key);
        if (drawable != null)
            handler.post(new DeliverDrawableRunnable(this, request, drawable));
        else
            new Thread(new LoadDrawableRunnable(this, request)).start();
    }

    synchronized Drawable get(int key) {
        return drawables.get(key);
    }

    synchronized void put(int key, Drawable drawable) {
        drawables.put(key, drawable);
    }
}
