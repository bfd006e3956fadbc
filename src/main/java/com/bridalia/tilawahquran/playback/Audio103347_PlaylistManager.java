package com.bridalia.tilawahquran.playback;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads the Playlist from disk and, if requested to do so,
 * expands the Playlist's tracks by mapping file names to strings extracted
 * from localizable resource arrays. Can also save the Playlist. Broadcasts
 * notification of the Playlist's loading, expansion and saving.
 */
public class Audio103347_PlaylistManager extends IntentService {

    /**
     * Shared Preferences file where the PlaylistManager status is saved.
     */
    private static final String PLAYLIST_PREFS_FILE =
            "com.bridalia.tilawahquran.di.Audio103347.PlaylistManager";

    /**
     * Preference name in which the PlaylistManager status is saved.
     */
    private static final String PREF_STATUS =
            "STATUS";

    /**
     * Receiving this action will start loading the PlayList.
     */
    public static final String ACTION_LOAD =
            "com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.action.LOAD";

    /**
     * Receiving this action will start expanding the PlayList.
     */
    public static final String ACTION_EXPAND =
            "com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.action.EXPAND";

    /**
     * Receiving this action will cancel loading or expanding the PlayList.
     */
    public static final String ACTION_CANCEL =
            "com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.action.CANCEL";

    /**
     * Receiving this action will save the PlayList.
     */
    public static final String ACTION_SAVE =
            "com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.action.SAVE";

    /**
     * When loading, expanding or saving the PlayList, this extra passes
     * along the name of the file to load or save.
     */
    public static final String EXTRA_FILENAME =
            "com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME";

    /**
     * When expanding the PlayList, receiving this extra will pass along info
     * about resource ID of the files to load.
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.bridalia.tilawahquran.di.PlaylistManager.extra.FILES_RES_ID";

    /**
     * When expanding the PlayList, receiving this extra will pass along info
     * about resource ID of the track titles.
     */
    public static final String EXTRA_TRACK_TITLES_RES_ID =
            "com.bridalia.tilawahquran.di.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * When expanding the PlayList, receiving this extra will pass along info
     * about resource ID of the track descriptions.
     */
    public static final String EXTRA_TRACK_DESCRIPTIONS_RES_ID =
            "com.bridalia.tilawahquran.di.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * When expanding the PlayList, receiving this extra will pass along info
     * about resource ID of the track types.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.bridalia.tilawahquran.di.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * This extra is sent with the expanded and error broadcasts and carries
     * the id of the playlist.
     */
    public static final String EXTRA_PLAYLIST_ID =
            "com.bridalia.tilawahquran.di.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * This extra determines if the PlayList should be saved on disk after
     * expanding is completed.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.bridalia.tilawahquran.di.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * This extra determines if the PlayList should not be used if it is older
     * than MAX_AGE_MILLISECS. If not specified the maximum age is one day.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.bridalia.tilawahquran.di.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * This extra is sent with a broadcast convey the status of loading or
     * expanding a playlist.
     */
    public static final String EXTRA_STATUS =
            "com.bridalia.tilawahquran.di.PlaylistManager.extra.STATUS";

    /**
     * Broadcast sent when the requested PlayList is successfully loaded.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast sent when the PlayList could not be loaded.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast sent when the PlayList is successfully expanded.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast sent when the PlayList is successfully saved.
     */
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast sent when an error occurs loading, expanding or saving the
     * PlayList.
     */
    public static final String BROADCAST_ERROR =
            "com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.ERROR";

    /**
     * The current Playlist.
     */
    static private Playlist currentPlaylist;

    /**
     * Current PlaylistStorage (set when loading or saving operations are
     * in progress).
     */
    private volatile PlaylistStorage store;

    /**
     * Current PlaylistExpander (set when expanding operations are in
     * progress).
     */
    private volatile PlaylistExpander expander;

    /**
     * Flag indicating that an action was cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Information about the status of the PlaylistManager/PlaylistExpander.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Constructs Audio103347_PlaylistManager.
     */
    public Audio103347_PlaylistManager() { super("Audio103347_PlaylistManager"); }

