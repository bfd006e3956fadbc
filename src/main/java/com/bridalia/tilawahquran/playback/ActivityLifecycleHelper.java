package com.bridalia.tilawahquran.playback;

// A plain stand-in: the app's ad and analytics lifecycle hooks are not part of this
// build, so each hook the screens call does nothing.

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The lifecycle hooks the screens call (for ads and analytics).
 */
final class ActivityLifecycleHelper {

    /** Called when the screen is created, with its content layout. */
    static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    static void onStart(Activity activity) {
    }

    static void onRestart() {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }
}
