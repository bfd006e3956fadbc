package com.bridalia.tilawahquran.playback;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * An {@link IntentService} subclass that writes the audio cache information of an
 * {@link AudioCacheMap} to a local file on its own thread, and broadcasts the result.
 */
public class AudioCacheSaver extends IntentService {
	
	// ACTIONS WHICH THIS SERVICE RESPONDS TO:
	//   (any)        (save the AUDIO_CACHE to the FILENAME file)
	//   CANCEL       (cancels the saves to the FILENAME file that were asked for before)
	public static final String ACTION_CANCEL = "com.bridalia.tilawahquran.di.AudioCacheSaver.action.CANCEL";
	
	// EVENTS WHICH THIS SERVICE BROADCASTS:
	//   SAVED        (FILENAME)
	//   CANCELLED    (FILENAME)
	//   ERROR        (FILENAME)
	public static final String BROADCAST_SAVED = "com.bridalia.tilawahquran.di.AudioCacheSaver.broadcast.SAVED";
	public static final String BROADCAST_CANCELLED = "com.bridalia.tilawahquran.di.AudioCacheSaver.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR = "com.bridalia.tilawahquran.di.AudioCacheSaver.broadcast.ERROR";
	
	public static final String EXTRA_FILENAME = "com.bridalia.tilawahquran.di.extra.FILENAME";
	public static final String EXTRA_AUDIO_CACHE = "com.bridalia.tilawahquran.di.extra.AUDIO_CACHE";
	
	/**
	 * The name of the file whose saves are cancelled, or an empty string.
	 */
	private volatile String cancelledFile;
	
	public AudioCacheSaver() {
		super("AudioCacheSaver");
		this.cancelledFile = "";
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// This runs on the main thread as the intent arrives, before the worker handles the
			// saves already queued. Saves for this file that were queued before the cancel are
			// therefore skipped. Only one file can be marked at a time; a new cancel replaces the
			// last. cancelledFile is volatile because onHandleIntent reads it on the worker
			// thread.
			this.cancelledFile = intent.getStringExtra(EXTRA_FILENAME);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String file = intent.getStringExtra(EXTRA_FILENAME);
		
		// By the time the cancel reaches the worker, every save queued ahead of it has been
		// skipped. The mark is cleared so that saves queued later go through.
		if (ACTION_CANCEL.equals(intent.getAction())) {
			this.cancelledFile = "";
			return;
		}
		
		if (file.equals(this.cancelledFile)) {
			broadcast(BROADCAST_CANCELLED, file);
			return;
		}
		
		try {
			AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
			JSONObject json = new JSONObject();
			
			for (Map.Entry<String, CacheItem> e : cache.items.entrySet()) {
				CacheItem item = e.getValue();
				JSONObject o = new JSONObject();
				o.put("path", item.path);
				o.put("completed", item.completed);
				o.put("state", item.state.name());
				o.put("position", item.position);
				json.put(e.getKey(), o);
			}
			
			// Written to the app's private files directory, replacing any earlier content of the
			// file.
			OutputStream out = new FileOutputStream(new File(getFilesDir(), file));
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			
			broadcast(BROADCAST_SAVED, file);
		} catch (IOException e) {
			broadcast(BROADCAST_ERROR, file);
		} catch (JSONException e) {
			broadcast(BROADCAST_ERROR, file);
		}
	}
	
	/**
	 * Sends a broadcast notification about the given file.
	 */
	private void broadcast(String action, String file) {
		Intent intent = new Intent();
		intent.setAction(action);
		// A receiver's filter must list the DEFAULT category, because every category on the intent
		// has to match it.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, file);
		
		sendBroadcast(intent);
	}
}
