package com.bridalia.tilawahquran.playback;

import android.content.Context;

/**
 * Finds the layout of the app's button grid.
 */
final class ButtonGridResolver {

    /** Returns the id of the named layout, or 0 if the app has none. */
    int resolve(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
