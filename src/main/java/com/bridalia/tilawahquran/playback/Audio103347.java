/*
 * Shows an audio playlist as a scrollable list with play, pause, previous, next, shuffle and
 * repeat controls, and drives playback through a bound AudioService. The playlist is either built
 * at once from resource arrays or, when those arrays make it expandable, loaded and expanded by
 * the Audio103347_PlaylistManager service, whose results come back as broadcasts. onStart binds
 * the audio service and registers three broadcast receivers, and onStop unbinds, unregisters and
 * saves the playlist. Shuffle and repeat modes persist in the shared "AudioActivity" preferences
 * and are mirrored onto both the activity's playlist and the service's playlist. A track-info
 * dialog runs as a progress dialog that starts a background task, whose callback posts the result
 * back to the main handler for display.
 */
package com.bridalia.tilawahquran.playback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * The activity is the click listener for every transport and mode button wired up in onCreate, so
 * onClick dispatches on the view id. Most UI references are looked up lazily and cached in fields,
 * and several of those fields are cleared in onStop so the next start looks them up again.
 */
public class Audio103347 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by all instances of this activity; onCreate uses it to resolve the "button_grid"
     * identifier that is passed to the action bar setup.
     */
    private static ButtonGridResolver buttonGridResolver = new ButtonGridResolver();
    private static boolean shouldAutoStart = true;
    /**
     * Set by the audio service connection callback and cleared in onDestroy. It stays null until
     * binding completes, which is why every use in this class checks it first.
     */
    AudioService audioService;
    private View trackInfoView;
    /**
     * The item whose track info is being fetched or shown. It is saved in the bundle under
     * "GettingTrackInfo" so that a fetch interrupted by recreation counts as restoring track info
     * in onCreate, and postTrackInfo clears it once a result arrives.
     */
    AudioItem pendingTrackItem;
    AudioCache audioCache;
    /**
     * Difference between a list row position and a playlist index. It is added to positions in
     * onListItemClick and in the context menu handlers, and subtracted when scrolling to the
     * current track.
     */
    private int listOffset;
    /**
     * One-shot request to start the first track once the adapter is bound. onCreate sets it to
     * false and bindListAdapter clears it after acting on it.
     */
    boolean autoPlay;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private MenuItem refreshMenuItem;
    private ServiceConnection audioConnection = new Audio103347$AudioServiceConnection(this);
    private Audio103347$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Guards against binding twice while a bind is still pending. onStart and playTrackAt set it
     * before calling bindService, and onStop resets it together with isServiceConnected.
     */
    private boolean serviceBindRequested = false;
    private TextView trackTitleView;
    private ServiceConnection cacheServiceConnection = new Audio103347$CacheServiceConnection(this);
    boolean cacheServiceBound;
    /**
     * True when the resource arrays describe a playlist that the manager service must expand. It
     * decides whether onStop saves the playlist and whether onRestart resyncs with the manager,
     * and it is kept across recreation in the bundle.
     */
    private boolean playlistExpandable;
    String statusText;
    private Parcelable listState;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it is only set
     * for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Stream URL whose status fetch is to be skipped. isNotLastBadStatusUrl compares against it
     * before starting a live-stream info task, and it is saved and restored through the instance
     * bundle.
     */
    volatile String lastBadStatusUrl;
    /**
     * -1 means the theme has not been resolved yet. onCreate resolves it once and then passes it
     * to the action bar helpers and station-name lookups.
     */
    int themeIndex = -1;
    TextView currentTimeView;
    private TextView totalTimeView;
    private Audio103347$AudioServiceReceiver audioServiceReceiver;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private StreamType playbackMode = StreamType.STREAM;
    /**
     * True while the track-info dialog is on screen. onPrepareDialog only fills the dialog when it
     * is set, and onCreate uses the restored value to load the playlist with a max age of zero.
     */
    boolean showingTrackInfo;
    /**
     * Maintained with serviceBindRequested; onStop only unbinds when this is true, so an unbind is
     * never attempted without a live connection recorded.
     */
    boolean isServiceConnected = false;
    /**
     * A single reused Toast, so that rapid mode changes replace the visible message instead of
     * queueing several toasts.
     */
    private Toast toast = null;
    private Audio103347$SetRingtoneReceiver setRingtoneReceiver;
    Playlist playlist;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause clears it.
     */
    private boolean configChanging;
    /**
     * Posted on the seek bar one second after refreshSeekBar finds the service playing.
     */
    Runnable progressRunnable = new Audio103347$ProgressUpdateRunnable(this);
    /**
     * Wraps the blink runnable; startProgressController and stopProgressController drive it, and
     * blinkOn is the state it shares with this class.
     */
    ProgressController progressController = new ProgressController(new Audio103347$BlinkRunnable(this));
    private ImageView backgroundImage;
    /**
     * Remembers a spinner request made before the options menu existed. onCreateOptionsMenu
     * applies it once the refresh item is available, and the flag is carried across recreation in
     * the bundle.
     */
    private boolean showProgressOnReady;
    /**
     * Cancelled and cleared in onStop if one is still running.
     */
    private Cancellable metadataTask;
    /**
     * The background task that fetches track info for dialog 3. It is cancelled in onDestroy and
     * cleared by postTrackInfo or by the asset IOException path.
     */
    Cancellable trackInfoTask;
    AudioCacheService audioCacheService;
    /**
     * The trackInfo fields buffer the text of the track-info dialog between the fetch callback and
     * onPrepareDialog, and they travel through the instance bundle so the dialog can be rebuilt
     * after recreation without fetching again.
     */
    String trackInfoTitle;

    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the dialog's scroll view, captured in onSaveInstanceState only while the
     * dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Created with the no-argument constructor on the thread that builds the activity, so
     * runnables posted by the fetch callbacks run on that thread's looper.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int displayRotation = -1;
    /**
     * These flags gate the context menu entries and their handlers: ringtone, notification sound,
     * alarm sound and share. The last one also decides whether the share action provider is kept
     * in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    boolean blinkOn = false;

    /**
     * Builds the "listening to" text for one item. A non-empty title gets an optional bracket
     * holding whichever of artist, album and year are non-empty, joined by ", ". For example,
     * title "T", artist "A" and album "B" give "T (A, B)", while title "T" with only an album "B"
     * gives "T (B)". When showsUri is true, a space and the URI are appended. With no title the
     * URI alone is used, and a null item yields the empty string; every result is wrapped in
     * R.string.listening_to.
     */
    private String describeItem(AudioItem item) {
        String describedText;
        if (item != null) {
            describedText = item.getTitle();
            if (describedText != null && describedText.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The bracket is only opened when at least one part exists, so a bare title never
                // gets an empty "()".
                if (hasArtist || hasAlbum || hasYear) {
                    describedText = describedText + " (";
                    if (hasArtist) {
                        describedText = describedText + artist;
                        if (hasAlbum) {
                            describedText = describedText + ", " + album;
                        }

                        if (hasYear) {
                            describedText = describedText + ", " + year;
                        }
                    } else if (hasAlbum) {
                        describedText = describedText + album;
                        if (hasYear) {
                            describedText = describedText + ", " + year;
                        }
                    } else if (hasYear) {
                        describedText = describedText + year;
                    }

                    describedText = describedText + ")";
                }

                if (item.showsUri()) {
                    if (describedText.length() > 0) {
                        describedText = describedText + " ";
                    }

                    describedText = describedText + item.getUri();
                }
            } else {
                // An untitled item falls back to its URI, or to the empty string when that is
                // missing as well.
                String filename = item.getUri();
                if (filename != null && filename.length() > 0) {
                    describedText = item.getUri();
                } else {
                    describedText = "";
                }
            }
        } else {
            describedText = "";
        }

        return this.getString(R.string.listening_to, describedText);
    }

    /**
     * Checks the preconditions in a fixed order and stops with a toast at the first one that
     * fails: external storage must be mounted, a playlist must exist, the index must be valid, the
     * item must not be a live stream, and a ringtone needs telephony. Otherwise it hands the item,
     * the playlist folder and the ringtone type to SetRingtoneService, which reports back through
     * the RINGTONE_SET or ERROR broadcasts that onStart registers for.
     */
    private void startSetRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if ("mounted".equals(state)) {
            if (this.playlist != null) {
                AudioItem item = null;
                // An invalid position is not an error of its own; it leaves item null and ends in
                // the "could not get selected item" toast.
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        String message = this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!this.hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.bridalia.tilawahquran.di.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.bridalia.tilawahquran.di.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.bridalia.tilawahquran.di.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, accepting a saved copy no
     * older than maxAgeMillis. The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast handled by playlistManagerReceiver. onCreate passes 0 when track info is showing
     * or being restored, and one day (86,400,000 ms) otherwise.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.action.LOAD", null, this, Audio103347_PlaylistManager.class);
        intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", "Audio103347_playlist.json");
        intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Attaches the current playlist to the list, creating the adapter on the first call and
     * swapping the playlist into the existing adapter afterwards. It then restores the scroll
     * position written by savePreferences and, if autoPlay is pending, starts playback. Nothing
     * happens when the passed list view is null.
     */
    void bindListAdapter(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio103347));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }

            SharedPreferences settings = this.getPreferences(0);
            if (settings != null) {
                // Reads the first-visible row and its pixel offset from the per-activity
                // preferences, defaulting to the top of the list (0, 0).
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                listView = this.getListView();
                listView.setSelectionFromTop(listIndex, listTop);
            }

            if (this.autoPlay && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Reads as isIdle() || (isPaused() && !samePlaylist): an idle service always
                // auto-plays track 0, while a paused service only does so when it is paused on a
                // different playlist, so a paused session on this playlist is left to be resumed.
                if (this.audioService.isIdle() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrackAt(0);
                }

                // Cleared whether or not playback started, so auto-play is attempted at most once
                // per request.
                this.autoPlay = false;
            }
        }

    }

    /**
     * Fills the track-info fields from an item and optional stream metadata. Metadata other than
     * the shared empty instance (compared by identity) adds the song title after two line
     * separators, for example "Station" and "Song" give "Station", a blank line, then "Song". It
     * also builds a shoutcast block of online status, listeners, peak, maximum and bitrate, one
     * per line. Artist, album and year are always blanked, so onPrepareDialog hides those rows for
     * results that pass through here.
     */
    void updateTrackInfo(AudioItem item, LoadedTrack trackMetadata) {
        if (trackMetadata != null && trackMetadata != LoadedTrack.empty()) {
            String newline = System.getProperty("line.separator");
            String value;
            if (trackMetadata.getSongTitle().length() > 0) {
                value = item.getTitle() + newline + newline + trackMetadata.getSongTitle();
            } else {
                value = item.getTitle();
            }

            this.trackInfoTitle = value;
            // Any non-zero status is treated as online; only 0 shows the offline text.
            value = this.getString(trackMetadata.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            value = value + newline;
            value = value + this.getString(R.string.metadata_current_listeners, trackMetadata.getCurrentListeners(), trackMetadata.getUniqueListeners());
            value = value + newline;
            value = value + this.getString(R.string.metadata_peak_listeners, trackMetadata.getPeakListeners());
            value = value + newline;
            value = value + this.getString(R.string.metadata_max_listeners, trackMetadata.getMaxListeners());
            value = value + newline;
            value = value + this.getString(R.string.metadata_bitrate, trackMetadata.getBitrate());
            this.trackInfoShoutcast = value;
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }

        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * Completes a track-info fetch by clearing the running task and the pending item, then posts a
     * ShowTrackInfo runnable to mainHandler so the display work runs on the handler's looper
     * rather than on the caller's thread.
     */
    void postTrackInfo(AudioItem item, LoadedTrack trackMetadata) {
        this.trackInfoTask = null;
        this.pendingTrackItem = null;
        if (this.mainHandler != null) {
            this.mainHandler.post(new Audio103347$ShowTrackInfoRunnable(this, item, trackMetadata));
        }
    }

    /**
     * Any mode other than SHUFFLE, including modes added later, shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView shuffleIndicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            Resources resources = this.getResources();
            switch (mode) {
                case SEQUENTIAL:
                    Drawable icon = resources.getDrawable(R.drawable.ic_indicator_shuffle_off);
                    shuffleIndicator.setImageDrawable(icon);
                    break;
                case SHUFFLE:
                    icon = resources.getDrawable(R.drawable.ic_indicator_shuffle_on);
                    shuffleIndicator.setImageDrawable(icon);
                    break;
                default:
                    icon = resources.getDrawable(R.drawable.ic_indicator_shuffle_off);
                    shuffleIndicator.setImageDrawable(icon);
            }
        }

    }

    /**
     * Applies a shuffle mode everywhere it is kept: the activity's playlist, the service's
     * playlist, the indicator icon and the shared preferences that getPlaylistMode reads. Turning
     * shuffle on reshuffles the activity's playlist. The toast is shown only for non-empty text,
     * so the options menu passes null to change the mode silently.
     */
    private void setPlaylistMode(PlaylistMode mode, String text) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                if (this.playlist != null) {
                    // The service's playlist is reshuffled only when it does not already play in
                    // the same order as the activity's playlist; with no activity playlist it is
                    // always reshuffled.
                    if (!servicePlaylist.playsInSameOrderAs(this.playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }

        this.updateShuffleIndicator(mode);
        SharedPreferences prefs = this.getSharedPreferences("com.bridalia.tilawahquran.di.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum name, so getPlaylistMode's valueOf must see an exact constant
                // name; renaming a PlaylistMode constant breaks reading older stored values.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            this.showToast(text);
        }

    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            Resources res = this.getResources();
            switch (mode) {
                case OFF:
                    Drawable off = res.getDrawable(R.drawable.ic_indicator_repeat_off);
                    repeatIndicator.setImageDrawable(off);
                    break;
                case ONE_TRACK:
                    Drawable one = res.getDrawable(R.drawable.ic_indicator_repeat_one);
                    repeatIndicator.setImageDrawable(one);
                    break;
                case ALL_TRACKS:
                    Drawable all = res.getDrawable(R.drawable.ic_indicator_repeat_all);
                    repeatIndicator.setImageDrawable(all);
                    break;
                default:
                    Drawable off2 = res.getDrawable(R.drawable.ic_indicator_repeat_off);
                    repeatIndicator.setImageDrawable(off2);
            }
        }

    }

    /**
     * Same pattern as setPlaylistMode for the repeat mode: the service, the activity playlist, the
     * indicator and the REPEAT_MODE preference are updated, with a toast only for non-empty text.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        this.updateRepeatIndicator(mode);
        SharedPreferences dataStore = this.getSharedPreferences("com.bridalia.tilawahquran.di.AudioActivity", 0);
        if (dataStore != null) {
            SharedPreferences.Editor editor = dataStore.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            this.showToast(toastText);
        }

    }

    /**
     * Shows exactly one of play or pause. Pause appears only when the caller reports playing and
     * the service is on this activity's playlist, so playback of another playlist still shows play
     * here. Both buttons are looked up lazily because they live in the inflated controls stub.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = false;
        if (isPlaying && this.isPlaybackActive()) {
            showPause = true;
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the source is non-empty and a file exists at the
     * path the cache service maps the source to.
     */
    boolean isTrackCached(String source) {
        return this.audioCacheService != null && source != null && source.length() > 0
                && new File(this.audioCacheService.getPath(source)).exists();
    }

    /**
     * A null URL counts as not different, so onPrepareDialog takes the empty-metadata path for it
     * instead of starting a fetch.
     */
    private boolean isNotLastBadStatusUrl(String url) {
        boolean isDifferent = false;
        if (url != null && !url.equals(this.lastBadStatusUrl)) {
            isDifferent = true;
        }

        return isDifferent;
    }

    /**
     * Selects a track and asks the service to play it. The playlist index is set first, then the
     * playlist is handed to the service and reloaded, a pending resume is cancelled, and the play
     * action is sent with TRACK_INDEX. The list adapter must already be set, since the existence
     * check reads the item through it.
     */
    void playTrackAt(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }

        if ((AudioItem) this.getListAdapter().getItem(position) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.reloadPlaylist();
            this.audioService.setResumePending(false);
            Intent audioServiceStartIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            audioServiceStartIntent.putExtra("com.bridalia.tilawahquran.di.extra.TRACK_INDEX", position);
            this.startService(audioServiceStartIntent);
            // Clearing the cached title view makes the next refreshSeekBar look it up again and
            // reload the now-playing text from the service.
            this.trackTitleView = null;
            // The same start intent doubles as the bind intent when no connection exists;
            // otherwise the seek bar is refreshed at once against the live service.
            if (!this.isServiceConnected) {
                this.serviceBindRequested = true;
                this.bindService(audioServiceStartIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.refreshSeekBar();
            }
        }
    }

    // Moves the service onto the given playlist while keeping its current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.validate();
                // When the service already holds a playlist equal to the activity's, the index
                // search below is skipped and only the player state is copied before the swap.
                if (!servicePlaylist.isEqualTo(this.playlist)) {
                    // A different playlist that is not the same as newPlaylist is left in the
                    // service untouched: the method returns before the swap.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    // The service's current index is kept if it still points at the item the
                    // service is playing. Otherwise the current item is searched in newPlaylist,
                    // first by item and then by URI, and -1 means it was not found.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index that is not valid for newPlaylist leaves that playlist's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Copying the service state keeps the new playlist's playing or paused marker in
                // step with the service before it is handed over.
                newPlaylist.setPlayerState(this.audioService.getState());
            }

            this.audioService.setPlaylist(newPlaylist);
            this.audioService.reloadPlaylist();
        }
    }

    /**
     * Lazily creates a blank short Toast and then reuses it; null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to display names for the error toasts. Any other value
     * throws IllegalArgumentException, so callers may pass only these three constants.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    /**
     * Both time setters cache their label after the first lookup and silently do nothing if the
     * layout lacks it.
     */
    private void setTotalTime(String targetText) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }

        if (this.totalTimeView != null) {
            this.totalTimeView.setText(targetText);
        }

    }

    final void setCurrentTime(String targetText) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(targetText);
        }

    }

    /**
     * Starts a playlist expansion by the manager service. A playlist carrying the fixed name and
     * the current shuffle and repeat modes is built and parked as the manager's pending playlist,
     * then the EXPAND intent names the four resource arrays, the JSON file and a
     * save-after-expanding flag. The spinner stays until the expansion broadcast is handled. If
     * building fails, a toast is shown and the current playlist is rebound instead.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio103347_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist expanded = expander.setName("Audio103347/playlist_551160_495624_103347").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setClassName(this.getClass().getName()).build();
        if (expanded != null) {
            // The pending playlist must be set before startService, because the intent itself
            // carries only resource ids and the file name.
            Audio103347_PlaylistManager.setPendingPlaylist(expanded);
            intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILES_RES_ID", R.array.Audio103347_track_files);
            intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio103347_track_titles);
            intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio103347_track_descriptions);
            intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio103347_track_types);
            intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", "Audio103347_playlist.json");
            intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showProgressAction();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = this.getListView();
            this.bindListAdapter(listView);
        }

    }

    /**
     * Also records the text in statusText, which onSaveInstanceState stores and onCreate writes
     * back to the label.
     */
    final void setNowPlayingText(String targetText) {
        this.statusText = targetText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(targetText);
        }

    }

    /**
     * The REPEAT_MODE preference wins, and OFF is used when no value is stored. Because valueOf
     * returns a constant or throws, the fallback chain below (activity playlist, then service,
     * then OFF) is only reached when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.bridalia.tilawahquran.di.AudioActivity", 0);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getRepeatMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same lookup as getRepeatMode for the PLAYLIST_MODE preference, with SEQUENTIAL as the
     * default when nothing is stored.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.bridalia.tilawahquran.di.AudioActivity", 0);
        if (prefs != null) {
            mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }

        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Records the list scroll position as the first visible row plus the top pixel offset of its
     * view. For example, row 5 scrolled 20 pixels above the list top stores listIndex 5 and
     * listTop -20, which bindListAdapter feeds back to setSelectionFromTop. It also stores the
     * playlist's player state and current index. These go to the activity's own preferences, not
     * the shared mode preferences.
     */
    private void savePreferences() {
        ListView listView = this.getListView();
        int listIndex = listView.getFirstVisiblePosition();
        View listTopView = listView.getChildAt(0);
        int listTop;
        // An empty list has no child view, so the offset defaults to 0.
        if (listTopView == null) {
            listTop = 0;
        } else {
            listTop = listTopView.getTop();
        }

        SharedPreferences settings = this.getPreferences(0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    /**
     * True only when the service is bound, a playlist exists and the service's playlist is the
     * same as this one. Prev, next and the play/pause display all use this to tell whether
     * playback belongs to this activity.
     */
    final boolean isPlaybackActive() {
        boolean isPlaybackActive = false;
        if (this.audioService != null && this.playlist != null) {
            isPlaybackActive = this.playlist.isSameAs(this.audioService.getPlaylist());
        }

        return isPlaybackActive;
    }

    /**
     * Only acts once the current-time label has been looked up; it stops the controller and then
     * forces the label visible.
     */
    void stopProgressController() {
        if (this.progressController != null && this.currentTimeView != null) {
            this.progressController.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes telephony when no TelephonyManager is available; only PHONE_TYPE_NONE counts as a
     * device without a phone.
     */
    private boolean hasTelephony() {
        boolean result = true;
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            result = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }

        return result;
    }

    /**
     * Picks the share text from the best available source. First it uses the service's now-playing
     * text, unless that is the "no track" placeholder, followed by the current item's URI when the
     * item shows it. Next comes describeItem for the playlist's current item. If nothing produced
     * text, it falls back to the station name for the current theme. The result is a text/plain
     * SEND intent.
     */
    private Intent createShareIntent() {
        String shareString = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            String title = this.audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                shareString = this.getString(R.string.listening_to, title);
            }

            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.showsUri()) {
                if (shareString.length() > 0) {
                    shareString = shareString + " ";
                }

                shareString = shareString + currentItem.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            AudioItem item = this.playlist.getCurrentItem();
            shareString = this.describeItem(item);
        }

        if (shareString.length() == 0) {
            String headline = ActionBarHelper.getStationName(this, this.themeIndex);
            shareString = this.getString(R.string.listening_to, headline);
        }

        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareString);
        return shareIntent;
    }

    /**
     * The spinner replaces the refresh item's action view. If the menu has not been created yet,
     * the request is deferred through showProgressOnReady.
     */
    private void showProgressAction() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.showProgressOnReady = false;
        } else {
            this.showProgressOnReady = true;
        }

    }

    /**
     * Returns the seek bar to zero and the elapsed time to "0:00" without touching the total time.
     */
    void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    final void hideProgressAction() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View)null);
        }

        this.showProgressOnReady = false;
    }

    /**
     * The seek bar is looked up again on every call because onStop clears the field. It is enabled
     * only while this activity's playlist is the one playing. The maximum comes from the service
     * duration, and position and duration each fall back to zero or "0:00" when the service
     * reports -1. The progress runnable is scheduled one second ahead only while the service is
     * playing.
     */
    final void refreshSeekBar() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlaybackActive()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    if (this.trackTitleView == null) {
                        this.setNowPlayingText(this.audioService.getNowPlayingText());
                    }

                    int position = this.audioService.getPosition();
                    String text;
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        text = TimeFormatter.format(position);
                        this.setCurrentTime(text);
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }

                    int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        text = TimeFormatter.format(duration);
                        this.setTotalTime(text);
                    } else {
                        this.setTotalTime("0:00");
                    }

                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // The change listener and the play/pause buttons are refreshed on every active
                // call; when playback is not active only the bar is disabled, and the buttons keep
                // their last state.
                this.seekBar.setOnSeekBarChangeListener(new Audio103347$ProgressSeekListener(this));
                boolean isPlaying = this.audioService.isPlaying();
                this.updatePlayPauseButtons(isPlaying);
            } else {
                this.seekBar.setEnabled(false);
            }
        }

    }

    /**
     * Saves the activity's playlist to the JSON file through the manager service. As with
     * expansion, the playlist travels through the manager's static pending slot, which must be
     * filled before the service starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.action.SAVE", null, this, Audio103347_PlaylistManager.class);
        intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", "Audio103347_playlist.json");
        Audio103347_PlaylistManager.setPendingPlaylist(this.playlist);
        this.startService(intent);
    }

    void startProgressController() {
        if (this.progressController != null) {
            this.progressController.start();
        }
    }

    /**
     * Both icons are taken from the stored preferences rather than from a playlist, so they are
     * correct even before any playlist exists.
     */
    void updateModeIndicators() {
        this.updateShuffleIndicator(this.getPlaylistMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport and mode buttons. Play hands the playlist to the service and starts
     * the playlist's current index, or 0 with no playlist, with player type 0. Pause and stop just
     * send the service action. Prev and next go to the service only when it is playing this
     * playlist; otherwise they move the playlist's cursor and refresh the list without starting
     * playback.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.reloadPlaylist();
                    Intent audioServiceStartIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int trackIndex = 0;
                    if (this.playlist != null) {
                        // A playlist whose current index is -1 passes -1 as TRACK_INDEX.
                        Playlist current = this.playlist;
                        trackIndex = current.getCurrentIndex();
                    }

                    audioServiceStartIntent.putExtra("com.bridalia.tilawahquran.di.extra.TRACK_INDEX", trackIndex);
                    audioServiceStartIntent.putExtra("com.bridalia.tilawahquran.di.extra.PLAYER_TYPE", 0);
                    this.startService(audioServiceStartIntent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                if (this.isPlaybackActive()) {
                    Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(prevIntent);
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlaybackActive()) {
                    Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(nextIntent);
                } else if (this.playlist != null) {
                    this.playlist.advance(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode mode = this.getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    String onLabel = this.getString(R.string.audio_shuffle_is_on);
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, onLabel);
                } else {
                    String offLabel = this.getString(R.string.audio_shuffle_is_off);
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, offLabel);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast
                // that names the new mode at each step.
                RepeatMode mode = this.getRepeatMode();
                switch (mode) {
                    case OFF:
                        mode = RepeatMode.ONE_TRACK;
                        String repeatOne = this.getString(R.string.repeating_current_song);
                        this.setRepeatMode(mode, repeatOne);
                        break;
                    case ONE_TRACK:
                        mode = RepeatMode.ALL_TRACKS;
                        String repeatAll = this.getString(R.string.repeating_all_songs);
                        this.setRepeatMode(mode, repeatAll);
                        break;
                    case ALL_TRACKS:
                        mode = RepeatMode.OFF;
                        String repeatOff = this.getString(R.string.repeat_is_off);
                        this.setRepeatMode(mode, repeatOff);
                }
            }
        }

    }

    /**
     * The group id selects the action and the item id carries the list row. Groups 1 to 3 set a
     * ringtone, notification or alarm sound, 4 shares, and 6 opens the track-info progress dialog.
     * Groups 11 and 12 download with and without autoplay, 13 cancels a download, 14 and 15 play,
     * and 16 and 17 pause and stop. Group 18 rewinds to zero and 19 deletes the cached file. An id
     * of -1 and any other group go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId != -1) {
            // Menu item ids hold the list position; add the offset to get the playlist index.
            itemId += this.listOffset;
            switch(item.getGroupId()) {
                case 1:
                    if (this.ringtoneEnabled) {
                        this.startSetRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (this.notificationSoundEnabled) {
                        this.startSetRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (this.alarmSoundEnabled) {
                        this.startSetRingtone(itemId, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (this.shareEnabled) {
                        // The share intent is built only when a playlist item exists; both failure
                        // paths leave it null and show a toast instead.
                        Intent intent = null;
                        if (this.playlist != null) {
                            AudioItem selectedItem = this.playlist.getItem(itemId);
                            if (selectedItem != null) {
                                String shareText = this.describeItem(selectedItem);
                                if (shareText.length() == 0) {
                                    String sectionTitle = ActionBarHelper.getStationName(this, this.themeIndex);
                                    shareText = this.getString(R.string.listening_to, sectionTitle);
                                }

                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(itemId);
                        if (selectedItem != null) {
                            selectedItem.getType().isLiveStream();
                            // The pending item must be set before showDialog(3), because
                            // onPrepareDialog for that dialog reads it to start the fetch.
                            this.pendingTrackItem = selectedItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(itemId);
                        // Only cacheable, non-live items are downloaded. A bound cache service is
                        // called directly; otherwise the DOWNLOAD action is sent to
                        // AudioCacheService with the same autoplay choice as an intent extra.
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                Intent pushIntent = new Intent("com.bridalia.tilawahquran.di.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                pushIntent.putExtra("com.bridalia.tilawahquran.di.extra.FROM_URI", selectedItem.getUri());
                                pushIntent.putExtra("com.bridalia.tilawahquran.di.extra.AUTOPLAY", true);
                                this.startService(pushIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(itemId);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                Intent pushIntent = new Intent("com.bridalia.tilawahquran.di.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                pushIntent.putExtra("com.bridalia.tilawahquran.di.extra.FROM_URI", selectedItem.getUri());
                                pushIntent.putExtra("com.bridalia.tilawahquran.di.extra.AUTOPLAY", false);
                                this.startService(pushIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; there is no intent fallback for
                    // this action.
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem selectedItem = this.playlist.getItem(itemId);
                        if (selectedItem != null) {
                            this.audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case 14:
                    this.playTrackAt(itemId);
                    break;
                case 15:
                    this.playTrackAt(itemId);
                    break;
                case 16:
                    if (this.audioService != null && this.playlist != null) {
                        // Pause and stop apply only when the selected row is the current track of
                        // the playlist the service is playing; any other row is ignored.
                        boolean isCurrent = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId);
                        if (isCurrent) {
                            this.audioService.reloadPlaylist();
                            this.audioService.setResumePending(false);
                            Intent pause = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                            this.startService(pause);
                        }
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null) {
                        boolean isCurrent = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId);
                        if (isCurrent) {
                            this.audioService.reloadPlaylist();
                            this.audioService.setResumePending(false);
                            Intent stop = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                            this.startService(stop);
                        }
                    }
                    break;
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean updated = false;
                        // On the playing track the service seeks to 0 and the cached resume
                        // position is reset. On any other track only the cached position is reset,
                        // which needs the cache service. The list is refreshed only when one of
                        // these ran.
                        if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.reloadPlaylist();
                            this.audioService.setResumePending(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setPosition(this.playlist.getUri(itemId), 0);
                            }
                            updated = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setPosition(this.playlist.getUri(itemId), 0);
                            updated = true;
                        }

                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(itemId);
                        if (selectedItem != null) {
                            // Deletion uses the bound cache service when present and otherwise
                            // sends the DELETE action to AudioCacheService.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(selectedItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.bridalia.tilawahquran.di.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.bridalia.tilawahquran.di.extra.FROM_URI", selectedItem.getUri());
                                this.startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the screen, wires the controls, restores the track-info and menu state from the
     * bundle, and then gets a playlist. If the manager is idle, an expandable playlist is loaded
     * from the saved JSON, while any other playlist is built at once from the resource arrays and
     * bound. If the manager is busy, its result will arrive by broadcast instead.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        this.setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated root's own id instead of replacing it with the stub's id.
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleTextView = (TextView)controlsView.findViewById(R.id.track_title);
                if (trackTitleTextView != null) {
                    // parseColor throws IllegalArgumentException for an unparseable string; the
                    // catch leaves the default colour in that case.
                    try {
                        trackTitleTextView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                        ;
                    }
                }
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton control = (ImageButton)this.findViewById(R.id.prev);
        if (control != null) {
            control.setOnClickListener(this);
        }

        control = (ImageButton)this.findViewById(R.id.next);
        if (control != null) {
            control.setOnClickListener(this);
        }

        View indicator = this.findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        indicator = this.findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        // Resolved only when still unset, so a theme index already held by this instance is kept.
        if (this.themeIndex == -1) {
            this.themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            int buttonGridId = buttonGridResolver.resolve(this, "button_grid");
            ActionBarHelper.setupActionBar(actionBar, false, buttonGridId);
            ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
        }

        ListView listView = this.getListView();
        // Long-presses on list rows open the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio103347_background_image);
        }

        indicator = this.findViewById(R.id.background_frosting);
        if (indicator != null) {
            indicator.setBackgroundColor(2134061875);
        }

        boolean restoringTrackInfo = false;
        if (savedState != null) {
            // Track info counts as restoring if the dialog was showing or a fetch was pending.
            // Either case makes the playlist load below accept only a fresh copy (max age 0).
            restoringTrackInfo = this.showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            this.lastBadStatusUrl = savedState.getString("LastBad7Html");
            this.pendingTrackItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
            if (this.pendingTrackItem != null) {
                restoringTrackInfo = true;
            }

            this.trackInfoTitle = savedState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedState.getString("TrackInfoArtist");
            this.trackInfoYear = savedState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedState.getString("StatusText");
            if (this.statusText != null) {
                this.setNowPlayingText(this.statusText);
            }

            this.showProgressOnReady = savedState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }

        this.autoPlay = false;
        if (!Audio103347_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio103347_track_types, R.array.Audio103347_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAge = 0L;
                if (!this.showingTrackInfo && !restoringTrackInfo) {
                    // 24 * 60 * 60 * 1000 = 86,400,000 ms, the same one-day age that onRestart
                    // passes.
                    maxAge = 24L * 60L * 60L * 1000L;
                }

                this.loadPlaylist(maxAge);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                this.playlist = expander.setName("Audio103347/playlist_551160_495624_103347").setTracks(this, R.array.Audio103347_track_files, R.array.Audio103347_track_titles, R.array.Audio103347_track_descriptions, R.array.Audio103347_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setClassName(this.getClass().getName()).build();
                this.bindListAdapter(listView);
            }
        } else {
            // The saved flags are kept on recreation; only a fresh start while the manager is busy
            // recomputes whether the playlist is expandable.
            if (savedState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio103347_track_types, R.array.Audio103347_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if (Audio103347_PlaylistManager.isExpanding(this)) {
                this.showProgressAction();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        ThemeApplier.apply(this);
        WindowManager window = (WindowManager)this.getSystemService("window");
        Display display = window.getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }

    }

    /**
     * Builds the long-press menu for one row. The row position is offset to check the playlist
     * index, but the raw position is stored as the item id, so onContextItemSelected must add the
     * offset again. Track info is offered only for a real item, and the ringtone entry only on
     * devices with telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int selectedPosition = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(selectedPosition)) {
            AudioItem selectedItem = this.playlist.getItem(selectedPosition);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.ringtoneEnabled && this.hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Dialog 0 is the about dialog and 2 is the track-info alert, whose inflated body is kept in
     * trackInfoView for onPrepareDialog to fill. Dialog 3 is the indeterminate "getting track
     * info" progress, and its cancel listener handles abandoning the fetch. Other ids go to the
     * superclass; the order of the case labels does not affect the result.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        DialogInterface.OnClickListener okListener;
        DialogInterface.OnCancelListener cancelListener;
        switch (id) {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                okListener = new Audio103347$TrackInfoOkListener(this);
                cancelListener = new Audio103347$TrackInfoCancelListener(this);
                AlertDialog alertDialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, okListener).setOnCancelListener(cancelListener).create();
                dialog = alertDialog;
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                cancelListener = new Audio103347$ProgressCancelListener(this);
                progressDialog.setOnCancelListener(cancelListener);
        }
        return dialog;
    }

    /**
     * The share provider gets an intent computed now, at menu creation, and a history file name.
     * The refresh item is kept only when needRefreshAction is set, and a spinner requested before
     * the menu existed is applied here. Otherwise refreshMenuItem is cleared so the spinner
     * helpers do nothing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = this.createShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.showProgressOnReady) {
                this.showProgressAction();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info task and drops the service and background references. The
     * background drawables are detached so the image view no longer holds them.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.pendingTrackItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable((Drawable) null);
            this.backgroundImage.setBackgroundDrawable((Drawable) null);
            this.backgroundImage = null;
        }

    }

    /**
     * A negative index from a negative offset is skipped instead of being passed to playTrackAt.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = position + this.listOffset;
        if (trackIndex >= 0) {
            this.playTrackAt(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles stop, refresh, share, shuffle, repeat and go-to-current. Refresh saves the scroll
     * position before expanding, so the rebound list can return to it. Shuffle items are not
     * marked consumed, so they also reach ActionBarHelper and the superclass. Repeat items are
     * consumed only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }

                consumed = true;
                break;
            case R.id.refresh:
                this.savePreferences();
                this.expandPlaylist();
                consumed = true;
                break;
            case R.id.share:
                Intent shareIntent = this.createShareIntent();
                this.startActivity(shareIntent);
                consumed = true;
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, (String)null);
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, (String)null);
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, (String)null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, (String)null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, (String)null);
                    consumed = true;
                }
                break;
            // Scrolls to the current track's row when the service has a track. If there is no
            // playlist or no current track, the inner break is not reached and control falls to
            // the "no current track" toast.
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService currentService = this.audioService;
                    if (currentService != null && currentService.hasTrack()) {
                        this.getListView().setSelection(this.playlist.getCurrentIndex() - this.listOffset);
                        consumed = true;
                        break;
                    }
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
        }

        if (!consumed) {
            consumed = ActionBarHelper.handleOptionItem(this, item);
        }

        return consumed || super.onOptionsItemSelected(item);
    }

    /**
     * The scroll position is saved on every pause, so bindListAdapter can restore it on the next
     * bind.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        this.savePreferences();
        this.configChanging = false;
    }

    /**
     * Runs each time a dialog is shown. For dialog 2 it fills the track-info view from the
     * buffered fields, and each of artist, album, year, shoutcast and description shows its
     * heading, divider and text only when the text is non-empty. For dialog 3 it starts the fetch
     * for pendingTrackItem, so every showDialog(3) begins a new task.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleTextView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleTextView.setText(this.trackInfoTitle);
                    } else {
                        titleTextView.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }

                    if (artistTextView != null) {
                        artistTextView.setText(this.trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }

                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }

                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }

                    if (albumTextView != null) {
                        albumTextView.setText(this.trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }

                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }

                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }

                    if (yearTextView != null) {
                        yearTextView.setText(this.trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }

                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }

                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(this.trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }

                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }

                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }

                    if (descriptionTextView != null) {
                        descriptionTextView.setText(this.trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted rather than applied directly so that it runs
                            // after the newly set text has been laid out.
                            scrollView.post(new Audio103347$ScrollToDescriptionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }

                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }

                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = this.pendingTrackItem;
            if (item != null) {
                Audio103347$TrackInfoDisplayCallback trackInfoCallback;
                // Live streams use StreamInfoTask unless their URL matches lastBadStatusUrl, in
                // which case empty metadata is posted at once. Other items use MetadataLoadTask
                // for assets and StreamFetchTask for everything else.
                if (item.getType().isLiveStream()) {
                    String shoutcastUrl = item.getUri();
                    if (this.isNotLastBadStatusUrl(shoutcastUrl)) {
                        this.pendingTrackItem = item;
                        Audio103347$MetadataCallback metadataCallback = new Audio103347$MetadataCallback(this, item);
                        StreamInfoTask task = new StreamInfoTask(metadataCallback);
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        LoadedTrack metadata = LoadedTrack.empty();
                        this.postTrackInfo(item, metadata);
                    }
                } else {
                    this.pendingTrackItem = item;
                    trackInfoCallback = new Audio103347$TrackInfoDisplayCallback(this, item);
                    if (item.isAsset()) {
                        try {
                            final MetadataLoadTask task = new MetadataLoadTask(trackInfoCallback);
                            this.trackInfoTask = task;
                            String path = item.getUri();
                            // Asset paths are prefixed with the playlist folder when it is
                            // non-empty. For example, folder "audio" and URI "a.mp3" open
                            // "audio/a.mp3".
                            String folder = this.playlist.getFolder();
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }

                            AssetFileDescriptor assetFileDescriptor = this.getAssets().openFd(path);
                            task.execute(new AssetFileDescriptor[]{assetFileDescriptor});
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackItem = null;
                            if (this.mainHandler != null) {
                                this.mainHandler.post(new Audio103347$IoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        StreamFetchTask task = new StreamFetchTask(trackInfoCallback);
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else if (this.mainHandler != null) {
                // With no pending item, nothing is fetched and only the NoItem runnable is posted.
                this.mainHandler.post(new Audio103347$NoItemRunnable(this));
            }
        }
    }

    /**
     * Checks the shuffle and repeat submenu entries that match the stored preferences each time
     * the menu is shown; any unknown repeat mode checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
        if (modeItem != null) {
            SubMenu subMenu = modeItem.getSubMenu();
            if (subMenu != null) {
                PlaylistMode playlistMode = this.getPlaylistMode();
                int id = playlistMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem selectedModeItem = subMenu.findItem(id);
                if (selectedModeItem != null) {
                    selectedModeItem.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatSubMenu = repeatModeItem.getSubMenu();
            if (repeatSubMenu != null) {
                RepeatMode repeatMode = this.getRepeatMode();
                int repeatId;
                switch (repeatMode) {
                    case OFF:
                        repeatId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatId = R.id.repeat_mode_off;
                }

                MenuItem selectedRepeatItem = repeatSubMenu.findItem(repeatId);
                if (selectedRepeatItem != null) {
                    selectedRepeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, it resyncs with the manager after the screen comes back. An
     * EXPANDED status triggers another expansion and SAVED reloads with a one-day max age; any
     * other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio103347_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }

    }

    /**
     * The list state is held in a field instead of being applied here; onResume applies it once
     * and then clears it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        this.listState = savedState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            ListView list = this.getListView();
            list.onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Every key written here must match a key read in onCreate or onRestoreInstanceState. The
     * dialog scroll offset is captured only while the track-info dialog is visible, so a stale
     * value is otherwise saved unchanged.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView lv = this.getListView();
        this.listState = lv.onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }

        outState.putString("LastBad7Html", this.lastBadStatusUrl);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.showProgressOnReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service unless connected or already binding, then registers the audio-state,
     * ringtone and playlist-manager receivers. Each receiver field is null only when unregistered,
     * which prevents double registration. Finally the seek bar is refreshed, which disables it
     * until the service connects.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBar actionBar = this.getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, this.themeIndex);
        this.playbackMode = PodcastPreferences.getPlayerType(this);
        Intent intent;
        if (!this.isServiceConnected && !this.serviceBindRequested) {
            this.serviceBindRequested = true;
            intent = new Intent("com.bridalia.tilawahquran.di.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.bridalia.tilawahquran.di.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bridalia.tilawahquran.di.broadcast.STATE_CHANGED");
            filter.addAction("com.bridalia.tilawahquran.di.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.bridalia.tilawahquran.di.broadcast.POSITION_CHANGED");
            filter.addAction("com.bridalia.tilawahquran.di.broadcast.TRACK_CHANGED");
            filter.addAction("com.bridalia.tilawahquran.di.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio103347$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bridalia.tilawahquran.di.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.bridalia.tilawahquran.di.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Audio103347$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.bridalia.tilawahquran.di.Audio103347.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio103347$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        this.refreshSeekBar();
    }

    /**
     * Undoes onStart. An expandable playlist is saved first, unless the manager is already saving
     * or expanding. Then the metadata task is cancelled, the service is unbound only if connected,
     * and all three receivers are unregistered. The cached title view and seek bar are dropped so
     * the next start looks them up again, and any spinner is removed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio103347_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }

        if (this.isServiceConnected) {
            this.unbindService(this.audioConnection);
            this.isServiceConnected = false;
            this.serviceBindRequested = false;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.hideProgressAction();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
