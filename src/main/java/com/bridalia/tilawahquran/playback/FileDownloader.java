/*
 * Downloads each requested URI over HTTP into a file path, one intent at a time on the
 * IntentService worker thread, and broadcasts each outcome as an intent carrying the URI and path.
 * onStartCommand runs on the main thread before an intent is queued, so a cancel can reach a
 * running download through the volatile cancelled flag, or reach a waiting one through
 * cancelledUris. The cancel intent itself is queued too, and when the worker reaches it, it clears
 * that URI from the set.
 */
package com.bridalia.tilawahquran.playback;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * An {@link IntentService} subclass that downloads files over HTTP on its own thread,
 * one at a time, and broadcasts the progress of each download.
 */
public class FileDownloader extends IntentService {
	
	// ACTIONS WHICH THIS SERVICE RESPONDS TO:
	//   (any)        (download FROM_URI to TO_PATH)
	//   CANCEL       (cancels the download of FROM_URI)
	public static final String ACTION_CANCEL = "com.bridalia.tilawahquran.di.FileDownloader.action.CANCEL";
	
	// EVENTS WHICH THIS SERVICE BROADCASTS:
	//   DOWNLOADING  (FROM_URI, TO_PATH)
	//   DOWNLOADED   (FROM_URI, TO_PATH, AUTOPLAY)
	//   CANCELLED    (FROM_URI, TO_PATH)
	//   ERROR        (FROM_URI, TO_PATH, ERROR_MESSAGE)
	public static final String BROADCAST_DOWNLOADING = "com.bridalia.tilawahquran.di.FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED = "com.bridalia.tilawahquran.di.FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_CANCELLED = "com.bridalia.tilawahquran.di.FileDownloader.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR = "com.bridalia.tilawahquran.di.FileDownloader.broadcast.ERROR";
	
	public static final String EXTRA_FROM_URI = "com.bridalia.tilawahquran.di.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.bridalia.tilawahquran.di.extra.TO_PATH";
	public static final String EXTRA_ACCEPT_HEADER = "com.bridalia.tilawahquran.di.extra.ACCEPT_HEADER";
	public static final String EXTRA_AUTOPLAY = "com.bridalia.tilawahquran.di.extra.AUTOPLAY";
	public static final String EXTRA_OVERWRITE = "com.bridalia.tilawahquran.di.extra.OVERWRITE";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.bridalia.tilawahquran.di.extra.UNACCEPTABLE_MIME_TYPES";
	public static final String EXTRA_ERROR_MESSAGE = "com.bridalia.tilawahquran.di.extra.ERROR_MESSAGE";
	
	/**
	 * The URI being downloaded, or an empty string.
	 */
	private volatile String downloadingUri;
	
	/**
	 * True if the running download was cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * The URIs whose downloads were cancelled while they waited in the queue.
	 */
	private final Set<String> cancelledUris = Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 * The name passed to super names the worker thread; the empty downloadingUri matches no cancel
	 * until a download starts.
	 */
	public FileDownloader() {
		super("FileDownloader");
		this.downloadingUri = "";
		this.cancelled = false;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread while the worker may be copying, so a cancel for the running URI
		// only raises the flag that the copy loop polls.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())
				&& this.downloadingUri.equals(intent.getStringExtra(EXTRA_FROM_URI))) {
			this.cancelled = true;
		} else if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// The URI is remembered so that a queued download for it is skipped when the worker
			// reaches it.
			this.cancelledUris.add(intent.getStringExtra(EXTRA_FROM_URI));
		}
		// Cancel intents are queued as well, so onHandleIntent sees them after every download
		// queued before them.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (ACTION_CANCEL.equals(intent.getAction())) {
			// the downloads queued before the cancel have been handled
			this.cancelledUris.remove(intent.getStringExtra(EXTRA_FROM_URI));
			return;
		}
		
		String uri = intent.getStringExtra(EXTRA_FROM_URI);
		String path = intent.getStringExtra(EXTRA_TO_PATH);
		String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
		ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		
		File file = new File(path);
		
		// This check runs before downloadingUri is set, so a cancel sent meanwhile goes into
		// cancelledUris.
		if (file.exists() && !overwrite) {
			broadcastError(uri, path, "The file " + path + " already exists");
			return;
		}
		
		// Clears any flag left by an earlier download before this one can be cancelled.
		this.cancelled = false;
		this.downloadingUri = uri;
		
		HttpURLConnection connection = null;
		boolean writing = false;
		
		try {
			// remove both tests and consumes the entry, so one cancel skips one queued download;
			// the finally block still resets downloadingUri.
			if (this.cancelledUris.remove(uri)) {
				broadcast(BROADCAST_CANCELLED, uri, path);
				return;
			}
			connection = (HttpURLConnection)new URL(uri).openConnection();
			
			if (accept != null && accept.length() > 0) {
				connection.setRequestProperty("Accept", accept);
			}
			
			int code = connection.getResponseCode();
			
			// Only 200 is accepted; any other code, such as 206 or 404, ends the download with an
			// error.
			if (code != HttpURLConnection.HTTP_OK) {
				broadcastError(uri, path, "HTTP " + code + " for " + uri);
				return;
			}
			
			String contentType = connection.getContentType();
			
			if (contentType != null && unacceptable != null) {
				// Parameters are dropped before the case-insensitive match: "Audio/MPEG;
				// charset=x" becomes "Audio/MPEG" and matches "audio/mpeg".
				String mimeType = contentType.split(";")[0].trim();
				
				for (String type : unacceptable) {
					if (type.equalsIgnoreCase(mimeType)) {
						broadcastError(uri, path, "Unacceptable content type " + mimeType + " for " + uri);
						return;
					}
				}
			}
			
			broadcast(BROADCAST_DOWNLOADING, uri, path);
			
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			// Set only once the output stream exists, so a failure before then never deletes a
			// file that was already at the path.
			writing = true;
			
			try {
				byte[] buffer = new byte[8192];
				int n;
				// The flag is checked before each read, so a cancel takes effect within one
				// 8192-byte chunk.
				while (!this.cancelled && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			
			// A cancelled download leaves no partial file behind, and AUTOPLAY is sent only with
			// DOWNLOADED.
			if (this.cancelled) {
				file.delete();
				broadcast(BROADCAST_CANCELLED, uri, path);
			} else {
				Intent downloaded = newBroadcast(BROADCAST_DOWNLOADED, uri, path);
				downloaded.putExtra(EXTRA_AUTOPLAY, autoplay);
				sendBroadcast(downloaded);
			}
		} catch (IOException e) {
			// The file is deleted only when the copy had begun.
			if (writing) {
				file.delete();
			}
			broadcastError(uri, path, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			// Resetting the URI sends later cancels for it to cancelledUris.
			this.downloadingUri = "";
		}
	}
	
	/**
	 * Creates a broadcast notification about a download.
	 */
	private Intent newBroadcast(String action, String uri, String path) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, uri);
		intent.putExtra(EXTRA_TO_PATH, path);
		return intent;
	}
	
	/**
	 * Sends a broadcast notification about a download.
	 */
	private void broadcast(String action, String uri, String path) {
		sendBroadcast(newBroadcast(action, uri, path));
	}
	
	/**
	 * Sends a broadcast notification about a failed download.
	 */
	private void broadcastError(String uri, String path, String message) {
		Intent intent = newBroadcast(BROADCAST_ERROR, uri, path);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(intent);
	}
}
