package com.bridalia.tilawahquran.playback;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass that manages {@link Playlist} objects
 * on its own thread.
 * <p>
 * It can be used to:
 * <ul>
 * <li>Load a serialized {@link Playlist} object from a local file;</li>
 * <li>Serialize a {@link Playlist} object and save it to a local file;</li>
 * <li>Expand the track data of the loaded {@link Playlist} from string-array resources, and then
 * optionally save the expanded {@link Playlist} object to a local file.</li>
 * </ul>
 * </p>
 */
public class Audio103310_PlaylistManager extends IntentService
{
	// ACTIONS WHICH THIS SERVICE RESPONDS TO:
	//   LOAD         (load playlist from local file)
	//   EXPAND       (expand data for tracks in loaded playlist; OPTIONALLY: save)
	//   SAVE         (serialize and save the loaded playlist to local file)
	//   CANCEL       (cancels any running save/load/expand tasks)
	public static final String ACTION_LOAD = "com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.action.CANCEL";

	// EVENTS WHICH THIS SERVICE BROADCASTS:
	//   PLAYLIST_LOADED
	//   PLAYLIST_NOT_LOADED
	//   PLAYLIST_EXPANDED
	//   PLAYLIST_SAVED
	//   ERROR (e.g., can't find local file during LOAD operation)
	public static final String BROADCAST_PLAYLIST_LOADED = "com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.broadcast.ERROR";

	public static final String EXTRA_STATUS = "com.bridalia.tilawahquran.di.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILENAME = "com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.bridalia.tilawahquran.di.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.bridalia.tilawahquran.di.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.bridalia.tilawahquran.di.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.bridalia.tilawahquran.di.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bridalia.tilawahquran.di.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.bridalia.tilawahquran.di.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bridalia.tilawahquran.di.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String PM_SHARED_PREFS_KEY = "com.bridalia.tilawahquran.di.Audio103310.PlaylistManager";
	private static final String PM_STATUS_KEY = "STATUS";

	/**
	 * Static so the playlist outlives this service instance, which IntentService stops once its
	 * queue is empty. It is shared across the whole process.
	 */
	private static Playlist loadedPlaylist; // the playlist most recently loaded or expanded, if any

	private volatile PlaylistStorage store;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status;
	private volatile boolean cancelled;
	
	/**
	 * UNKNOWN applies only in memory. The status persisted by an earlier instance stays until
	 * setStatus runs.
	 */
	public Audio103310_PlaylistManager()
	{
		super("Audio103310_PlaylistManager");
		this.status = PlaylistStatus.UNKNOWN;
	}

	static Playlist getLoadedPlaylist()
	{
		return Audio103310_PlaylistManager.loadedPlaylist;
	}

	static void setPlaylist(Playlist p)
	{
		Audio103310_PlaylistManager.loadedPlaylist = p;
	}

