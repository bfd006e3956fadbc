/*
 * Broadcast receiver that holds an Audio103347 reference; its onReceive body is empty, so no
 * broadcast it receives has any effect.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlayerActivity$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio103347 activity;
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
	}
}
