package com.bridalia.tilawahquran.playback;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback on the main thread at an interval, between start and stop
 * (the screens blink the current time with it).
 */
final class ProgressController implements Runnable {

    private static final long INTERVAL_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable callback;

    ProgressController(Runnable callback) {
        this.callback = callback;
    }

    void start() {
        handler.removeCallbacks(this);
        handler.postDelayed(this, INTERVAL_MILLIS);
    }

    void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        callback.run();
        handler.postDelayed(this, INTERVAL_MILLIS);
    }
}