	/**
	 * Each call reads SharedPreferences, so the answer reflects the last committed status even
	 * from outside the service.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus st = readStatus(context);
		return (st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus st = readStatus(context);
		return (st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING);
	}

	/**
	 * Status is kept in SharedPreferences so code without a reference to the service can query it.
	 * valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		// get the status

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PM_SHARED_PREFS_KEY, Context.MODE_PRIVATE);
		if(settings != null && settings.contains(PM_STATUS_KEY))
		{
			String str = settings.getString(PM_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(str);
		}
		return status;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// if the current task is SAVING, let it
		//   finish so we don't corrupt the
		//   resulting file; otherwise cancel an
		//   in-progress load or save

		if(status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning()))
		{
			store.state = TaskState.CANCELLED;
		}

		// cancel an in-progress expand task

		if(expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent != null)
		{
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is 86400000 ms, which is 24 hours.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				// handle invalid, null or empty filename
				
				if(filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{	
					// attempt to load the playlist from the file
					Playlist loaded = loadPlaylist(filename, maxAgeMillisecs);
			
					// if this service or one of its tasks has been canceled
					
					if(cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
                    // if load enum status is FRESH and the file could be read into the app heap
                    else if(loaded != null)
                    {
						if(loaded != null)
						{
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					        
							loadedPlaylist = loaded;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(loadedIntent);
						}
                    }
					// else the playlist couldn't be read or is more than MAX_AGE_MILLISECS old,
                    //   so we need to call EXPAND
                    else
                    {
						// loaded is null for STALE, NOT_FOUND or ERROR_LOADING. After a cancelled
						// or failed read the status stays LOADING. EXTRA_STATUS tells the receiver
						// which case it is.
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				        loadedIntent.putExtra(EXTRA_STATUS, status.name());
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
				        sendBroadcast(loadedIntent);
                    }
				}
			}
			else if(ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Read once, so a setPlaylist call made during expansion doesn't change what gets
				// expanded.
				Playlist playlistToExpand = loadedPlaylist;
				if(playlistToExpand != null)
				{
					String playlistID = playlistToExpand.getId();
					
					// These ids default to 0. getStringArray throws Resources.NotFoundException
					// for an id that is not a string-array resource, so each extra must be set.
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descrResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypeResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// A null filename passes the okToSave check below. savePlaylist then refuses
					// it and reports ERROR_SAVING.
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// read value of EXTRA_SAVE_AFTER_EXPANDING, defaulting to
					//   false if the extra isn't set; never save if filename is "" empty
					final boolean okToSave = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					// attempt to expand the playlist
					
					Playlist expanded = null;
					
					// if this service has been canceled
						
					if(cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						return;
					}
					else if(playlistToExpand != null)
					{
						Resources res = getResources();
						if(res != null)
						{
							expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getTitle());
							if(expander != null)
							{
								String[] files = res.getStringArray(filesResID);
								String[] titles = res.getStringArray(titlesResID);
								String[] descr = res.getStringArray(descrResID);
								String[] types = res.getStringArray(trackTypeResID);
				
								expanded = expander.setDescription(playlistToExpand.getDescription())
										.setRepeatMode(playlistToExpand.getRepeatMode())
										.setPlaylistMode(playlistToExpand.getPlaylistMode())
										.setCurrentIndex(playlistToExpand.getCurrentIndex())
										.setTracks(files, titles, descr, types)
										.build();
							}
						}
					}
						
					// An expander cancelled during the build reports CANCELLED_EXPANDING even if
					// build returned a playlist.
					if(expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					else if(expanded == null)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
					else
					{
						setStatus(PlaylistStatus.EXPANDED);
						if(expanded != null)
						{
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					        
							loadedPlaylist = expanded;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
							sendBroadcast(expandedIntent);
						}
						
						if(okToSave)
						{
							// Saving runs inside the same intent, after EXPANDED has been
							// broadcast. The status then moves to SAVING and ends as SAVED or
							// ERROR_SAVING.
							savePlaylist(expanded, filename);
						}
					}
				}
				else
				{
					// there is no loaded playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if(ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// save the most recently loaded/expanded playlist to file
				savePlaylist(loadedPlaylist, filename);
			}
			else if(ACTION_CANCEL.equals(action))
			{
				// cancelling is handled in onStartCommand()
			}
		}
	}

	/**
	 * CANCEL is acted on here, on the main thread, because IntentService queues intents on one
	 * worker thread and onHandleIntent would only see CANCEL after the running task ends. The
	 * fields it sets are volatile so the worker thread sees them.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			String action = intent.getAction();
			if(ACTION_CANCEL.equals(action))
			{
				// Nothing in this class resets cancelled, so it holds for the rest of this service
				// instance.
				cancelled = true;
				if(store != null)
				{
					store.state = TaskState.CANCELLED;
				}
				if(expander != null)
				{
					expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist loaded = null;
		
		// recreate a new instance of PlaylistStorage
		
		store = new PlaylistStorage();
		if(store != null)
		{
			try
			{
				// try to read the playlist file
				
				final long now = System.currentTimeMillis();
				// now was taken before this read, so time spent reading doesn't add to the age.
				store.load(this, filename);
				if(store.isCancelled() || store.isFailed())
				{
					// nothing to load
				}
				else
				{
					// check the age of the playlist (compare timestamp to MAX_AGE_MILLISECS)
					
					long age = now - store.timestamp;
					// A maximum age of zero or less turns the age check off. A negative age, where
					// the timestamp is later than now, counts as stale. With the default, a file
					// saved at 1,000 and read at 86,402,000 has age 86,401,000, which exceeds
					// 86,400,000, so it is STALE and null is returned.
					if(maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs))
					{
						// if age > MAX_AGE_MILLISECS, set status to STALE
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// deserialize playlist and set status to FRESH
						loaded = store.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch(FileNotFoundException e) { setStatus(PlaylistStatus.NOT_FOUND); }
			catch(IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loaded;
	}
	
	/**
	 * Any failure (null playlist, null or empty filename, IOException) falls through to the
	 * ERROR_SAVING broadcast, and only success returns early. SAVING is set again here because
	 * EXPAND reaches this method without passing through ACTION_SAVE.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if(playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			
			// recreate a new instance of PlaylistStorage
			store = new PlaylistStorage(playlist);
			if(store != null)
			{
				try
				{
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					final Intent savedIntent = new Intent();
					savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(savedIntent);
					return;
				}
				catch(IOException e) { e.printStackTrace(); }
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit() writes synchronously, so a readStatus call made after this returns sees newStatus.
	 * The in-memory field set here is also what broadcastError reports.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		SharedPreferences settings = getSharedPreferences(PM_SHARED_PREFS_KEY, Context.MODE_PRIVATE);
		if(settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null)
			{
				editor.putString(PM_STATUS_KEY, newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * EXTRA_STATUS carries the current status field, so setStatus must run before this is called.
	 */
	private void broadcastError(String filename, String playlistID)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null)
		{
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistID != null)
		{
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		sendBroadcast(errorIntent);
	}
}
