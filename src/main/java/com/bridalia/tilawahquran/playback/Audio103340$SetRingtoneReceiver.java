package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio103340$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio103340 service;

	public Audio103340$SetRingtoneReceiver(Audio103340 service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		if("com.bridalia.tilawahquran.di.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// nothing to do once the ringtone has been set
		}
		else if("com.bridalia.tilawahquran.di.SetRingtoneService.ERROR".equals(action))
		{
			// errors while setting the ringtone are ignored
		}
	}
}
