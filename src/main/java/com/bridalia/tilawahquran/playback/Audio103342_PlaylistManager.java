/*
 * Runs playlist load, expand and save requests one at a time on a worker thread and reports each
 * result back through broadcasts. Every step records a PlaylistStatus in SharedPreferences, so the
 * static query helpers can read progress from any context without binding to the service. The
 * static currentPlaylist links the requests: a load or an expand replaces it, while an expand and
 * a save read it. So an expand or save needs a prior load, or a prior setCurrentPlaylist call. A
 * cancel request is handled in onStartCommand on the calling thread, where it flags the store and
 * expander that the worker thread checks.
 */
package com.bridalia.tilawahquran.playback;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio103342_PlaylistManager extends IntentService
{
    /**
     * Request actions matched in onHandleIntent; ACTION_CANCEL is acted on in onStartCommand
     * instead, so it takes effect while another request is still running.
     */
    private static final String ACTION_LOAD = "com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.action.CANCEL";


    /**
     * Result actions; each is sent with CATEGORY_DEFAULT, and receivers read EXTRA_STATUS,
     * EXTRA_FILENAME or EXTRA_PLAYLIST_ID depending on the outcome.
     */
    public static final String ACTION_PLAYLIST_SAVED
            = "com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_NOT_LOADED
            = "com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_LOADED
            = "com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED
            = "com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_ERROR
            = "com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys carried by request and result intents; the filename key is shared by both
     * directions.
     */
    private static final String EXTRA_FILENAME
            = "com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_SAVE_AFTER_EXPANDING
            = "com.bridalia.tilawahquran.di.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS
            = "com.bridalia.tilawahquran.di.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID
            = "com.bridalia.tilawahquran.di.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS
            = "com.bridalia.tilawahquran.di.PlaylistManager.extra.STATUS";

    // Parameters for expanding
    public static final String EXTRA_FILES_RES_ID
            = "com.bridalia.tilawahquran.di.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Each of these ids must name a string-array resource; a missing extra is read as 0 before
     * being passed to getStringArray.
     */
    public static final String EXTRA_TITLES_RES_ID
            = "com.bridalia.tilawahquran.di.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID
            = "com.bridalia.tilawahquran.di.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID
            = "com.bridalia.tilawahquran.di.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, one day, which fits in an int; it is widened to long as
     * the getLongExtra default for a load's maximum age.
     */
    private static final int DEFAULT_MAX_AGE_MILLISECS = 24 * 3600 * 1000;

    /**
     * The status is stored under PREF_STATUS as the enum's name(), which is the form readStatus
     * parses back.
     */
    private static final String PREFS_NAMESPACE = "com.bridalia.tilawahquran.di.Audio103342.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    // Current instance of the Playlist object being used in the app.
    private static Playlist currentPlaylist;

    // Storage object for the play list
    private volatile PlaylistStorage playlistStore;

    // Expander object for the play list
    private volatile PlaylistExpander expander;

    // Play list status, refreshed whenever the service performs
    // an operation
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Flag indicating whether an operation has been cancelled
    private volatile boolean cancelled;

    /**
     * Shared across service instances and package code without synchronization; written on the
     * worker thread by successful load and expand requests.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist)
    {
        Audio103342_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Helper method for static methods
     *
     * @param context the Context to be used
     * @return the current Play list status
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        // Falls back to UNKNOWN when the preferences or the key are absent; valueOf accepts only
        // names of PlaylistStatus constants, which is what setStatus writes.
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAMESPACE, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS))
        {
            String statusStr = prefs.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            currentStatus = PlaylistStatus.valueOf(statusStr);
        }
        return currentStatus;
    }

    /**
     * Creates the service and names its worker thread.
     *
     */
    public Audio103342_PlaylistManager()
    {
        // Labels the single worker thread on which IntentService delivers queued intents in
        // arrival order.
        super("Audio103342_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Null intents are ignored; unknown actions fall through every branch without a status
        // change.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is written before the filename is checked, so isLoadingOrExpanding
                // reports true from the moment the request starts.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeInMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                // A missing or empty filename fails at once; the error broadcast includes the
                // filename extra only when it is non-null, so an empty string is still sent.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeInMilliSecs);
                    // Checked after loadPlaylist returns, because the cancel flags are set from
                    // onStartCommand while the load runs; any one of the three counts as a
                    // cancellation.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                        || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast goes out, so
                            // receivers calling getCurrentPlaylist see the new one.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else // Playlist not loaded
                    {
                        // EXTRA_STATUS explains the miss using the status loadPlaylist left: STALE
                        // for an over-age file, NOT_FOUND, ERROR_LOADING, or still LOADING when
                        // the store reported failure without throwing.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // If there is no playlist at this point, we have nothing to expand
                Playlist playlist = null;
                // This local copy shadows the static field; the whole expand works from whatever
                // playlist was current when the request began.
                Playlist currentPlaylist = getCurrentPlaylist();

                if (currentPlaylist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String)null, (String)null);
                }
                else
                {
                    String id = currentPlaylist.getId();
                    int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResourceId
                            = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving follows only when the flag is true and the filename is not empty; a
                    // null filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before this point ends the request without building an
                    // expander.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null, currentPlaylist.getId());
                        return;
                    }
                    else if (currentPlaylist != null)
                    {
                        Resources res = getResources();
                        if (res != null)
                        {
                            // A new expander is stored in the field for each request so
                            // onStartCommand and onDestroy can cancel it. The result keeps the
                            // current id, title, description, modes and index, but takes its
                            // tracks from the four resource arrays.
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
                            if (expander != null)
                            {
                                String[] files = res.getStringArray(filesResourceId);
                                String[] titles = res.getStringArray(titlesResourceId);
                                String[] descriptions = res.getStringArray(descriptionsResourceId);
                                String[] trackTypes = res.getStringArray(trackTypesResourceId);

                                playlist = expander.setDescription(currentPlaylist.getDescription())
                                        .setRepeatMode(currentPlaylist.getRepeatMode())
                                        .setPlaylistMode(currentPlaylist.getPlaylistMode())
                                        .setCurrentIndex(currentPlaylist.getCurrentIndex())
                                        .setTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Report whether the expansion was cancelled, succeeded or failed
                    if ((expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null, id);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast;
                            // any save runs afterwards, so EXPANDED is always sent before SAVED.
                            Audio103342_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        if (saveAfterExpanding)
                        {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else // An error occurred during expanding
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String)null, id);
                    }
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // Saves the static current playlist; savePlaylist checks it for null and sets
                // SAVING again on its own path.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Loads the specified playlist from storage
     *
     * @param filename the name of the file to load
     * @param maxAge the maximum age of the loaded playlist file, if applicable
     * @return the loaded Playlist object, or null if it was not loaded or is too old
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        // Returns null unless the file loads uncancelled, without failure and within age; the
        // status it sets tells the caller which case happened.
        Playlist playlist = null;
        playlistStore = new PlaylistStorage();
        if (playlistStore != null)
        {
            try
            {
                // The clock is read before the load, so the age is measured from when the request
                // began, not from when reading finished.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed())
                {
                    // The age uses the timestamp field as left by load. With maxAge 86,400,000, a
                    // timestamp 2 hours old gives 7,200,000, which is FRESH; 25 hours old gives
                    // 90,000,000, which is STALE and yields null. A timestamp in the future makes
                    // the age negative and is also STALE. A maxAge of 0 or less skips the check
                    // entirely.
                    long playlistAge = now - playlistStore.timestamp;
                    if (maxAge <= 0 || (playlistAge >= 0 && playlistAge <= maxAge))
                    {
                        playlist = playlistStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException extends IOException, so it has to be caught first for a
                // missing file to be reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Saves the specified playlist to storage
     * @param filename the name of the file where the playlist is saved
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist or a null or empty filename is reported as ERROR_SAVING without touching
        // storage.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // The store is kept in the field, and status is SAVING, so onDestroy leaves this
            // operation running instead of cancelling it.
            playlistStore = new PlaylistStorage(playlist);
            if (playlistStore != null)
            {
                try
                {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(ACTION_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
        else
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the current playlist status and commits changes to disk
     *
     * @param newStatus  the new playlist status
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        // The field is updated first because broadcasts read it. commit() writes synchronously, so
        // static readers see the new value as soon as this returns.
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAMESPACE, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error with the current status to listening intent receivers
     * @param filename the playlist file name, if any
     * @param playlistId the playlist id, if any
     */
    private void broadcastError(String filename, String playlistId)
    {
        // EXTRA_STATUS comes from the current status field, so callers set the failure status
        // before calling this; every call site here does so.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Class method to determine if the playlist is currently being expanded
     *
     * @param context the Context to be used
     * @return true if the current playlist is being expanded; false otherwise
     */
    static boolean isExpanding(ContextWrapper context)
    {
        // Reads the persisted status rather than the instance field, so it works from any
        // component even when no service instance exists; it reflects the last status written.
        boolean expanding = false;
        PlaylistStatus currentStatus = readStatus(context);
        if (currentStatus == PlaylistStatus.EXPANDING)
        {
            expanding = true;
        }
        return expanding;
    }

    /**
     * Class method to determine if the playlist is currently being loaded or expanded
     * @param context the Context to be used
     * @return true if the current playlist is being loaded or expanded; false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        boolean loadingOrExpanding = false;

        // Only LOADING and EXPANDING count; transient SAVING and end states such as FRESH or
        // EXPANDED return false.
        PlaylistStatus currentStatus = readStatus(context);
        if (currentStatus == PlaylistStatus.LOADING
                || currentStatus == PlaylistStatus.EXPANDING)
        {
            loadingOrExpanding = true;
        }

        return loadingOrExpanding;
    }

    /**
     * Class method to determine if the playlist is currently being saved or expanded
     * @param context the Context to be used
     * @return true if the current playlist is being saved or expanded; false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        boolean savingOrExpanding = false;
        PlaylistStatus currentStatus = readStatus(context);
        // Only SAVING and EXPANDING count; a load in progress returns false.
        if (currentStatus == PlaylistStatus.SAVING
                || currentStatus == PlaylistStatus.EXPANDING)
        {
            savingOrExpanding = true;
        }
        return savingOrExpanding;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread before the intent is queued, so a cancel reaches a request the
        // worker thread is already handling instead of waiting behind it.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                // Cancellation sets the flag and marks the store's state directly; both are read
                // by the load and expand branches once their current step returns.
                cancelled = true;
                if (playlistStore != null)
                {
                    // Cancel the current operation
                    playlistStore.state = TaskState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                // The cancel intent is still passed to super below and queued, but its branch in
                // onHandleIntent does nothing.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy()
    {
        // Cancel pending or running operations, unless a save is in progress
        if (status != PlaylistStatus.SAVING
                && playlistStore != null
                && (playlistStore.isPending() || playlistStore.isRunning()))
        {
            playlistStore.state = TaskState.CANCELLED;
        }

        // Unlike the store, a pending or running expander is cancelled even when a save is in
        // progress.
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }
}
