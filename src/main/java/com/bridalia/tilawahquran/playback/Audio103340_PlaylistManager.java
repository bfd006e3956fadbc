/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * The loaded or expanded playlist is kept in a static field that other classes read through
 * getLoadedPlaylist. Each step records its progress in the status field and also writes it to
 * shared preferences, so the static helpers can query the state from any ContextWrapper without a
 * running instance. Results go out as broadcasts: loaded, not loaded, expanded, saved, or an error
 * carrying the status name. A CANCEL intent is acted on in onStartCommand, on the main thread, and
 * flags whichever storage or expander task is in flight.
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

public class Audio103340_PlaylistManager extends IntentService {

	/**
	 * Shared across requests and instances. LOAD and EXPAND replace it on success, and EXPAND and
	 * SAVE read it, so both depend on an earlier load or setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy touch it on the main thread while
	 * onHandleIntent builds with it on the worker thread; a new one is created for each EXPAND.
	 */
	private volatile PlaylistExpander expander;

	private volatile PlaylistStorage fileStore;

	/**
	 * Set to true by a CANCEL intent and not written anywhere else here, so later LOAD and EXPAND
	 * requests handled by this instance report cancellation.
	 */
	private volatile boolean cancelRequested;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static Playlist getLoadedPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored; valueOf throws if the stored string names no
	 * PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences storage = context.getSharedPreferences("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager",
				Context.MODE_PRIVATE);
		if (storage != null) {
			if (storage.contains("STATUS")) {
				result = PlaylistStatus.valueOf(storage.getString("STATUS",
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio103340_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public Audio103340_PlaylistManager() {
		super("Audio103340_PlaylistManager");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;
				if (fileStore != null) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// The CANCEL intent still goes to super.onStartCommand below and is queued, but
				// onHandleIntent does nothing with it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; only a pending or running load is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (fileStore != null) {
				if (fileStore.isPending() || fileStore.isRunning()) {
					fileStore.state = TaskState.CANCELLED;
				}
			}
		}

		if (expander != null) {
			final boolean inProgress = expander.isPending() || expander.isRunning();
			if (inProgress) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String actionName = intent.getAction();
			if ("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.action.LOAD".equals(actionName)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist playList = null;
				String filename = intent.getStringExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, one day; loadPlaylist treats zero or a
				// negative value as no age limit.
				long maxAge = intent.getLongExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (filename != null && !"".equals(filename)) {
					playList = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so a playlist read just before a
					// cancel is dropped. An expander cancelled during an earlier EXPAND also makes
					// this load report CANCELLED_LOADING.
					if (cancelRequested
							|| (fileStore != null && fileStore.isCancelled())
							|| (expander != null && expander.isCancelled())
							) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playList != null) {
						if (playList != null) {
							final Intent result = new Intent();
							result.setAction("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.broadcast.PLAYLIST_LOADED");
							result.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playList;
							result.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(result);
						}
					} else {
						// No playlist came back, so the status left by loadPlaylist is sent along:
						// STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the store
						// reported failure.
						final Intent result = new Intent();
						result.setAction("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						result.addCategory(Intent.CATEGORY_DEFAULT);
						result.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.STATUS", status.name());
						result.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(result);
					}
				} else {
					// Reached for a null or empty filename.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.action.EXPAND".equals(actionName)){
				setStatus(PlaylistStatus.EXPANDING);
				boolean saveAfterExpand = false;
				Playlist expandedList = null;
				final Playlist simplePlaylist = currentPlaylist;
				String playlistId = null;
				Playlist toBeExpanded = simplePlaylist;
				if (simplePlaylist != null) {
					playlistId = toBeExpanded.getId();
					// Resource ids default to 0, which names no resource, so getStringArray below
					// throws Resources.NotFoundException unless all four are supplied.
					final int filesResId = intent.getIntExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String newPlaylistFileName = intent.getStringExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME");
					// A null filename counts as present here; savePlaylist later rejects it with
					// ERROR_SAVING.
					boolean hasFileName = !"".equals(newPlaylistFileName);
					saveAfterExpand = intent.getBooleanExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					saveAfterExpand = hasFileName && saveAfterExpand;

					if (cancelRequested
							) {
						// ignore expansion request
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, toBeExpanded.getId());
						return;
					} else if (toBeExpanded != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(toBeExpanded.getId(), toBeExpanded.getTitle());
							if (expander != null) {
								String[] filenames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The expanded playlist keeps the id, title, description, repeat
								// and playlist modes and current index of the current one, and
								// takes its tracks from the four resource arrays.
								expandedList = expander.setDescription(toBeExpanded.getDescription())
										.setRepeatMode(toBeExpanded.getRepeatMode())
										.setPlaylistMode(toBeExpanded.getPlaylistMode())
										.setCurrentIndex(toBeExpanded.getCurrentIndex())
										.setTracks(filenames, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// Checked before the result, so a cancel that arrives while the expander
					// builds wins over a built list.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, playlistId);
					} else if (expandedList != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedList != null) {
							final Intent result = new Intent();
							result.setAction("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							result.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedList;
							result.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.PLAYLIST_ID", expandedList.getId());
							sendBroadcast(result);
						}
						// The save runs after the EXPANDED broadcast, so receivers see the new
						// playlist before PLAYLIST_SAVED or an error arrives.
						if (saveAfterExpand) {
							savePlaylist(expandedList, newPlaylistFileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String) null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String) null, (String) null);
				}
			} else if ("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.action.SAVE".equals(actionName)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlistToBeSaved = currentPlaylist;
				final String filename = intent.getStringExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME");
				// With no current playlist or no filename, savePlaylist sets ERROR_SAVING and
				// broadcasts an error.
				savePlaylist(playlistToBeSaved, filename);
			} else if ("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.action.CANCEL".equals(actionName)) {
				// handled in onStartCommand()
			}
		}
	}

	/**
	 * Returns the stored playlist only when the file loads, is neither cancelled nor failed, and
	 * is fresh enough; otherwise it returns null, with the status giving the reason.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		fileStore = new PlaylistStorage();
		if (fileStore != null) {
			try {
				// Captured before the load, so the file's age is measured from the moment of the
				// request.
				long currentDateTime = System.currentTimeMillis();
				fileStore.load(this, filename);
				if (fileStore.isCancelled() || fileStore.isFailed()) {
					// nothing to read
				} else {
					long fileAge = currentDateTime - fileStore.timestamp;
					// With maxAge 86400000 and a file written 90000000 ms ago, fileAge exceeds
					// maxAge and the file is STALE. A negative age, meaning a timestamp in the
					// future, also counts as stale.
					boolean fileTooOld = maxAge > 0 && (fileAge < 0 || fileAge > maxAge);
					if (fileTooOld) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = fileStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException notFound) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioException) {
				ioException.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	private void savePlaylist(Playlist playListToBeSaved, String fileName) {
		if (playListToBeSaved == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replacing fileStore lets a CANCEL see this save, while onDestroy leaves it alone
			// because the status is SAVING.
			fileStore = new PlaylistStorage(playListToBeSaved);
			if (fileStore == null) {
				return;
			} else {
				try {
					fileStore.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					final Intent result = new Intent();
					result.setAction("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.broadcast.PLAYLIST_SAVED");
					result.addCategory(Intent.CATEGORY_DEFAULT);
					result.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", fileName);
					sendBroadcast(result);
				} catch (IOException ioException) {
					ioException.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
		}
	}

	/**
	 * The volatile field serves broadcasts from this instance. commit writes synchronously, so
	 * readStatus called from other components sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		final SharedPreferences storage = getSharedPreferences("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager",
				Context.MODE_PRIVATE);
		if (storage != null) {
			final SharedPreferences.Editor editor = storage.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Carries the current status name, so callers set the status first; the filename and playlist
	 * id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent result = new Intent();
		result.setAction("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.broadcast.ERROR");
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) result.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) result.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(result);
	}

}
