/*
 * Refreshes the activity's playlist view on any broadcast received; the activity field must be set
 * beforehand.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio103310$AudioCacheServiceReceiver extends BroadcastReceiver {
	
   Audio103310 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.refreshPlaylistView();
	}
}
