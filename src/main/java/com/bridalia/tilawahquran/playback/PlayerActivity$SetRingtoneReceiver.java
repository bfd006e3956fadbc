/*
 * Receives the ringtone service's result broadcasts and tells a successful set apart from an error
 * by comparing the action string. Both branches are empty, so neither outcome changes the held
 * Audio103347.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlayerActivity$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio103347 activity;

	public PlayerActivity$SetRingtoneReceiver(final Audio103347 outer)
	{
		this.activity = outer;
	}

	@Override
	public void onReceive(final Context context, final Intent i)
	{
		String action = i.getAction();
		
		// Putting the constant first in equals means an intent with a null action simply matches
		// neither branch.
		if ("com.bridalia.tilawahquran.di.SetRingtoneService.RINGTONE_SET".equals(action)) { } else if ("com.bridalia.tilawahquran.di.SetRingtoneService.ERROR".equals(action)) { }
	}
}
