package com.bridalia.tilawahquran.playback;

import android.graphics.Color;

/**
 * Parses the colors of the screens' views.
 */
final class ColorParser {

    /** Parses a color such as "#bebebe"; throws IllegalArgumentException if it is invalid. */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
