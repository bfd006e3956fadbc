/*
 * Reacts to broadcasts about saving a cache file. Saved, cancelled and error outcomes are handled
 * only when the broadcast names the service's savingFile. Each one re-broadcasts the outcome, sets
 * saving to false and clears savingFile. It then starts loading any pendingFile that is queued and
 * clears that queue entry. A load waiting in pendingFile is therefore started from here once the
 * save ends, whatever the outcome.
 */
package com.bridalia.tilawahquran.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This is a receiver that captures broadcast messages from the AudioCacheSaver. 
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	/**
	 * Creates a new instance of the AudioCacheSaverReceiver class.
	 */
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		super();
		
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.bridalia.tilawahquran.di.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			
			String file = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.FILENAME");
			
			// A broadcast that names a different file, or no file at all, is ignored and leaves
			// the state unchanged.
			if (file != null && file.equals(this.service.savingFile)) {
				this.service.broadcastSaved(file);
				this.service.saving = false;
				this.service.savingFile = "";
				
				// A null or empty pendingFile means nothing is queued. A non-empty name is passed
				// to loadCache and then cleared, so it is started only once.
				if (this.service.pendingFile != null && 
						this.service.pendingFile.length() > 0) {
					this.service.loadCache(this.service.pendingFile);
					this.service.pendingFile = "";
				}
			}
			
		} else if ("com.bridalia.tilawahquran.di.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			
			String file = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.FILENAME");
			
			if (file != null && file.equals(this.service.savingFile)) {
				this.service.broadcastCancelled(file);
				this.service.saving = false;
				this.service.savingFile = "";
				
				// This repeats the queued-load step used after a successful save, so a cancelled
				// save does not leave the pending file unstarted.
				if (this.service.pendingFile != null && 
						this.service.pendingFile.length() > 0) {
					this.service.loadCache(this.service.pendingFile);
					this.service.pendingFile = "";
				}
			}
		} else if ("com.bridalia.tilawahquran.di.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			
			String file = intent.getStringExtra("com.bridalia.tilawahquran.di.extra.FILENAME");
			
			if (file != null && file.equals(this.service.savingFile)) {
				this.service.broadcastError();
				this.service.saving = false;
				this.service.savingFile = "";
				
				// The queued load is still started after a failed save.
				if (this.service.pendingFile != null && 
						this.service.pendingFile.length() > 0) {
					this.service.loadCache(this.service.pendingFile);
					this.service.pendingFile = "";
				}
			}
		}
	}
	
}
