/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts. Both branches are empty,
 * so receiving either one leaves the activity unchanged.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio103342$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Kept so the branches can reach the screen, though neither branch uses it.
	 */
	final Audio103342 activity;

	public Audio103342$SetRingtoneReceiver(Audio103342 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.bridalia.tilawahquran.di.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.bridalia.tilawahquran.di.SetRingtoneService.ERROR".equals(action)) {

		}
	}

}
