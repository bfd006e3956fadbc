package com.bridalia.tilawahquran.playback;

import android.os.AsyncTask;

/**
 * A task that a screen runs in the background, such as the refresh of its tracks' cache
 * states, and cancels when the screen stops.
 */
abstract class BackgroundTask extends AsyncTask {
}
