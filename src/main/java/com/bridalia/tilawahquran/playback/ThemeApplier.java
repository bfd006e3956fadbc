package com.bridalia.tilawahquran.playback;

import android.app.ListActivity;
import android.graphics.Color;

/**
 * Applies the screens' theme to their views.
 */
final class ThemeApplier {

    /** Lets the background image show through the list, also while it scrolls. */
    static void apply(ListActivity activity) {
        activity.getListView().setCacheColorHint(Color.TRANSPARENT);
    }
}
