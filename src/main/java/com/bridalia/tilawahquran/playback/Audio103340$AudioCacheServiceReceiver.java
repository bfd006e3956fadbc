/*
 * Broadcast receiver holding a reference to the playback activity, whose onReceive ignores every
 * broadcast it gets.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio103340$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio103340 service;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
