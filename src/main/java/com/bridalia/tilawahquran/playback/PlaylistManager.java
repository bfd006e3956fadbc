/*
 * Handles LOAD, EXPAND and SAVE work intents one at a time on the IntentService worker thread,
 * while a CANCEL intent is caught earlier in onStartCommand on the main thread and sets flags that
 * the worker checks after each step. The resulting playlist is kept in a static field shared
 * across the process, so EXPAND works on whatever LOAD or setCurrentPlaylist left there, and SAVE
 * writes that same playlist out. Each step records its status in a private preferences file
 * through setStatus. The static is-helpers read that file back, so other components can check
 * progress without binding to the service.
 */
package com.bridalia.tilawahquran.playback;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * Background service that loads, expands and saves the current playlist.
 * Every outcome is reported through a broadcast, and the last status is kept in shared preferences.
 */
public class PlaylistManager extends IntentService {

	/**
	 * Mirrors the last value passed to setStatus and supplies the STATUS extra in the error and
	 * not-loaded broadcasts.
	 */
	private volatile PlaylistStatus				status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
	 * cancel them on the main thread.
	 */
	private volatile PlaylistStorage			storage;
	private volatile PlaylistExpander			expander;
	/**
	 * Only ever set to true, in onStartCommand; nothing here clears it, so any later LOAD or
	 * EXPAND on this instance reports cancellation.
	 */
	private volatile boolean					cancelled;
	
	/**
	 * Static, so it outlives each service instance: the next start of the service sees the
	 * playlist the previous one loaded or expanded.
	 */
	private static Playlist						currentPlaylist;


