/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread
 * and reports each outcome by broadcast. The working playlist lives in a static field, so it
 * outlives each service instance: LOAD and EXPAND replace it, SAVE writes it out, and EXPAND needs
 * one already set. Every step records a PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so other components can query progress through readStatus and the isX helpers
 * without binding. A CANCEL intent is handled on the main thread in onStartCommand, which flags
 * the running tasks and stops the service; onHandleIntent checks those flags after its work
 * returns.
 */
package com.bridalia.tilawahquran.playback;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio103309_PlaylistManager extends IntentService {

	/**
	 * Holds the latest load or save task. A new one is created for each call, and onDestroy and
	 * onStartCommand read it from the main thread while the worker thread writes it.
	 */
	private volatile PlaylistStorage storage;
	private volatile PlaylistExpander expander;
	/**
	 * Mirrors the last setStatus call; broadcastError and the not-loaded broadcast read it, so
	 * they carry the status that was just set.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only ever set to true, by a CANCEL intent in onStartCommand, so it stays true for the rest
	 * of this instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so the playlist survives after the service stops itself once its queue drains, and
	 * the next EXPAND or SAVE request or other classes in the package can still reach it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * A constructor is required, and must call the super
	 * IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public Audio103309_PlaylistManager() {
		super("Audio103309_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only if the load was neither cancelled nor failed and the file is young
	 * enough. On cancel or silent failure it returns null and leaves the status at whatever the
	 * caller set (LOADING).
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// The time is captured before loading, so time spent reading the file does not
				// count toward the file's age.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.isFailed()) {
					long age = now - storage.timestamp;
					// A maxAge of 0 or less turns the check off. Example: maxAge 86,400,000 and a
					// timestamp 2 hours old gives age 7,200,000, so FRESH; a timestamp in the
					// future gives a negative age, so STALE.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = storage.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught ahead of IOException because it is a subclass, so a missing file gets its
				// own NOT_FOUND status instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * Reads the persisted status, or UNKNOWN if none was ever written. valueOf needs an exact enum
	 * constant name, which setStatus always stores.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains("STATUS")) {
				String value = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(value);
			}
		}
		
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio103309_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a filename that is null or empty, fails at once with ERROR_SAVING. The
	 * error broadcast then carries the filename only if it is non-null.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		// Stored in the field so onDestroy can see the save task, which it leaves running while
		// the status is SAVING.
		storage = new PlaylistStorage(playlist);
		if (storage != null) {
			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Uses commit rather than apply, so the new status is on disk before the next step and readers
	 * in other components see it at once. The write blocks only the calling thread.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences preferences = getSharedPreferences("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
			
	/**
	 * The STATUS extra is always present and taken from the current field; FILENAME and
	 * PLAYLIST_ID are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * These helpers read the persisted value, so they report the last recorded status even after
	 * the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Only a storage task that is running or pending is marked cancelled. The expander is
	 * cancelled whatever the status is.
	 */
	@Override
	public void onDestroy() {
		// A save in progress is not cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (storage != null) {
				if (storage.isRunning() || storage.isPending()) {
					storage.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Called on worker thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents arrive here one at a time, so only one request is ever in progress on this
		// worker thread.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME");
				// The default is 24 × 60 × 60 × 1000 = 86,400,000 ms.
				long maxAge = intent.getLongExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000); // default 24 hours
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);

					// Any of the three cancel flags wins over the result. This includes an
					// expander left in the field by an earlier EXPAND on the same instance.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent;
							broadcastIntent = new Intent();
							broadcastIntent.setAction("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is set before the broadcast goes out, so
							// receivers that read it get the new one.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// Reached when the file was stale, missing or unreadable, or when loading
						// failed silently. The STATUS extra tells which: STALE, NOT_FOUND,
						// ERROR_LOADING or LOADING.
						Intent broadcastIntent;
						broadcastIntent = new Intent();
						broadcastIntent.setAction("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// A FILENAME extra that is absent or empty is treated as a load error.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.getId();
					// All four ids must name string-array resources. The default 0 is not a valid
					// resource id, and getStringArray would throw on it.
					int filesResId = intent.getIntExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME");
					boolean isSaveAfterExpanding = false;
					// A null filename passes this check; if the save is then requested,
					// savePlaylist reports ERROR_SAVING.
					if (!"".equals(filename)) {
						isSaveAfterExpanding = intent.getBooleanExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}

					Playlist expandedPlaylist;
					// If a CANCEL arrived before the build, it returns early with
					// CANCELLED_EXPANDING, and the current playlist is left unchanged.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						expandedPlaylist = null;
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Stored in the field before building so that CANCEL or onDestroy can
							// reach it while build runs.
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] types = resources.getStringArray(typesResId);
								// Carries the repeat mode, description and playlist mode over from
								// the current playlist. The tracks come from four parallel
								// resource arrays.
								expandedPlaylist = expander
									.setRepeatMode(playlist.getRepeatMode())
									.setDescription(playlist.getDescription())
									.setPlaylistMode(playlist.getPlaylistMode())
									.setTracks(files, titles, descriptions, types)
									.build();
							} else {
								expandedPlaylist = null;
							}
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}
					// A cancel that lands during the build wins over any result it produced.
					if ((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcastIntent;
							broadcastIntent = new Intent();
							broadcastIntent.setAction("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							broadcastIntent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						// The save runs after the EXPANDED broadcast, so listeners get EXPANDED
						// before the PLAYLIST_SAVED or error broadcast.
						if (isSaveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever playlist is current. If none has been loaded or expanded,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME");
				savePlaylist(getCurrentPlaylist(), filename);
			} else if ("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.action.CANCEL".equals(action)) {
				
			}
		}
	}

	/**
	 * Called by Android on main thread after onCreate and before onHandleIntent.
	 */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    		// Runs on the main thread while the worker may still be busy, so CANCEL can flag the
    		// in-flight load, save or expansion right away.
    		if (intent != null) {
    			String action = intent.getAction();
    			if ("com.bridalia.tilawahquran.di.Audio103309.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                // Cancel loading, saving and expanding.
                if (storage != null) {
                   // Sets the state field directly, so isCancelled reports true when
                   // onHandleIntent checks after the storage call returns.
                   storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
            	   expander.cancel();
                }
                // Stop this Service.
                stopSelf();
    			}
    		}
        	// Queues every intent for onHandleIntent, including CANCEL, whose branch there does
        	// nothing.
        	return super.onStartCommand(intent, flags, startId);
    }

}
