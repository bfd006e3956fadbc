package com.bridalia.tilawahquran.playback;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AudioService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}
}