	public PlaylistManager() {
		super("Audio103306_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null for a missing, stale, failed, cancelled or unreadable file. If storage ends
	 * cancelled or failed without throwing, the status stays LOADING. A timeout of zero or less
	 * turns off the age check. Example: with timeout 86400000 and a file written 25 hours ago, the
	 * elapsed time is 90000000, which exceeds the timeout, so the status is STALE and null is
	 * returned.
	 */
	private Playlist loadPlaylist(final String filename, final long timeout) {

		Playlist loaded = null;

		// Stored in the field rather than a local so a CANCEL arriving in onStartCommand can mark
		// this storage cancelled.
		storage = new PlaylistStorage();

		if (storage != null) {

			long now = System.currentTimeMillis();
			long lastModified;

			try {
				
				storage.load(this, filename);
				
				if (!storage.isCancelled() && !storage.isFailed()) {

					lastModified = storage.timestamp;

					long timeElapsed = now - lastModified;

					// A positive timeout rejects playlists that are older than it or dated in the future.
					if ((timeout > 0) && (timeElapsed < 0 || timeElapsed > timeout)) {
						
						setStatus(PlaylistStatus.STALE);
						
					} else {
						
						// The playlist is read only after the age check passes, so a stale file is
						// never parsed.
						loaded = storage.readPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} 
			catch (FileNotFoundException e) {
				// This catch must come before the IOException catch, because FileNotFoundException
				// is a subclass; in the other order it would be unreachable.
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loaded;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. A stored name that matches no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper cw) {

		PlaylistStatus v = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = cw.getSharedPreferences("com.bridalia.tilawahquran.di.Audio103306.PlaylistManager", MODE_PRIVATE);
		
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				v = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return v;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, skips the save and falls through to
	 * ERROR_SAVING, as does an IOException. Only success returns early, so success and error
	 * broadcasts never both go out.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {

		Intent i;

		if (playlist != null && filename != null && !"".equals(filename)) {

			// Set again here because the EXPAND path arrives with status EXPANDED, and onDestroy
			// spares storage from cancellation only while the status is SAVING.
			setStatus(PlaylistStatus.SAVING);

			storage = new PlaylistStorage(playlist);

			if (storage == null) {
				return;
			}

			try {

				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				i = new Intent();

				i.setAction("com.bridalia.tilawahquran.di.Audio103306.PlaylistManager.broadcast.PLAYLIST_SAVED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(i);

				return;
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);

		return;
	}

	/**
	 * The field is updated before the write, so a broadcast built right after this call carries
	 * the new status. commit writes synchronously, so other threads reading through readStatus see
	 * the value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus v) {
		this.status = v;
		SharedPreferences prefs = getSharedPreferences("com.bridalia.tilawahquran.di.Audio103306.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString("STATUS", v.name()).commit();
			}
		}
	}

	/**
	 * The STATUS extra comes from the status field, so callers must call setStatus before this.
	 * Null arguments simply leave out their extras.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		Intent i;
		
		i = new Intent();
		i.setAction("com.bridalia.tilawahquran.di.Audio103306.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.STATUS", status.name());

		if (filename != null) {
			i.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", filename);
		}

		if (playlistId != null) {
			i.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(i);
	}

	/**
	 * These helpers read the preferences file rather than the field, so they work from any
	 * component, even when no service instance exists.
	 */
	static boolean isExpanding(final ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper cw) {
		PlaylistStatus v = readStatus(cw);
		return v == PlaylistStatus.LOADING || v == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper cw) {
		PlaylistStatus v = readStatus(cw);
		return v == PlaylistStatus.SAVING || v == PlaylistStatus.EXPANDING;
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running save is allowed to finish; only load storage is marked cancelled when the
		// service is destroyed.
		if (status != PlaylistStatus.SAVING) {
			if (storage != null && (storage.isPending() || storage.isRunning())) {
				storage.state = TaskState.CANCELLED;
			}
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {

		Intent i;
		String action;
		String filename;
		long timeout;
		Playlist playlist;

		if (workIntent != null) {

			action = workIntent.getAction();
	
			if ("com.bridalia.tilawahquran.di.Audio103306.PlaylistManager.action.LOAD".equals(action)) {
	
				setStatus(PlaylistStatus.LOADING);
	
				filename = workIntent.getStringExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME");
				// defaults to one day
				timeout  = workIntent.getLongExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
	
				// A null filename leaves the FILENAME extra out of the error broadcast, because
				// broadcastError skips null values.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
	
				playlist = loadPlaylist(filename, timeout);
	
				// Cancellation is checked first, so it wins over whatever status loadPlaylist set.
				// The expander check can only match an expander left over from an earlier EXPAND
				// on this instance.
				if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
					
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					
				} else if (playlist == null) {
					
					// The STATUS extra tells receivers why nothing loaded: STALE, NOT_FOUND,
					// ERROR_LOADING, or LOADING when storage failed without throwing.
					i = new Intent();
					i.setAction("com.bridalia.tilawahquran.di.Audio103306.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.STATUS", status.name());
					i.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(i);
					
				} else {
					
					if (playlist != null) {
						i = new Intent();
						i.setAction("com.bridalia.tilawahquran.di.Audio103306.PlaylistManager.broadcast.PLAYLIST_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist is published before the broadcast is sent, so receivers
						// calling getCurrentPlaylist see it; the status stays FRESH.
						setCurrentPlaylist(playlist);
						i.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(i);
					}
				}
	
				return;
			}
	
			if ("com.bridalia.tilawahquran.di.Audio103306.PlaylistManager.action.EXPAND".equals(action)) {
	
				setStatus(PlaylistStatus.EXPANDING);
	
				Playlist p = PlaylistManager.getCurrentPlaylist();
	
				if (p == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
	
				String playlistId = p.getId();
				// A missing id extra defaults to 0, which getStringArray rejects with
				// Resources.NotFoundException, so all four ids must be supplied.
				int files = workIntent.getIntExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILES_RES_ID", 0);
				int titles = workIntent.getIntExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptions = workIntent.getIntExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypes = workIntent.getIntExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				filename = workIntent.getStringExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME");
				boolean saveAfterExpand = false;
	
				// A null filename passes this empty-string test; savePlaylist then rejects it and
				// reports ERROR_SAVING after the EXPANDED broadcast.
				if (!"".equals(filename) && workIntent.getBooleanExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
					saveAfterExpand = true; 
				}
	
				playlist = null;
	
				if (cancelled) {
	
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, p.getId());
					return;
	
				} else if (p != null) {
	
					Resources r = getResources();
	
					if (r != null) {
	
						// A new expander copies the id, title, description, modes and current
						// index from the current playlist and takes its tracks from the four
						// resource arrays. It is stored in the field so CANCEL can reach it.
						expander = new PlaylistExpander(p.getId(), p.getTitle());
	
						if (expander != null) {
	
							String[] resource_files = r.getStringArray(files);
							String[] resource_titles = r.getStringArray(titles);
							String[] resource_descriptions = r.getStringArray(descriptions);
							String[] resource_track_types = r.getStringArray(trackTypes);
	
							playlist = expander
									.setDescription(p.getDescription())
									.setRepeatMode(p.getRepeatMode())
									.setPlaylistMode(p.getPlaylistMode())
									.setCurrentIndex(p.getCurrentIndex())
									.setTracks(resource_files,
										resource_titles,
										resource_descriptions,
										resource_track_types)
									.build();
						}
					}
				}
	
				// Checked before the null test so a cancelled build reports CANCELLED_EXPANDING
				// rather than ERROR_EXPANDING.
				if ((expander != null && expander.isCancelled())) {
	
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					
				} else if (playlist == null) {
					
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					
				} else {
					
					setStatus(PlaylistStatus.EXPANDED);
					
					if (playlist != null) {
	
						i = new Intent();
						i.setAction("com.bridalia.tilawahquran.di.Audio103306.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(playlist);
						i.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(i);
					}
	
					// The save runs after the EXPANDED broadcast, so the status moves EXPANDED,
					// then SAVING, then SAVED or ERROR_SAVING.
					if (saveAfterExpand) {
						savePlaylist(playlist, filename);
					}
				}
	
				return;
			}
	
			if ("com.bridalia.tilawahquran.di.Audio103306.PlaylistManager.action.SAVE".equals(action)) {
	
				// Setting SAVING before the save begins keeps onDestroy from cancelling the
				// storage used for it.
				setStatus(PlaylistStatus.SAVING);
				
				playlist = getCurrentPlaylist();
				filename = workIntent.getStringExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME");
	
				savePlaylist(playlist, filename);
	
				return;
			}
	
			if ("com.bridalia.tilawahquran.di.Audio103306.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so CANCEL takes effect
	 * at once instead of waiting behind queued work. The CANCEL intent is still passed to super,
	 * which queues it for onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			
			final String action = intent.getAction();
	
			if ("com.bridalia.tilawahquran.di.Audio103306.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
