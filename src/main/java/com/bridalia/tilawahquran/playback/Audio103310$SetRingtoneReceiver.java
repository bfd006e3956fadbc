/*
 * Listens for set-ringtone service broadcasts on behalf of an Audio103310 activity. It compares
 * the intent action with a ringtone-set action and an error action, and neither match changes any
 * state.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio103310$SetRingtoneReceiver extends BroadcastReceiver {

   /**
    * The activity is handed in at construction; onReceive does not read it.
    */
   final Audio103310 activity;

   public Audio103310$SetRingtoneReceiver(Audio103310 activity) {
		super();
		this.activity = activity;
	}

   /**
    * Process SetRingtoneService broadcasts.
    */
   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ("com.bridalia.tilawahquran.di.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.bridalia.tilawahquran.di.SetRingtoneService.ERROR".equals(action)) {
      }
   }
}
