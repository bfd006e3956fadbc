/*
 * Receives the ringtone service's result broadcasts and reads their action, comparing it with
 * RINGTONE_SET and ERROR, but neither outcome changes the activity or any other state.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio103347$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio103347 activity;

    public Audio103347$SetRingtoneReceiver(Audio103347 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.bridalia.tilawahquran.di.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.bridalia.tilawahquran.di.SetRingtoneService.ERROR".equals(action);
        }
    }
}
