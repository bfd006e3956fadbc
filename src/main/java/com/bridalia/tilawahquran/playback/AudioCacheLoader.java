package com.bridalia.tilawahquran.playback;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * An {@link IntentService} subclass that reads the audio cache information from a local
 * file on its own thread, and broadcasts the loaded {@link AudioCacheMap}.
 * <p>
 * A file that does not exist yet holds an empty cache.
 * </p>
 */
public class AudioCacheLoader extends IntentService {
	
	// ACTIONS WHICH THIS SERVICE RESPONDS TO:
	//   (any)        (load the cache from the FILENAME file)
	//   CANCEL       (cancels the loads of the FILENAME file that were asked for before)
	public static final String ACTION_CANCEL = "com.bridalia.tilawahquran.di.AudioCacheLoader.action.CANCEL";
	
	// EVENTS WHICH THIS SERVICE BROADCASTS:
	//   LOADED       (FILENAME, AUDIO_CACHE)
	//   CANCELLED    (FILENAME)
	//   ERROR        (FILENAME)
	public static final String BROADCAST_LOADED = "com.bridalia.tilawahquran.di.AudioCacheLoader.broadcast.LOADED";
	public static final String BROADCAST_CANCELLED = "com.bridalia.tilawahquran.di.AudioCacheLoader.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR = "com.bridalia.tilawahquran.di.AudioCacheLoader.broadcast.ERROR";
	
	public static final String EXTRA_FILENAME = "com.bridalia.tilawahquran.di.extra.FILENAME";
	public static final String EXTRA_AUDIO_CACHE = "com.bridalia.tilawahquran.di.extra.AUDIO_CACHE";
	
	/**
	 * The name of the file whose loads are cancelled, or an empty string.
	 */
	private volatile String cancelledFile;
	
	public AudioCacheLoader() {
		super("AudioCacheLoader");
		this.cancelledFile = "";
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			this.cancelledFile = intent.getStringExtra(EXTRA_FILENAME);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String file = intent.getStringExtra(EXTRA_FILENAME);
		
		if (ACTION_CANCEL.equals(intent.getAction())) {
			this.cancelledFile = "";
			return;
		}
		
		try {
			AudioCacheMap cache = new AudioCacheMap();
			File f = new File(getFilesDir(), file);
			
			if (f.exists()) {
				InputStream in = new FileInputStream(f);
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						bytes.write(buffer, 0, n);
					}
					
					JSONObject json = new JSONObject(bytes.toString("UTF-8"));
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String uri = keys.next();
						JSONObject o = json.getJSONObject(uri);
						CacheItem item = new CacheItem();
						item.path = o.getString("path");
						item.completed = o.getBoolean("completed");
						item.state = CacheState.valueOf(o.getString("state"));
						item.position = o.getInt("position");
						cache.items.put(uri, item);
					}
				} finally {
					in.close();
				}
			}
			
			if (file.equals(this.cancelledFile)) {
				broadcast(BROADCAST_CANCELLED, file, null);
			} else {
				broadcast(BROADCAST_LOADED, file, cache);
			}
		} catch (IOException e) {
			broadcast(BROADCAST_ERROR, file, null);
		} catch (JSONException e) {
			broadcast(BROADCAST_ERROR, file, null);
		}
	}
	
	/**
	 * Sends a broadcast notification about the given file.
	 */
	private void broadcast(String action, String file, AudioCacheMap cache) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, file);
		
		if (cache != null) {
			intent.putExtra(EXTRA_AUDIO_CACHE, cache);
		}
		
		sendBroadcast(intent);
	}
}