    /**
     * Returns the current playlist.
     * @return
     *		A Playlist.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Loads a Playlist, using the uri parameter to determine the path of the
     * file on storage
     * @param uri
     *      The uri for the file to load.
     * @param maxage
     *      Maximum age of the file in milliseconds (if <= 0 the actual age is
     *      disregarded).
     * @return
     *      Playlist object.
     */
    private Playlist loadPlaylist(String uri, long maxage) {
        Playlist playlist = null;
        // The store is kept in a field so onStartCommand and onDestroy can mark it cancelled from
        // another thread.
        store = new PlaylistStorage();
        if (store != null) {
            try {
                long now = System.currentTimeMillis();

                store.load(this, uri);

                // A cancelled or failed load returns null without changing the status, so it still
                // reads LOADING at that point.
                if (store.isCancelled() || store.isFailed()) return null;

                // The age is measured from just before the load started. A timestamp in the future
                // gives a negative age, and that counts as stale too. For example, with maxage
                // 86400000 and a file written 25 hours earlier, the age is 90000000, so the result
                // is STALE and null is returned.
                long age = now - store.timestamp;
                if ((maxage > 0) && (age < 0 || age > maxage)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = store.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns status of the PlaylistManager/PlaylistExpander.
     * @param context
     *		Application's context.
     * @return
     *		An enumerator containing current status of the PlaylistManager.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // The status is read from shared preferences rather than the instance field, so callers
        // without a reference to the running service can still query it.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                context.getSharedPreferences(PLAYLIST_PREFS_FILE, 0);
        if ((prefs != null) && prefs.contains(PREF_STATUS)) {
            // valueOf throws IllegalArgumentException if the stored name no longer matches a
            // PlaylistStatus constant, so renaming a constant affects values already persisted.
            status = PlaylistStatus.valueOf(
                    prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets currentPlaylist.
     * @param playlist
     *		The Playlist to set.
     */
    static void setPendingPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * Saves a Playlist to a file.
     * @param playlist
     *      The Playlist to save.
     * @param uri
     *      The uri where the file will be saved.
     */
    private void savePlaylist(Playlist playlist, String uri) {
        // A null playlist or a null or empty uri skips straight to ERROR_SAVING and an error
        // broadcast.
        if (playlist != null && uri != null && !"".equals(uri)) {
            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistStorage(playlist);

            if (store == null) {
                return;
            }
            try {
                store.save(this, uri);
                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, uri);
                sendBroadcast(intent);
                // The success path returns here, so the error status and broadcast below are
                // reached only on invalid input or an IOException.
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(uri, null);
    }

    /**
     * Sets the status of the PlaylistManager/PlaylistExpander and
     * persists it into shared preferences file.
     * @param status
     *      An enumerator containing current status of the PlaylistManager.
     */
    private void setStatus(PlaylistStatus status) {
        // Callers set the status before broadcasting, because broadcastError and the not-loaded
        // broadcast send the current status name.
        this.status = status;

        SharedPreferences prefs =
                        getSharedPreferences(PLAYLIST_PREFS_FILE, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                // commit() writes synchronously, so getStatus sees the new value as soon as this
                // returns. The field is updated as well because broadcastError reads it.
                editor.commit();
            }
        }
    }

    /**
     * Sends info to the activity about an error that occurred while loading,
     * expanding or saving the Playlist.
     * @param uri
     *      The playlist uri, when the error occurred loading or saving.
     * @param playlistId
     *      The playlist id, when the error occurred while expanding.
     */
    private void broadcastError(String uri, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // EXTRA_STATUS is always present; the filename and playlist id are added only when
        // non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (uri != null)
            intent.putExtra(EXTRA_FILENAME, uri);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
    }

    /**
     * Determines if the PlaylistManager is expanding the Playlist.
     * @param context
     *      The Android application's context.
     * @return
     *      True if the manager is expanding, false otherwise.
     */
     static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }


    /**
     * Determines if the PlaylistManager is loading or expanding the Playlist.
     * @param context
     *      The Android application's context.
     * @return
     *      True if the manager is loading or expanding, false otherwise.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Determines if the PlaylistManager is saving or expanding the Playlist.
     * @param context
     *      The Android application's context.
     * @return
     *      True if the manager is saving or expanding, false otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate() { super.onCreate(); }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        // A store that is saving is deliberately not marked cancelled here, so a write in progress
        // is not interrupted. An expander is cancelled whenever it is pending or running.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String uri = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);

                // Load PlayList
                Playlist playlist = null;
                // A missing or empty filename never touches storage and is reported as
                // ERROR_LOADING.
                if (uri != null && !"".equals(uri)) {
                    playlist = loadPlaylist(uri, maxage);

                    // Check status
                    if (cancelled || (store != null && store.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(uri, null);
                    } else if (playlist == null || playlist == null) {
                        // Could not load PlayList
                        Intent newIntent = new Intent();
                        newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        newIntent.putExtra(EXTRA_STATUS, status.name());
                        newIntent.putExtra(EXTRA_FILENAME, uri);
                        sendBroadcast(newIntent);
                    } else {
                        Intent newIntent = new Intent();
                        newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced only on a successful load, and before the
                        // broadcast, so receivers calling getCurrentPlaylist get the new playlist.
                        currentPlaylist = playlist;
                        newIntent.putExtra(EXTRA_FILENAME, uri);
                        sendBroadcast(newIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(uri, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expand Playlist
                Playlist playlist = null;
                String playlistId = null;
                // The static playlist is copied to a local once, so a setPendingPlaylist call
                // during expansion does not change what is being expanded.
                final Playlist expandPlaylist = currentPlaylist;
                if (expandPlaylist != null) {
                    playlistId = expandPlaylist.getId();
                    // All four resource ids must be supplied. A missing extra defaults to 0, which
                    // getStringArray rejects with Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TRACK_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_TRACK_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    boolean save = false;
                    String uri = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty string suppresses reading the save flag. A missing filename
                    // still reads it, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(uri)) {
                        save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // If a cancel arrived before expansion started, the playlist is left unchanged
                    // and the error broadcast carries its id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, expandPlaylist.getId());
                        return;
                    } else if (expandPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander is kept in a field so onStartCommand and onDestroy can
                            // cancel it while build() runs.
                            expander = new PlaylistExpander(expandPlaylist.getId(), expandPlaylist.getTitle());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] types = res.getStringArray(typesResId);
                                // Copy the playlist's settings and expand its tracks from the resource arrays
                                playlist = expander.setDescription(expandPlaylist.getDescription())
                                        .setRepeatMode(expandPlaylist.getRepeatMode())
                                        .setPlaylistMode(expandPlaylist.getPlaylistMode())
                                        .setCurrentIndex(expandPlaylist.getCurrentIndex())
                                        .setTracks(files, titles, descriptions, types)
                                        .build();
                            }
                        }
                    }

                    // Check status
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                    } else if (playlist == null || playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, playlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent newIntent = new Intent();
                            newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast,
                            // so receivers see the expanded tracks.
                            currentPlaylist = playlist;
                            newIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(newIntent);
                        }
                        // Saving happens only after the EXPANDED broadcast, so the status then
                        // moves on to SAVING and then to SAVED or ERROR_SAVING.
                        if (save)
                            savePlaylist(playlist, uri);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // This saves whatever currentPlaylist holds when the intent is handled, which may
                // be the loaded or the expanded playlist.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Nothing to be done here, the "cancel" action reaches the
                // manager and the cancel variable is set in onStartCommand().
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel running background tasks
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // onStartCommand runs on the main thread as soon as the intent arrives, while
            // onHandleIntent runs queued intents one at a time on a worker thread. Cancelling has
            // to happen here, because ACTION_CANCEL would otherwise wait in the queue until the
            // current load or expansion had finished.
            cancelled = true;
            if (store != null)
                store.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
