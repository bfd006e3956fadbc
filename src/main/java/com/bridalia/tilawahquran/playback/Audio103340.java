/*
 * Shows a bundled audio playlist as a list screen and drives playback through a bound
 * AudioService: play, pause, stop, previous, next, shuffle and repeat, plus per-track actions such
 * as setting a ringtone, sharing, caching downloads and showing track info. When the playlist is
 * expandable, Audio103340_PlaylistManager loads, expands or saves it as a started service, and the
 * activity listens for that manager's broadcasts through a receiver registered in onStart.
 * Otherwise the playlist is built directly from resource arrays. The activity keeps its own
 * Playlist in mPlaylist and hands it to the service when playback starts, so the two copies can
 * differ; isPlayingPlaylist decides whether the controls talk to the service or only move the
 * local selection. Services are bound and receivers registered in onStart, and all of them are
 * released in onStop. Shuffle and repeat choices persist in shared preferences under PREFS_NAME,
 * while list scroll position goes to the activity's own preferences.
 */
package com.bridalia.tilawahquran.playback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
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
 * Extends SherlockListActivity, so the playlist is this activity's ListView and the action bar
 * comes from ActionBarSherlock. The activity is its own click listener for the transport buttons
 * and the two mode indicator boxes, and onClick tells them apart by view id.
 */
public class Audio103340 extends SherlockListActivity implements View.OnClickListener {
   final static int LAYOUT = R.layout.audio_list;
   final static int MUSIC_CONTROLS_LAYOUT = R.layout.music_controls;
   final static int LIST_ROW = R.layout.audio_list_row_audio103340;
   final static int MUSIC_CONTROLS_ID = R.id.music_controls;
   final static int PLAY_BUTTON_ID = R.id.play;
   final static int PAUSE_BUTTON_ID = R.id.pause;
   final static int STOP_BUTTON_ID = R.id.stop;
   final static int PREV_BUTTON_ID = R.id.prev;
   final static int NEXT_BUTTON_ID = R.id.next;
   final static int SHUFFLE_INDICATOR_BOX_ID = R.id.indicator_shuffle_box;
   final static int REPEAT_INDICATOR_BOX_ID = R.id.indicator_repeat_box;
   final static int SHUFFLE_INDICATOR_ID = R.id.indicator_shuffle;
   final static int REPEAT_INDICATOR_ID = R.id.indicator_repeat;
   final static int TRACK_TITLE_ID = R.id.track_title;
   final static int CURRENT_TIME_ID = R.id.time_current;
   final static int TOTAL_TIME_ID = R.id.time_total;
   final static int SEEKBAR_ID = R.id.seekbar;
   /**
    * Same resource id as TRACK_TITLE_ID, so setTrackTitle writes the status text into the title
    * view inside the inflated music controls, the same view whose text color onCreate sets.
    */
   final static int STATUS_TEXT_ID = R.id.track_title;
   final static int CONTENT_LAYOUT_ID = R.id.contentLayout;
   final static int SHARE_MENU_ITEM_ID = R.id.share;
   final static int OPTIONS_MENU_ID = R.menu.audio_list_options_menu;
   final static int REFRESH_MENU_ITEM_ID = R.id.refresh;
   final static int CURRENT_TRACK_MENU_ID = R.id.goto_current_track;
   final static int SHUFFLE_MENU_ID = R.id.shuffle_mode;
   final static int SHUFFLE_ON_MENU_ID = R.id.shuffle_mode_on;
   final static int SHUFFLE_OFF_MENU_ID = R.id.shuffle_mode_off;
   final static int REPEAT_MENU_ID = R.id.repeat_mode;
   final static int REPEAT_OFF_MENU_ID = R.id.repeat_mode_off;
   final static int REPEAT_SINGLE_MENU_ID = R.id.repeat_mode_single;
   final static int REPEAT_ALL_MENU_ID = R.id.repeat_mode_all;
   final static int BACKGROUND_IMAGE_ID = R.id.background_image;
   final static int BACKGROUND_FROSTING_ID = R.id.background_frosting;
   /**
    * Packed ARGB color given to setBackgroundColor on the frosting view; the 0x7F alpha byte makes
    * it roughly half opaque over the background image.
    */
   final static int SELECTED_BACKGROUND_FROSTING_COLOR = 0x7F333333;
   final static int ALARM_SOUND_FLAG = RingtoneManager.TYPE_ALARM;
   /**
    * Context menu group ids must stay distinct from each other and from the flag constants used in
    * the same switch, because onContextItemSelected dispatches on getGroupId alone while the item
    * id carries the list row.
    */
   final static int ALARM_SOUND_MENU_GROUP = 3;
   final static int ALARM_SOUND_RESID = R.string.audio_context_menu_alarm_sound;

   /**
    * LISTINDEX_KEY, LISTTOP_KEY, PLAYERSTATE_KEY and CURRENTTRACK_KEY live in getPreferences
    * storage written by saveListPosition; the other keys here name entries in the instance-state
    * Bundle written in onSaveInstanceState and read back in onCreate or onRestoreInstanceState.
    */
   private final static String LISTINDEX_KEY = "listIndex";
   private final static String LISTTOP_KEY = "listTop";
   private final static String PLAYERSTATE_KEY = "playerState";
   private final static String CURRENTTRACK_KEY = "currentTrack";
   private final static String STATUS_TEXT_KEY = "StatusText";
   private final static String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
   private final static String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
   private final static String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
   private final static String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
   private final static String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
   private final static String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
   private final static String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
   private final static String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
   private final static String LIST_STATE_KEY = "listState";
   private final static String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
   private final static String LAST_BAD_STATUS_URL_KEY = "LastBad7Html";
   private final static String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
   private final static String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
   private final static String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
   private final static String ASSET_FOLDER = "Audio103340";
   /**
    * Asset path used as the playlist's name when PlaylistExpander builds it; the saved copy is
    * written under PLAYLIST_FILENAME by the playlist manager, not back into the assets.
    */
   private final static String PLAYLIST_ASSET_NAME = ASSET_FOLDER + "/playlist_551160_495624_103340";
   private final static String PLAYLIST_FILENAME = "Audio103340_playlist.json";
   /**
    * Preference file holding shuffle and repeat modes by enum name; it is separate from
    * getPreferences, which holds only the list scroll position and player state.
    */
   private final static String PREFS_NAME = "com.bridalia.tilawahquran.di.AudioActivity";
   private final static String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
   private final static String REPEAT_MODE_KEY = "REPEAT_MODE";
   /**
    * Extra and action names sent to the playlist manager, the audio service and the cache service;
    * a receiving service only finds a value when its key matches the string used here exactly.
    */
   private final static String FILENAME_EXTRA = "com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME";
   private final static String TRACK_INDEX_EXTRA = "com.bridalia.tilawahquran.di.extra.TRACK_INDEX";
   private final static String PLAYER_TYPE_EXTRA = "com.bridalia.tilawahquran.di.extra.PLAYER_TYPE";
   private final static String FROM_URI_EXTRA = "com.bridalia.tilawahquran.di.extra.FROM_URI";
   private final static String AUTOPLAY_EXTRA = "com.bridalia.tilawahquran.di.extra.AUTOPLAY";
   private final static String CACHE_ACTION_DOWNLOAD = "com.bridalia.tilawahquran.di.AudioCache.action.DOWNLOAD";
   private final static String CACHE_ACTION_DELETE = "com.bridalia.tilawahquran.di.AudioCache.action.DELETE";
   private final static int RINGTONE_FLAG = RingtoneManager.TYPE_RINGTONE;
   private final static int RINGTONE_MENU_GROUP = 1;
   private final static int RINGTONE_RESID = R.string.audio_context_menu_ringtone;
   private final static int NOTIFICATION_SOUND_FLAG = RingtoneManager.TYPE_NOTIFICATION;
   private final static int NOTIFICATION_SOUND_MENU_GROUP = 2;
   private final static int NOTIFICATION_SOUND_RESID = R.string.audio_context_menu_notification_sound;
   /**
    * Groups 11 to 19 below are matched by onContextItemSelected alongside the sound, share and
    * info groups, so their values must not collide with any of them.
    */
   private final static int SHARE_MENU_GROUP = 4;
   private final static int TRACK_INFO_MENU_GROUP = 6;
   private final static int DOWNLOAD_MENU_ITEM_ID = 11;
   private final static int QUEUE_DOWNLOAD_MENU_ITEM_ID = 12;
   private final static int CANCEL_DOWNLOAD_MENU_ITEM_ID = 13;
   private final static int PLAY_TRACK_MENU_GROUP = 14;
   private final static int START_TRACK_MENU_GROUP = 15;
   private final static int PAUSE_TRACK_MENU_GROUP = 16;
   private final static int STOP_TRACK_MENU_GROUP = 17;
   private final static int REPLAY_TRACK_MENU_GROUP = 18;
   private final static int DELETE_DOWNLOAD_MENU_ITEM_ID = 19;
   private final static int ABOUT_DIALOG_ID = 0;
   final static int INFO_DIALOG_ID = 2;
   final static int TRACK_INFO_PROGRESS_DIALOG_ID = 3;
   /**
    * ONE_HOUR is 3,600,000 ms and ONE_DAY is 24 times that, 86,400,000 ms; ONE_DAY is passed to
    * loadPlaylist as the oldest saved playlist worth reusing.
    */
   private final static long ONE_HOUR = 60 * 60 * 1000;
   private final static long ONE_DAY = 24 * ONE_HOUR;

   private static boolean mFirstRun = true;
   /**
    * Static, so all instances share one resolver; onCreate asks it for the button grid resource
    * handed to ActionBarHelper.setupActionBar.
    */
   private static ButtonGridResolver buttonGridResolver =
         new ButtonGridResolver();
   private Audio103340$PlaylistManagerReceiver mPlaylistManagerReceiver;
   private BackgroundTask mBackgroundTask;
   private View mTrackInfoView;
   /**
    * Vertical scroll offset of the description ScrollView in the info dialog; onSaveInstanceState
    * captures it and onPrepareDialog re-applies it through a posted runnable.
    */
   int mTrackInfoScrollY;
   String mTrackInfoTitle;
   String mTrackInfoAlbum;
   String mTrackInfoArtist;
   String mTrackInfoYear;
   String mTrackInfoShoutcast;
   String mTrackInfoDescription;
   /**
    * Track whose info is being fetched. The context menu sets it before showing the progress
    * dialog, onSaveInstanceState keeps it across recreation, and applyTrackInfo or a failed asset
    * open clears it.
    */
   AudioItem mPendingItem;
   /**
    * Running info fetch task; onDestroy cancels it so no result is delivered to a destroyed
    * activity.
    */
   Cancellable mTrackInfoTask;
   /**
    * Declared volatile for cross-thread visibility; a live stream whose URI equals this value gets
    * an empty info result instead of a new network fetch.
    */
   volatile String mLastBadStatusUrl;
   /**
    * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper and
    * later uses it for the station name in shared text.
    */
   int mThemeId = -1;
   /**
    * True when the playlist manager builds the playlist rather than this activity; it enables the
    * refresh action, reloading in onRestart and saving in onStop.
    */
   private boolean mPlaylistExpandable;
   /**
    * One-shot request to start the first track; updateList acts on it only when the playlist and
    * the service are both present, then clears it.
    */
   boolean mNeedsRefresh;

   /**
    * Display rotation captured at the end of onCreate; stays -1 if no default display is
    * available.
    */
   private int mLastRotation = -1;
   private StreamType mPlayerType = StreamType.STREAM;
   /**
    * Set true in onRetainNonConfigurationInstance, which runs only for a configuration change, and
    * reset in onPause.
    */
   private boolean mConfigChanging;
   /**
    * List scroll state read in onRestoreInstanceState and applied in onResume, after the list has
    * been created, then cleared so it is applied once.
    */
   private Parcelable mListState;
   private MenuItem mRefreshMenuItem;
   /**
    * Records a spinner request made before the options menu existed; onCreateOptionsMenu honours
    * it once the refresh item is found, and it survives recreation through the Bundle.
    */
   private boolean mProgressPending;
   /**
    * Whether the refresh item stays in the options menu; true only for expandable playlists.
    */
   private boolean mNeedRefreshAction;
   boolean mShowingTrackInfo;
   /**
    * Added to a list row position to get the playlist index, and subtracted again when scrolling
    * the list to the current track.
    */
   private int mListOffset;
   Playlist mPlaylist;
   AudioCache mAudioCache;
   /**
    * Cached seek bar; updateSeekBar looks it up afresh each call and onStop drops it.
    */
   SeekBar mSeekBar;
   TextView mCurrentTimeView;
   private TextView mTotalTimeView;
   private TextView mTrackTitleView;
   private ImageView mBackgroundImage;
   private ImageButton mPlayButton;
   private ImageButton mPauseButton;
   /**
    * Last text passed to setTrackTitle; saved in the Bundle so the title can be shown again after
    * recreation before the service reports anything.
    */
   String mStatusText;

   /**
    * One reusable toast; showing a new message replaces the text of the existing toast instead of
    * queueing a second one.
    */
   private Toast mToast = null;

   /**
    * Connected audio service; onDestroy clears it, and the methods here test it for null before
    * each use.
    */
   AudioService mAudioService;
   private Audio103340$AudioServiceReceiver mReceiver;
   boolean mCacheServiceBound;
   /**
    * Connected cache service; when it is null, download and delete actions fall back to starting
    * AudioCacheService with an intent instead of calling it directly.
    */
   AudioCacheService mAudioCacheService;
   private Audio103340$SetRingtoneReceiver mSetRingtoneReceiver;
   /**
    * mServiceBound and mBindRequested together keep onStart and playTrack from binding twice;
    * onStop resets both after unbinding.
    */
   boolean mServiceBound = false;
   private boolean mBindRequested = false;
   /**
    * Feature switches read by the context menu and options menu; a menu entry is both added and
    * acted on only when its flag is true.
    */
   private boolean mShowRingtoneOption = true;
   private boolean mShowNotificationOption = true;
   private boolean mShowAlarmOption = true;
   private boolean mShowShareTrack = true;
   private boolean mShowShareStation = true;

   boolean mAutoPlay = false;

   /**
    * Created on the thread that constructs the activity, the UI thread, so runnables posted from
    * the info callbacks run there.
    */
   private final Handler mHandler = new Handler();

   private ServiceConnection mServiceConnection = new Audio103340$AudioConnection(this);

   private ServiceConnection mCacheServiceConnection =
         new Audio103340$CacheConnection(this);

	/** Drives the periodic ticker on the current time view. */
   ProgressController mProgressController =
         new ProgressController(new Audio103340$TickerCallback(this));

   /**
    * Posted one second ahead by updateSeekBar while the service is playing, to refresh the
    * position.
    */
   Runnable progressRunnable = new Audio103340$ProgressRunnable(this);

	/** Formats a time in milliseconds for display. */
   static String formatTime(int millis) {
      // Delegates to TimeFormatter so the seek bar and the ticker share one time format.
      return TimeFormatter.format(millis);
   }

	/** Get a track title formatted string for UI display. */
   private String buildTrackTitle(AudioItem info) {
      // Example: title "Track One", artist "A", no album, year "1999" gives "Track One (A, 1999)";
      // with an empty title the URI is used instead, and a null item leaves the title empty.
      String title = "";

      if (info != null) {
         title = info.getTitle();

         if ((title != null) && (title.length() > 0)) {
				// Add the artist, album, and year in parentheses if they exist.
            String artist = info.getArtist();
            String album = info.getAlbum();
            String year = info.getYear();

            boolean hasArtist = (artist != null) && (artist.length() > 0);
            boolean hasAlbum = (album != null) && (album.length() > 0);
            boolean hasYear = (year != null) && (year.length() > 0);
            String addOn = "";

            // Artist, album and year are joined by commas in that order, skipping empty ones, and
            // the parentheses appear only when at least one of them is present.
            if (hasArtist || hasAlbum || hasYear) {
               addOn += " (";

               if (hasArtist) {
                  addOn += artist;

                  if (hasAlbum) {
                     addOn += ", " + album;
                  }

                  if (hasYear) {
                     addOn += ", " + year;
                  }
               }
               else if (hasAlbum) {
                  addOn += album;

                  if (hasYear) {
                     addOn += ", " + year;
                  }
               }
               else if (hasYear) {
                  addOn += year;
               }

               addOn += ")";
               title += addOn;
            }

            // Items that show their URI get it appended after a space, so a titled stream reads as
            // title, details, then address.
            if (info.showsUri()) {
               if (title.length() > 0) {
                  title += " ";
               }

               title += info.getUri();
            }
         }
         else {
            // With no title, the URI alone becomes the title; a null or empty URI leaves it empty.
            String url = info.getUri();

            if ((url == null) || (url.length() <= 0)) {
               title = "";
            }
            else {
               title = info.getUri();
            }
         }
      }

      // Every path ends by wrapping the composed title in the listening_to format string,
      // including the empty-title case.
      return getString(R.string.listening_to, title);
   }

	/** Sets a track from the list as the ringtone, notification or alarm sound. */
   private void setAsSound(int position, int ringtoneType) {
		// See if the sdcard is mounted.
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         AudioItem item;

         if (mPlaylist != null) {
            // An index outside the playlist is treated like a missing item, so the user gets the
            // could-not-get-item toast rather than an exception.
            if (mPlaylist.isValidIndex(position)) {
               item = mPlaylist.getItem(position);
            }
            else {
               item = null;
            }

            if (null != item) {
               // Live streams have no file to copy into a sound slot, so they are refused with a
               // toast naming the type.
               if (item.getType().isLiveStream()) {
						// The media is a live stream, can't set that as a sound.
                  Toast
                  .makeText(
                        this,
                        getString(
                              R.string.unable_to_set_live_stream,
                              ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG)
                              .show();
               }
               else if (hasTelephony() || (ringtoneType != RINGTONE_FLAG)) {
						// A ringtone is only set on devices with telephony support.
                  Intent intent =
                        new Intent(this,
                              SetRingtoneService.class);
                  // The item, the playlist folder and the sound type travel as extras;
                  // mSetRingtoneReceiver is registered in onStart for this service's RINGTONE_SET
                  // and ERROR actions.
                  intent.putExtra("com.bridalia.tilawahquran.di.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.bridalia.tilawahquran.di.SetRingtoneService.AUDIO_FOLDER",
                        mPlaylist.getFolder());
                  intent.putExtra("com.bridalia.tilawahquran.di.SetRingtoneService.RINGTONE_TYPE",
                        ringtoneType);
                  startService(intent);
               }
               else {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG).show();
               }
            }
            else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item,
                     Toast.LENGTH_LONG).show();
            }
         }
         else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
            .show();
         }
      }
      else {
			// SD card not present or not writable.
         Toast.makeText(
               this,
               getString(R.string.unable_to_set_no_external_storage,
                     ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
      }
   }

	/** Load an existing playlist from saved file on background thread. */
   private void loadPlaylist(long maxAge) {
      // Starts the playlist manager with a LOAD action. The activity listens for the manager's
      // PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts through mPlaylistManagerReceiver.
      Intent intent = new Intent(
            "com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.action.LOAD", null, this,
            Audio103340_PlaylistManager.class);
      intent.putExtra(FILENAME_EXTRA, PLAYLIST_FILENAME);
      // Callers pass ONE_DAY to accept a recent saved copy, or 0 when track info is shown or
      // pending in onCreate.
      intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(intent);
   }

	/** Updates the displayed list of audio files. */
   void updateList(ListView listView) {
      if (listView != null) {
         // The adapter is created once; later calls swap in mPlaylist so the list view keeps its
         // adapter and its scroll state.
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, mPlaylist, LIST_ROW));
         }
         else {
				// Replace the adapter's playlist with the
				// one this activity is holding.
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

            if (adapter != null) {
               adapter.setPlaylist(mPlaylist);
            }
         }

         // Restores the row and pixel offset written by saveListPosition; with nothing saved both
         // default to 0, the top of the list.
         SharedPreferences settings = getPreferences(MODE_PRIVATE);

         if (null != settings) {
				// Scroll the list to the previously saved position.
            int index = settings.getInt(LISTINDEX_KEY, 0);
            int top = settings.getInt(LISTTOP_KEY, 0);

            getListView().setSelectionFromTop(index, top);
         }

         // Runs only after a refresh was requested. It plays track 0 when the service is idle, or
         // when it is paused on a different playlist; paused on this same playlist, nothing starts
         // and the paused track is kept.
         if (mNeedsRefresh && (null != mPlaylist) && (null != mAudioService)) {
            boolean samePlaylist = mPlaylist.isSameAs(mAudioService.getPlaylist());

            if (mAudioService.isIdle() || (mAudioService.isPaused() && !samePlaylist)) {
					// Play the first track if audio is in progress, or paused
					// on another playlist.
               playTrack(0);
            }

            // Cleared whether or not a track was started, so a later list update never auto-plays
            // again.
            mNeedsRefresh = false;
         }
      }
   }

	/** Fills in the track info fields from an item and its stream info. */
   void setTrackInfo(AudioItem item, LoadedTrack info) {
      // LoadedTrack.empty() is compared by reference, so only that shared instance, or null,
      // selects the fallback branch with just the item title.
      if ((info != null) && (info != LoadedTrack.empty())) {
         String newline = System.getProperty("line.separator");

         // A non-empty song title from the stream is placed under the item title after a blank
         // line.
         if (info.getSongTitle().length() > 0) {
            mTrackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
         }
         else {
            mTrackInfoTitle = item.getTitle();
         }

         // Builds five lines: online or offline from the status (any non-zero value counts as
         // online), current and unique listeners, peak listeners, maximum listeners, and bitrate.
         mTrackInfoShoutcast = new StringBuilder()
               .append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
                     : getString(R.string.metadata_status_offline)).append(newline)
               .append(getString(R.string.metadata_current_listeners,
                     Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
               .append(newline)
               .append(getString(R.string.metadata_peak_listeners,
                     Integer.valueOf(info.getPeakListeners()))).append(newline)
               .append(getString(R.string.metadata_max_listeners,
                     Integer.valueOf(info.getMaxListeners()))).append(newline)
               .append(getString(R.string.metadata_bitrate,
                     Integer.valueOf(info.getBitrate()))).toString();
      }
      else {
         mTrackInfoTitle = item.getTitle();
         mTrackInfoShoutcast = "";
      }

      // Artist, album and year are blanked on every call, so onPrepareDialog hides those rows
      // after info set here.
      mTrackInfoArtist = "";
      mTrackInfoAlbum = "";
      mTrackInfoYear = "";
      mTrackInfoDescription = item.getDescription();
   }

	/** Clears the pending request and shows the track info on the UI thread. */
   void applyTrackInfo(AudioItem item, LoadedTrack info) {
      // Pending state is cleared before the post, so a later onSaveInstanceState does not save the
      // item as still pending.
      mTrackInfoTask = null;
      mPendingItem = null;

      if (mHandler != null) {
         // The fields are filled and the dialog shown inside the posted runnable, so this method
         // may be called off the UI thread.
         mHandler.post(new Audio103340$TrackInfoPoster(this, item, info));
      }
   }

	/** Sets or clears the button images based on playback state. */
   void updatePlayPauseButtons(boolean isPlaying) {
      // Playing only counts when the service holds this activity's playlist; otherwise the play
      // button shows even if another playlist is playing. When both buttons are found, exactly one
      // is visible.
      isPlaying = isPlaying && isPlayingPlaylist();

      if (null == mPlayButton) {
         mPlayButton = (ImageButton) findViewById(PLAY_BUTTON_ID);
      }

      if (null != mPlayButton) {
         if (isPlaying) {
            mPlayButton.setVisibility(ImageView.GONE);
         }
         else {
            mPlayButton.setVisibility(ImageView.VISIBLE);
         }
      }

      if (null == mPauseButton) {
         mPauseButton = (ImageButton) findViewById(PAUSE_BUTTON_ID);
      }

      if (null != mPauseButton) {
         if (isPlaying) {
            mPauseButton.setVisibility(ImageView.VISIBLE);
         }
         else {
            mPauseButton.setVisibility(ImageView.GONE);
         }
      }
   }

	/** Updates the shuffle/sequential mode indicator. */
   private void updateShuffleIndicator(PlaylistMode mode) {
      ImageView shuffleIndicator =
            (ImageView) findViewById(SHUFFLE_INDICATOR_ID);

      if (null != shuffleIndicator) {
         // Any mode other than SHUFFLE and SEQUENTIAL falls back to the shuffle-off image.
         switch (mode) {
            case SHUFFLE:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_shuffle_on));
               break;
            case SEQUENTIAL:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_shuffle_off));
               break;
            default:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_shuffle_off));
               break;
         }
      }
   }

	/** Changes the playlist mode, updates the indicator, and saves the changes. */
   private void setPlaylistMode(PlaylistMode mode, String msg) {
		// Set our working playlist copy.
      if (null != mPlaylist) {
         // Switching to shuffle reshuffles the local copy immediately, so the list order changes
         // before any playback.
         mPlaylist.setPlaylistMode(mode);

         if (mode == PlaylistMode.SHUFFLE) {
            mPlaylist.shuffle();
         }
      }

		// Set the audio service's playlist copy.
      Playlist playlist = null;

      // The service holds its own Playlist object, so its mode is set separately from ours.
      if (mAudioService != null) {
			// The Playlists in our activity and the audio service may be different objects.
         playlist = mAudioService.getPlaylist();
      }

      if (null != playlist) {
         playlist.setPlaylistMode(mode);

         if (mode == PlaylistMode.SHUFFLE) {
            // With no local playlist the service copy is always shuffled; otherwise it is shuffled
            // only when its order differs from ours, so a service already holding our shuffled
            // list keeps the same order as the screen.
            boolean shuffleNeeded = (mPlaylist == null);

				// Shuffle the service's copy unless it already contains ours.
            if (!shuffleNeeded) {
               shuffleNeeded = !playlist.playsInSameOrderAs(mPlaylist);
            }

            if (shuffleNeeded) {
               playlist.shuffle();
            }
         }
      }

      updateShuffleIndicator(mode);

		// Save shuffle choice in our private SharedPreferences.
      SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();

         if (null != editor) {
            editor.putString(PLAYLIST_MODE_KEY, mode.name());
            editor.commit();
         }
      }

      // Menu-driven changes pass null and show no toast; the indicator box passes a message.
      if ((msg != null) && (msg.length() > 0)) {
         showToast(msg);
      }
   }

	/** Updates the repeat/do not repeat mode indicator. */
   private void updateRepeatIndicator(RepeatMode mode) {
      ImageView repeatIndicator =
            (ImageView) findViewById(REPEAT_INDICATOR_ID);

      if (null != repeatIndicator) {
         // Each of the three repeat modes has its own image; anything else shows the off image.
         switch (mode) {
            case OFF:
               repeatIndicator.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_repeat_off));
               break;
            case ONE_TRACK:
               repeatIndicator.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_repeat_one));
               break;
            case ALL_TRACKS:
               repeatIndicator.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_repeat_all));
               break;
            default:
               repeatIndicator.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_repeat_off));
               break;
         }
      }
   }

	/** Changes the repeat mode, updates the indicator, and saves the changes. */
   private void setRepeatMode(RepeatMode mode, String msg) {
		// Set the audio service's setting.
      if (mAudioService != null) {
         // Service and playlist are set separately because they may hold different Playlist
         // objects, and either may be missing.
         mAudioService.setRepeatMode(mode);
      }

		// Set our playlist's setting.
      if (null != mPlaylist) {
         mPlaylist.setRepeatMode(mode);
      }

      updateRepeatIndicator(mode);

		// Save the choice in our private SharedPreferences.
      SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();

         if (editor != null) {
            editor.putString(REPEAT_MODE_KEY, mode.name());
            editor.commit();
         }
      }

      if ((msg != null) && (msg.length() > 0)) {
         showToast(msg);
      }
   }

	/** Whether the given URL has a cached file on the device. */
   boolean isCached(String url) {
      // True only when the cache service is connected and a file exists at the path it maps the
      // URL to; a null or empty URL returns false without asking the service.
      return (mAudioCacheService != null) && (url != null) && (url.length() > 0)
            && new File(mAudioCacheService.getPath(url)).exists();
   }

   private boolean isNotLastBadStatusUrl(String url) {
      // A null URL returns false, so a live stream with no URI is never fetched and gets the empty
      // result.
      return (url != null) && !url.equals(mLastBadStatusUrl);
   }

	/** Plays the track at the given position. */
   void playTrack(int index) {
      if (mPlaylist != null) {
         // The playlist's current index is set before the service is involved, so the list
         // highlight moves even when no service is connected.
         mPlaylist.setCurrentIndex(index);
      }

      // Precondition: the list adapter is already set, since its getItem is called without a null
      // check; updateList installs it.
      AudioItem info = (AudioItem) getListAdapter().getItem(index);

      if (info != null) {
			// Play the selected track using the service.
         if (mAudioService != null) {
            // The service receives this activity's playlist and reloads it before the play intent,
            // so the index in TRACK_INDEX_EXTRA refers to this list; clearing resume-pending keeps
            // an earlier resume from overriding the choice.
            mAudioService.setPlaylist(mPlaylist);
            mAudioService.reloadPlaylist();
            mAudioService.setResumePending(false);

            Intent intent =
                  new Intent(mAudioService.getPlayAction(), null, this,
                        mAudioService.getClass());

            intent.putExtra(TRACK_INDEX_EXTRA, index);
            startService(intent);
            // Dropping the cached title view makes updateSeekBar look it up again and set the
            // service's now-playing text.
            mTrackTitleView = null;

            // When not yet bound, the same play intent is used to bind; once bound, only the seek
            // bar is refreshed here.
            if (!mServiceBound) {
					// We're not bound yet so bind and listen to updates.
               mBindRequested = true;
               bindService(intent, mServiceConnection,
                     Context.BIND_AUTO_CREATE);
            }
            else {
					// The service is already bound. Update our internal state.
               updateSeekBar();
            }
         }
      }
   }

	/** Hands the given playlist to the audio service, keeping its current track. */
   void syncServicePlaylist(Playlist playlist) {
      if ((mAudioService != null) && (playlist != null)) {
         Playlist current = mAudioService.getPlaylist();

         // When the service has no playlist yet, the new one is handed over untouched; otherwise
         // its current index and player state are aligned with the service first.
         if (current != null) {
            Playlist.validate();

            if (!current.isEqualTo(mPlaylist)) {
               // A different playlist in the service, not this activity's, is left alone and
               // nothing is handed over.
               if (!current.isSameAs(playlist)) {
                  return;
               }

               // The service's index is kept when its item matches what is playing; otherwise the
               // playing item is found in the new playlist, first by item and then by URI.
               // Example: index -1 and the playing item at position 5 in the new list gives 5.
               int index = current.getCurrentIndex();

               if ((index == -1)
                     || !AudioItem.isSame(current.getItem(index), mAudioService.getCurrentItem())) {
                  AudioItem nowPlaying = mAudioService.getCurrentItem();

                  if (nowPlaying != null) {
                     index = playlist.indexOf(nowPlaying);

                     if (index == -1) {
                        index = playlist.indexOfUri(nowPlaying.getUri());
                     }
                  }
                  else {
                     index = -1;
                  }
               }

               // An index that was not found (-1) leaves the new playlist's current index
               // unchanged.
               if (playlist.isValidIndex(index)) {
                  playlist.setCurrentIndex(index);
               }
            }

            // The player state is copied so the list shows playing or paused for the right row
            // before the service reloads.
            playlist.setPlayerState(mAudioService.getState());
         }

         mAudioService.setPlaylist(playlist);
         mAudioService.reloadPlaylist();
      }
   }

	/** Set the total time for the currently playing audio item. */
   private void setTotalTime(String text) {
      if (null == mTotalTimeView) {
         mTotalTimeView = (TextView) findViewById(TOTAL_TIME_ID);
      }

      if (null != mTotalTimeView) {
         mTotalTimeView.setText(text);
      }
   }

   private String ringtoneTypeLabel(int type) {
      String typeLabel = null;

      // Any type other than the three sound flags throws; setAsSound, the only caller, passes only
      // those three.
      switch (type) {
         case RINGTONE_FLAG:
            typeLabel = getString(R.string.ringtone);
            break;
         case NOTIFICATION_SOUND_FLAG:
            typeLabel = getString(R.string.notification_sound);
            break;
         case ALARM_SOUND_FLAG:
            typeLabel = getString(R.string.alarm_sound);
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + type);
      }

      return typeLabel;
   }

	/** Set the current time for the currently playing audio item. */
   final void setCurrentTime(String text) {
      if (null == mCurrentTimeView) {
         mCurrentTimeView = (TextView) findViewById(CURRENT_TIME_ID);
      }

      if (null != mCurrentTimeView) {
         mCurrentTimeView.setText(text);
      }
   }

	/** Starts unrolling the individual track files. */
   final void expandPlaylist() {
      // The EXPAND intent targets the application context, since the manager's work may outlast
      // this activity.
      Intent intent = new Intent("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Audio103340_PlaylistManager.class);

      // Builds a playlist shell with the name and current modes but no tracks; the manager fills
      // it from the resource arrays below.
      Playlist playlist =
            new PlaylistExpander(this)
      .setName(PLAYLIST_ASSET_NAME)
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode()).setClassName(getClass().getName())
            .build();

      if (playlist != null) {
			// Keep the current playlist while expanding.
         Audio103340_PlaylistManager.setCurrentPlaylist(playlist);

			// Create intent to expand the list.
         intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILES_RES_ID",
               R.array.Audio103340_track_files);
         intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.TITLES_RES_ID",
               R.array.Audio103340_track_titles);
         intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
               R.array.Audio103340_track_descriptions);
         intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.TRACK_TYPES_RES_ID",
               R.array.Audio103340_track_types);
         intent.putExtra(FILENAME_EXTRA, PLAYLIST_FILENAME);
         // The manager is told to save the result to PLAYLIST_FILENAME, so a later loadPlaylist
         // can reuse it.
         intent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         // The spinner stays until hideRefreshProgress runs; onStop calls it, among others.
         showRefreshProgress();
      }
      else {
			// Inform the user we couldn't expand the playlist.
         Toast.makeText(this, R.string.unable_to_expand_playlist,
               Toast.LENGTH_LONG).show();
			// Use whatever playlist we already have.
         updateList(getListView());
      }
   }

	/** Set the status text. */
   final void setTrackTitle(String text) {
      // Recorded even when no view is found, so the text survives into the saved Bundle.
      mStatusText = text;

      if (null == mTrackTitleView) {
         mTrackTitleView = (TextView) findViewById(STATUS_TEXT_ID);
      }

      if (null != mTrackTitleView) {
         mTrackTitleView.setText(text);
      }
   }

   final RepeatMode getRepeatMode() {
      RepeatMode mode = null;
      // The stored preference wins and defaults to OFF when unset; the playlist and service
      // fallbacks apply only when getSharedPreferences returns null.
      SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

      if (null != settings) {
         mode =
               RepeatMode.valueOf(settings.getString(REPEAT_MODE_KEY,
                     RepeatMode.OFF.name()));
      }

      if (mode == null) {
         if (null != mPlaylist) {
            mode = mPlaylist.getRepeatMode();
         }
         else if (null != mAudioService) {
            mode = mAudioService.getRepeatMode();
         }
         else {
            mode = RepeatMode.OFF;
         }
      }

      return mode;
   }

   final PlaylistMode getPlaylistMode() {
      PlaylistMode mode = null;
      // Same order as getRepeatMode: the stored preference, defaulting to SEQUENTIAL, then the
      // playlist, then the service.
      SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

      if (null != settings) {
			// Return the activity's private preference if set.
         mode =
               PlaylistMode.valueOf(settings.getString(PLAYLIST_MODE_KEY,
                     PlaylistMode.SEQUENTIAL.name()));
      }

      if (mode == null) {
			// Return our playlist's setting if set,
			// else return the service's setting, else return the default.
         if (null != mPlaylist) {
            mode = mPlaylist.getPlaylistMode();
         }
         else if (null != mAudioService) {
            mode = mAudioService.getPlaylistMode();
         }
         else {
            mode = PlaylistMode.SEQUENTIAL;
         }
      }

      return mode;
   }

   private void saveListPosition() {
      // Records the first visible row and its pixel offset. Example: row 12 scrolled 30 px past
      // the top gives index 12 and top -30, which setSelectionFromTop restores exactly.
      int index = getListView().getFirstVisiblePosition();
      View v = getListView().getChildAt(0);
      int top = (v == null) ? 0 : v.getTop();

      SharedPreferences settings = getPreferences(MODE_PRIVATE);

      if (null != settings) {
         SharedPreferences.Editor editor = settings.edit();

         if (editor != null) {
            editor.putInt(LISTINDEX_KEY, index);
            editor.putInt(LISTTOP_KEY, top);

            // Player state and current index are saved by name only when a playlist exists.
            if (mPlaylist != null) {
               editor.putString(PLAYERSTATE_KEY, mPlaylist.getPlayerState()
                     .name());
               editor.putInt(CURRENTTRACK_KEY, mPlaylist.getCurrentIndex());
            }

            editor.commit();
         }
      }
   }

   final boolean isPlayingPlaylist() {
      // True when the service holds a playlist that isSameAs ours, whether or not it is playing;
      // the controls use it to choose between the service and the local playlist.
      return (mAudioService != null) && (mPlaylist != null)
            && mPlaylist.isSameAs(mAudioService.getPlaylist());
   }

	/** Stops the current time ticker and makes the time visible. */
   void stopProgressTicker() {
      // Does nothing until the current time view has been looked up by setCurrentTime or
      // updateSeekBar.
      if ((mProgressController != null) && (mCurrentTimeView != null)) {
         mProgressController.stop();
         mCurrentTimeView.setVisibility(View.VISIBLE);
      }
   }

	/** True unless the device reports a phone type of none. */
   private boolean hasTelephony() {
      boolean hasTelephony = false;
      // A missing TelephonyManager counts as telephony present, so only an explicit
      // PHONE_TYPE_NONE hides and blocks the ringtone option.
      TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

      if (tm == null) {
         hasTelephony = true;
      }
      else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
         hasTelephony = true;
      }

      return hasTelephony;
   }

   private Intent createShareIntent() {
		// Share the service's current track if it has one, else this
		// playlist's current track, else the "listening to" station text.
      String extraText = "";

      // The now-playing text is used only when it is non-empty and differs from the no_track
      // placeholder.
      if ((mAudioService != null) && mAudioService.hasTrack()) {
         String trackName = mAudioService.getNowPlayingText();

         if ((trackName != null) && (trackName.length() > 0)
               && !trackName.equals(getString(R.string.no_track))) {
            extraText = getString(R.string.listening_to, trackName);
         }

         AudioItem currentItem = mAudioService.getCurrentItem();

         if ((currentItem != null) && currentItem.showsUri()) {
            if (extraText.length() > 0) {
               extraText += " ";
            }

            extraText += currentItem.getUri();
         }
      }
      else if ((mPlaylist != null) && (mPlaylist.getCurrentIndex() != -1)) {
         AudioItem item = mPlaylist.getCurrentItem();

         extraText = buildTrackTitle(item);
      }

      // Falls back to the station name so the shared text is never empty.
      if (extraText.length() == 0) {
         extraText =
               getString(R.string.listening_to,
                     ActionBarHelper.getStationName(this, mThemeId));
      }

      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);

      return sendIntent;
   }

	/** Shows an indeterminate progress spinner in the refresh action. */
   private void showRefreshProgress() {
      if (null != mRefreshMenuItem) {
         // The refresh item's action view is replaced by the indeterminate spinner layout;
         // hideRefreshProgress restores it by setting null.
         mRefreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         mProgressPending = false;
      }
      else {
			// The menu isn't created yet; show the progress
			// once onCreateOptionsMenu() has the refresh item.
         mProgressPending = true;
      }
   }

	/** Resets the seek bar and the current time to zero. */
   void resetSeekBar() {
      if (mSeekBar == null) {
         mSeekBar = (SeekBar) findViewById(SEEKBAR_ID);
      }

      if (mSeekBar != null) {
         mSeekBar.setProgress(0);
      }

      // The text is reset even when no seek bar is found.
      setCurrentTime("0:00");
   }

	/** Removes the progress spinner from the refresh action. */
   final void hideRefreshProgress() {
      if (null != mRefreshMenuItem) {
         mRefreshMenuItem.setActionView(null);
      }

      mProgressPending = false;
   }

	/** The playback position has changed; update the UI. */
   final void updateSeekBar() {
      // Always looked up afresh, since onStop drops the cached reference and the view may have
      // been recreated.
      mSeekBar = (SeekBar) findViewById(SEEKBAR_ID);

      if (null != mSeekBar) {
         // The bar is enabled only while the service holds this playlist; otherwise it is disabled
         // and shows no position.
         if ((mAudioService != null) && isPlayingPlaylist()) {
            mSeekBar.setEnabled(true);

            if (mAudioService.hasTrack()) {
               // The maximum is the duration in milliseconds, so progress and position share
               // units.
               mSeekBar.setMax(mAudioService.getDuration());

               if (mTrackTitleView == null) {
                  setTrackTitle(mAudioService.getNowPlayingText());
               }

               int position = mAudioService.getPosition();

               // A position of -1 means unknown and shows 0; a duration of -1 shows "0:00" as the
               // total.
               if (position != -1) {
                  mSeekBar.setProgress(position);
                  setCurrentTime(TimeFormatter.format(position));
               }
               else {
                  mSeekBar.setProgress(0);
                  setCurrentTime("0:00");
               }

               int duration = mAudioService.getDuration();

               if (duration != -1) {
                  setTotalTime(TimeFormatter.format(duration));
               }
               else {
                  setTotalTime("0:00");
               }

               // A refresh is scheduled one second ahead only while playing, so a paused track
               // stops updating.
               if (mAudioService.isPlaying()) {
                  mSeekBar.postDelayed(progressRunnable, 1000);
               }
            }
            else {
               mSeekBar.setProgress(0);
            }

            // A fresh listener is attached on every call, replacing the previous one.
            mSeekBar.setOnSeekBarChangeListener(new Audio103340$SeekListener(this));
            updatePlayPauseButtons(mAudioService.isPlaying());
         }
         else {
            mSeekBar.setEnabled(false);
         }
      }
   }

	/** Saves the playlist to the app's private storage. */
   final void savePlaylist() {
		// Create intent to save the list.
      Intent intent = new Intent("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.action.SAVE", null,
            this, Audio103340_PlaylistManager.class);

      intent.putExtra(FILENAME_EXTRA, PLAYLIST_FILENAME);
      // The playlist reaches the manager through a static before the SAVE intent, which carries
      // only the file name.
      Audio103340_PlaylistManager.setCurrentPlaylist(mPlaylist);
      startService(intent);
   }

	/** Starts the current time ticker. */
   void startProgressTicker() {
      if (mProgressController != null) {
         mProgressController.start();
      }
   }

	/** Updates both mode indicators from the saved settings. */
   void updateIndicators() {
      updateShuffleIndicator(getPlaylistMode());
      updateRepeatIndicator(getRepeatMode());
   }

   private void showToast(final String message) {
      if ((null != message) && (message.length() > 0)) {
         if (mToast == null) {
            // Created once with empty text and reused, so each message replaces the one on screen.
            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if (null != mToast) {
            mToast.setText(message);
            mToast.show();
         }
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      // The helper runs before super, since super.onBackPressed may finish the activity.
      ActivityLifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onClick(View view) {
      if (view != null) {
         int id = view.getId();

         if (id == PLAY_BUTTON_ID) {
				// Ask the service to start playing the audio file.
            if (mAudioService != null) {
               // Play pushes this activity's playlist to the service and starts from its current
               // index, or 0 with no playlist, with player type 0.
               mAudioService.setPlaylist(mPlaylist);
               mAudioService.reloadPlaylist();

               Intent intent =
                     new Intent(mAudioService.getPlayAction(), null, this,
                           mAudioService.getClass());

               intent.putExtra(TRACK_INDEX_EXTRA,
                     mPlaylist != null ? mPlaylist.getCurrentIndex() : 0);
               intent.putExtra(PLAYER_TYPE_EXTRA, 0);
               startService(intent);
            }
         }
         else if (id == PAUSE_BUTTON_ID) {
            if (mAudioService != null) {
               startService(new Intent(mAudioService.getPauseAction(), null,
                     this, mAudioService.getClass()));
            }
         }
         else if (id == PREV_BUTTON_ID) {
            // When the service plays our playlist, previous goes to it; otherwise only the local
            // selection moves and the list is redrawn, without starting playback.
            if (isPlayingPlaylist()) {
					// Ask the service to return to the previous track.
               startService(new Intent(mAudioService.getPreviousAction(), null,
                     this, mAudioService.getClass()));
            }
            else if (null != mPlaylist) {
					// Return to the previous track in this activity's playlist.
               mPlaylist.previous();
               BaseAdapter listAdapter = (BaseAdapter) getListAdapter();

               if (listAdapter != null) {
                  listAdapter.notifyDataSetChanged();
               }
            }
            else {
               Toast.makeText(this, R.string.error_no_playlist,
                     Toast.LENGTH_LONG).show();
            }
         }
         else if (id == NEXT_BUTTON_ID) {
            // Same split as previous: the service advances its own list, or the local playlist
            // advances manually and the list redraws.
            if (isPlayingPlaylist()) {
					// Ask the service to advance to the next track.
               startService(new Intent(mAudioService.getNextAction(), null,
                     this, mAudioService.getClass()));
            }
            else if (null != mPlaylist) {
					// Advance to the next track in this activity's playlist.
               mPlaylist.advance(AdvanceMode.MANUAL);
               BaseAdapter listAdapter = (BaseAdapter) getListAdapter();

               if (listAdapter != null) {
                  listAdapter.notifyDataSetChanged();
               }
            }
            else {
               Toast.makeText(this, R.string.error_no_playlist,
                     Toast.LENGTH_LONG).show();
            }
         }
         else if (id == SHUFFLE_INDICATOR_BOX_ID) {
            // Any mode other than SEQUENTIAL counts as shuffled, so the box switches back to
            // sequential.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               setPlaylistMode(PlaylistMode.SHUFFLE,
                     getString(R.string.audio_shuffle_is_on));
            }
            else {
               setPlaylistMode(PlaylistMode.SEQUENTIAL,
                     getString(R.string.audio_shuffle_is_off));
            }
         }
         else if (id == REPEAT_INDICATOR_BOX_ID) {
				// Cycle to the next setting:
				// OFF -> ONE_TRACK -> ALL_TRACKS -> OFF -> etc.
            RepeatMode mode = getRepeatMode();

            switch (mode) {
               case ALL_TRACKS:
                  setRepeatMode(RepeatMode.OFF,
                        getString(R.string.repeat_is_off));
                  break;
               case OFF:
                  setRepeatMode(RepeatMode.ONE_TRACK,
                        getString(R.string.repeating_current_song));
                  break;
               case ONE_TRACK:
                  setRepeatMode(RepeatMode.ALL_TRACKS,
                        getString(R.string.repeating_all_songs));
                  break;
               default:
                  break;
            }
         }
         else if (id == STOP_BUTTON_ID) {
            if (mAudioService != null) {
               startService(new Intent(mAudioService.getStopAction(), null,
                     this, mAudioService.getClass()));
            }
         }
      }
   }

   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean consumed;
      // The item id holds the list row set by onCreateContextMenu; an id of -1 is not one of ours
      // and goes to super.
      int itemId = item.getItemId();

      if (itemId != -1) {
			// Translate the list row into the playlist position.
         int position = mListOffset + itemId;

         switch (item.getGroupId()) {
            case RINGTONE_MENU_GROUP:
               // The feature flags are checked again here, so an item is ignored when its flag is
               // off.
               if (mShowRingtoneOption) {
                  setAsSound(position, RINGTONE_FLAG);
               }
               break;

            case NOTIFICATION_SOUND_MENU_GROUP:
               if (mShowNotificationOption) {
                  setAsSound(position, NOTIFICATION_SOUND_FLAG);
               }
               break;

            case ALARM_SOUND_MENU_GROUP:
               if (mShowAlarmOption) {
                  setAsSound(position, ALARM_SOUND_FLAG);
               }
               break;

            case SHARE_MENU_GROUP:
            {
               if (mShowShareTrack) {
						// Create an intent to share the selected track.
                  Intent sendIntent = null;

                  if (null != mPlaylist) {
                     AudioItem track = mPlaylist.getItem(position);

                     if (track != null) {
                        String extraText = buildTrackTitle(track);

                        // An empty title still yields a share text built from the station name.
                        if (extraText.length() == 0) {
                           extraText =
                                 getString(R.string.listening_to,
                                       ActionBarHelper.getStationName(this, this.mThemeId));
                        }

                        sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);
                     }
                     else {
                        Toast.makeText(this,
                              R.string.error_could_not_get_selected_item,
                              Toast.LENGTH_LONG).show();
                     }
                  }
                  else {
                     Toast.makeText(this, R.string.error_no_playlist,
                           Toast.LENGTH_LONG).show();
                  }

                  if (sendIntent != null) {
                     startActivity(sendIntent);
                  }
               }
            }
            break;

            case TRACK_INFO_MENU_GROUP:
            {
               if (mPlaylist != null) {
                  AudioItem track = mPlaylist.getItem(position);

                  if (track != null) {
                     track.getType().isLiveStream();
                     // The item is stored before showDialog, because onPrepareDialog reads
                     // mPendingItem to choose and start the fetch.
                     mPendingItem = track;
                     showDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
                  }
               }
            }
            break;

            case DOWNLOAD_MENU_ITEM_ID:
            {
					// Download the track and play it when done.
               if (mPlaylist != null) {
                  AudioItem track = mPlaylist.getItem(position);

                  // Only cacheable, non-live tracks are downloaded; the last argument true matches
                  // AUTOPLAY_EXTRA true in the intent fallback.
                  if ((track != null) && track.isCacheable() && !track.getType().isLiveStream()) {
                     if (mAudioCacheService != null) {
                        mAudioCacheService.download(track.getUri(), false, true);
                     }
                     else {
                        // With no connected cache service, the download request goes as an intent
                        // to AudioCacheService instead.
                        Intent intent =
                              new Intent(
                                    CACHE_ACTION_DOWNLOAD,
                                    null, getApplicationContext(),
                                    AudioCacheService.class);

                        intent.putExtra(FROM_URI_EXTRA, track.getUri());
                        intent.putExtra(AUTOPLAY_EXTRA, true);
                        startService(intent);
                     }
                  }
               }
            }
            break;

            case QUEUE_DOWNLOAD_MENU_ITEM_ID:
            {
					// Download the track without playing it.
               if (mPlaylist != null) {
                  AudioItem track = mPlaylist.getItem(position);

                  // Same checks as the download above, but autoplay is false in both the direct
                  // call and the intent.
                  if ((track != null) && track.isCacheable() && !track.getType().isLiveStream()) {
                     if (mAudioCacheService != null) {
                        mAudioCacheService.download(track.getUri(), false, false);
                     }
                     else {
                        Intent intent =
                              new Intent(
                                    CACHE_ACTION_DOWNLOAD,
                                    null, getApplicationContext(),
                                    AudioCacheService.class);

                        intent.putExtra(FROM_URI_EXTRA, track.getUri());
                        intent.putExtra(AUTOPLAY_EXTRA, false);
                        startService(intent);
                     }
                  }
               }
            }
            break;

            case CANCEL_DOWNLOAD_MENU_ITEM_ID:
            {
               // Cancelling needs a connected cache service; without one, nothing happens.
               if ((null != mPlaylist) && (mAudioCacheService != null)) {
                  AudioItem track = mPlaylist.getItem(position);

                  if (null != track) {
                     mAudioCacheService.cancelDownload(track.getUri());
                  }
               }
            }
            break;

            // Play and start both go through playTrack, which pushes the playlist to the service.
            case PLAY_TRACK_MENU_GROUP:
               playTrack(position);
               break;

            case START_TRACK_MENU_GROUP:
               playTrack(position);
               break;

            case PAUSE_TRACK_MENU_GROUP:
            {
               // Pause acts only when the service plays our playlist and the row is its current
               // track; another row is ignored.
               if ((mAudioService != null) && (null != mPlaylist)
                     && isPlayingPlaylist() && mPlaylist.isCurrentIndex(position)) {
                  mAudioService.reloadPlaylist();
                  mAudioService.setResumePending(false);

				 		// Ask the service to pause.
                  startService(new Intent(mAudioService.getPauseAction(), null,
                        this, mAudioService.getClass()));
               }
            }
            break;

            case STOP_TRACK_MENU_GROUP:
            {
               if ((mAudioService != null) && (null != mPlaylist)
                     && isPlayingPlaylist() && mPlaylist.isCurrentIndex(position)) {
                  mAudioService.reloadPlaylist();
                  mAudioService.setResumePending(false);

				 		// Ask the service to stop playing.
                  startService(new Intent(mAudioService.getStopAction(), null,
                        this, mAudioService.getClass()));
               }
            }
            break;

            case REPLAY_TRACK_MENU_GROUP:
            {
               boolean replayed = false;

               if (mAudioService != null && (null != mPlaylist)) {
                  // For the current row the service seeks to 0 and the cached position is reset;
                  // for any other row only the cached position is reset, which needs the cache
                  // service.
                  if (isPlayingPlaylist() && mPlaylist.isCurrentIndex(position)) {
                     mAudioService.reloadPlaylist();
                     mAudioService.setResumePending(false);
                     mAudioService.seekTo(0);

                     if (null != mAudioCacheService) {
                        mAudioCacheService.setPosition(
                              mPlaylist.getUri(position), 0);
                     }

                     replayed = true;
                  }
                  else {
                     if (null != mAudioCacheService) {
                        mAudioCacheService.setPosition(
                              mPlaylist.getUri(position), 0);
                        replayed = true;
                     }
                  }

                  // The list is redrawn only when something was reset.
                  if (replayed) {
                     BaseAdapter listAdapter = (BaseAdapter) getListAdapter();

                     if (null != listAdapter) {
                        listAdapter.notifyDataSetChanged();
                     }
                  }
               }
            }
            break;

            case DELETE_DOWNLOAD_MENU_ITEM_ID:
            {
					// Delete the audio file from local storage.
               if (mPlaylist != null) {
                  AudioItem track = mPlaylist.getItem(position);

                  if (null != track) {
                     if (mAudioCacheService != null) {
                        // Deletion goes to the connected cache service, or by intent when none is
                        // connected.
                        mAudioCacheService.deleteCachedFile(track.getUri());
                     }
                     else {
                        Intent intent =
                              new Intent(
                                    CACHE_ACTION_DELETE,
                                    null, getApplicationContext(),
                                    AudioCacheService.class);

                        intent.putExtra(FROM_URI_EXTRA, track.getUri());
                        startService(intent);
                     }
                  }
               }
            }
            break;

            default:
               // Unknown groups return super's answer directly; every matched group counts as
               // consumed.
               return super.onContextItemSelected(item);
         }

         consumed = true;
      }
      else {
         consumed = super.onContextItemSelected(item);
      }

      return (consumed);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(LAYOUT);

      // The music controls come from a ViewStub; NO_ID as the inflated id keeps the id of the
      // inflated layout itself.
      ViewStub stub = (ViewStub) findViewById(MUSIC_CONTROLS_ID);

      if (null != stub) {
         stub.setLayoutResource(MUSIC_CONTROLS_LAYOUT);
         stub.setInflatedId(View.NO_ID);

         View mainView = stub.inflate();

         if (null == mainView) {
				// Inflation failed; clean up.
            stub.setVisibility(View.GONE);
         }
         else {
            TextView trackTitle =
                  (TextView) mainView.findViewById(TRACK_TITLE_ID);

            if (null != trackTitle) {
               try {
                  // parseColor throws IllegalArgumentException on a bad string, caught here so the
                  // default color stays.
                  trackTitle.setTextColor(Color.parseColor("#bebebe"));
               }
               catch (IllegalArgumentException e) {
						// Keep the default color.
               }
            }
         }
      }

      // Transport buttons and indicator boxes all route their clicks to onClick.
      if (mPlayButton == null) {
         mPlayButton = (ImageButton) findViewById(PLAY_BUTTON_ID);
      }

      if (mPlayButton != null) {
         mPlayButton.setOnClickListener(this);
      }

      if (mPauseButton == null) {
         mPauseButton = (ImageButton) findViewById(PAUSE_BUTTON_ID);
      }

      if (mPauseButton != null) {
         mPauseButton.setOnClickListener(this);
      }

      ImageButton prevButton = (ImageButton) findViewById(PREV_BUTTON_ID);

      if (null != prevButton) {
         prevButton.setOnClickListener(this);
      }

      ImageButton nextButton = (ImageButton) findViewById(NEXT_BUTTON_ID);

      if (null != nextButton) {
         nextButton.setOnClickListener(this);
      }

      View shuffleBox = findViewById(SHUFFLE_INDICATOR_BOX_ID);

      if (null != shuffleBox) {
         shuffleBox.setOnClickListener(this);
      }

      View repeatBox = findViewById(REPEAT_INDICATOR_BOX_ID);

      if (null != repeatBox) {
         repeatBox.setOnClickListener(this);
      }

      // The theme is resolved before the action bar is set up, since applyTheme needs it.
      if (mThemeId == -1) {
         mThemeId = ActionBarHelper.getThemeId(this);
      }

      ActionBar bar = getSupportActionBar();

      if (bar != null) {
         ActionBarHelper.setupActionBar(bar, false,
               buttonGridResolver.resolve(this, "button_grid"));
         ActionBarHelper.applyTheme(this, bar, mThemeId);
      }

      ListView listView = getListView();
      // Long-pressing a row opens the menu built in onCreateContextMenu.
      registerForContextMenu(listView);

      mBackgroundImage = (ImageView) findViewById(BACKGROUND_IMAGE_ID);

      if (mBackgroundImage != null) {
         final int resId = R.drawable.audio103340_background_image;

         // The background is loaded into the image view through ImageLoader; onDestroy releases
         // it.
         ImageLoader.loadImage(mBackgroundImage, getResources(), resId);
      }

      View backgroundFrosting = findViewById(BACKGROUND_FROSTING_ID);

      if (null != backgroundFrosting) {
         backgroundFrosting.setBackgroundColor(SELECTED_BACKGROUND_FROSTING_COLOR);
      }

      // Set when a track info fetch was pending at save time, so the saved playlist is not reused.
      boolean hasSavedTrackInfo = false;

		// Restore saved state members.
      if (null != savedInstanceState) {
         mShowingTrackInfo =
               savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
         mLastBadStatusUrl = savedInstanceState.getString(LAST_BAD_STATUS_URL_KEY);
         mPendingItem =
               (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);

         if (mPendingItem != null) {
            hasSavedTrackInfo = true;
         }

         mTrackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
         mTrackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
         mTrackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
         mTrackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
         mTrackInfoShoutcast =
               savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
         mTrackInfoDescription =
               savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
         mTrackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

         mStatusText = savedInstanceState.getString(STATUS_TEXT_KEY);

         // The saved title is shown right away, before the service reports any state.
         if (mStatusText != null) {
            setTrackTitle(mStatusText);
         }

         mProgressPending =
               savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY);
         mNeedRefreshAction =
               savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
         mPlaylistExpandable =
               savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
      }

      mNeedsRefresh = false;

      // A manager already loading or expanding keeps its flags from the Bundle and no new load
      // starts.
      if (!Audio103340_PlaylistManager.isLoadingOrExpanding(this)) {
			// Determine if the playlist is expandable and save that.
         mPlaylistExpandable =
               Playlist.isExpandable(this, R.array.Audio103340_track_types,
                     R.array.Audio103340_track_files);

         // Expandable playlists are loaded from the saved file; a missing or old file is handled
         // by the manager.
         if (mPlaylistExpandable) {
            mNeedRefreshAction = true;

				// Accept a saved playlist up to a day old, unless
				// track info is being shown or fetched.
            loadPlaylist(((!mShowingTrackInfo) && (!hasSavedTrackInfo)) ? ONE_DAY : 0L);
         }
         else {
				// The playlist isn't expandable; build it directly.
            mPlaylist =
                  new PlaylistExpander(this)
            .setName(PLAYLIST_ASSET_NAME)
                        .setTracks(this, R.array.Audio103340_track_files,
                              R.array.Audio103340_track_titles,
                              R.array.Audio103340_track_descriptions,
                              R.array.Audio103340_track_types)
                              .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                              .setPlaylistMode(getPlaylistMode())
                              .setRepeatMode(getRepeatMode())
                              .setClassName(getClass().getName()).build();
            updateList(listView);
         }
      }
      else {
			// The playlist manager is still loading or expanding the playlist.
         if (savedInstanceState == null) {
            mNeedRefreshAction =
                  mPlaylistExpandable =
                  Playlist.isExpandable(this, R.array.Audio103340_track_types,
                        R.array.Audio103340_track_files);
         }

         // Only expanding, not loading, shows the spinner here.
         if (Audio103340_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
         }
      }

      // The volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      View mainView = findViewById(CONTENT_LAYOUT_ID);

      ActivityLifecycleHelper.onCreate(this, (LinearLayout) mainView);

      ThemeApplier.apply(this);

      // Records the current rotation; stays -1 when no display is returned.
      Display display =
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

      if (display != null) {
         mLastRotation = display.getRotation();
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);

      AdapterView.AdapterContextMenuInfo info = ((AdapterView.AdapterContextMenuInfo) menuInfo);
      int index = info.position;
      // The menu position adds mListOffset, but each item stores the raw row, so
      // onContextItemSelected adds the offset again.
      int position = index + mListOffset;

      if ((mPlaylist != null) && mPlaylist.isValidIndex(position)) {
         AudioItem track = mPlaylist.getItem(position);

         if (null != track) {
            menu.setHeaderTitle(track.getTitle());

            // The info item is added only when the row has a track to title the menu with.
            menu.add(TRACK_INFO_MENU_GROUP, index, 0, R.string.audio_context_menu_track_info);
         }
         else {
				// There is no track to title the menu with.
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         // The ringtone item also requires telephony, matching the check in setAsSound.
         if (mShowRingtoneOption && hasTelephony()) {
            menu.add(RINGTONE_MENU_GROUP, index, 0, RINGTONE_RESID);
         }

         if (mShowNotificationOption) {
            menu.add(NOTIFICATION_SOUND_MENU_GROUP, index, 0,
                  NOTIFICATION_SOUND_RESID);
         }

         if (mShowAlarmOption) {
            menu.add(ALARM_SOUND_MENU_GROUP, index, 0, ALARM_SOUND_RESID);
         }

         if (mShowShareTrack) {
            menu.add(SHARE_MENU_GROUP, index, 0,
                  R.string.audio_context_menu_share);
         }
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;

      switch (id) {
         case ABOUT_DIALOG_ID:
            // Managed dialogs are created once per id; onPrepareDialog refreshes their content on
            // each show.
            dialog = AboutDialogs.createAboutDialog(this);
            break;
         case INFO_DIALOG_ID:
         {
            // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
            // fields.
            mTrackInfoView =
                  LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                        null);

            dialog =
                  new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(mTrackInfoView)
            .setPositiveButton(android.R.string.ok, new Audio103340$OkClickListener(this))
            .setOnCancelListener(new Audio103340$CancelListener(this)).create();
         }
         break;
         case TRACK_INFO_PROGRESS_DIALOG_ID:
         {
				// Indeterminate progress while the track info is fetched.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // A cancel listener lets the user back out of the fetch.
            progressDialog.setOnCancelListener(new Audio103340$ProgressCancelListener(this));
         }
         break;
         default:
            dialog = super.onCreateDialog(id);
            break;
      }

      return (dialog);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(OPTIONS_MENU_ID, menu);

      if (mShowShareStation) {
         MenuItem shareItem = menu.findItem(SHARE_MENU_ITEM_ID);

         if (null != shareItem) {
            ShareActionProvider sap =
                  (ShareActionProvider) shareItem.getActionProvider();

            if (null != sap) {
               sap.setShareHistoryFileName("share_history.xml");
               // The share intent is computed when the menu is built, so it reflects the track at
               // that moment.
               sap.setShareIntent(createShareIntent());
            }
         }
      }
      else {
         menu.removeItem(SHARE_MENU_ITEM_ID);
      }

      // The default menu is inflated second, so its items follow the audio items.
      inflater.inflate(R.menu.default_options_menu, menu);

      // The refresh item is kept only when needed; a spinner requested earlier is shown now.
      if (mNeedRefreshAction) {
         mRefreshMenuItem = menu.findItem(REFRESH_MENU_ITEM_ID);

         if (mProgressPending) {
				// An indeterminate progress spinner is requested.
            showRefreshProgress();
         }
      }
      else {
         mRefreshMenuItem = null;
         menu.removeItem(REFRESH_MENU_ITEM_ID);
      }

      return (super.onCreateOptionsMenu(menu));
   }

   @Override
   protected void onDestroy() {
      ActivityLifecycleHelper.onDestroy(this);
      super.onDestroy();

      if (mTrackInfoTask != null) {
         // The fetch is cancelled and pending state dropped so no callback touches this destroyed
         // activity.
         mTrackInfoTask.cancel(true);
         mTrackInfoTask = null;
      }

      mPendingItem = null;
      mAudioService = null;

      if (mBackgroundImage != null) {
			// Clean up any existing references to the background image.
         mBackgroundImage.setImageDrawable(null);
         mBackgroundImage.setBackgroundDrawable(null);
         mBackgroundImage = null;
      }
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      int listPosition = mListOffset + position;

      // A negative list position, below the offset, is ignored.
      if (listPosition >= 0) {
         playTrack(listPosition);
      }

      super.onListItemClick(l, v, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;
      int id = item.getItemId();

      switch (id) {
         case CURRENT_TRACK_MENU_ID:
         {
            if (mPlaylist != null) {
               AudioService service = mAudioService;

               if (service != null && service.hasTrack()) {
                  // The playlist index is turned back into a list row by subtracting the offset;
                  // break leaves the switch when a track was found.
                  getListView().setSelection(mPlaylist.getCurrentIndex() - mListOffset);
                  handled = true;
                  break;
               }
            }

            // With no playlist or no service track, a toast is shown and the item still counts as
            // handled.
            Toast
            .makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
            .show();
            handled = true;
         }
         break;
         case STOP_BUTTON_ID:
         {
            handled = true;

            if (null != mAudioService) {
               startService(new Intent(mAudioService.getStopAction(), null,
                     this, mAudioService.getClass()));
            }

            break;
         }

         case REFRESH_MENU_ITEM_ID:
         {
            handled = true;
            // The list position is saved before expanding, so the refreshed list can restore the
            // scroll.
            saveListPosition();
            expandPlaylist();
         }
         break;

         case SHARE_MENU_ITEM_ID:
         {
            handled = true;
            Intent sendIntent = createShareIntent();
            startActivity(sendIntent);
         }
         break;

         case SHUFFLE_ON_MENU_ID:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

         case SHUFFLE_OFF_MENU_ID:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

         case REPEAT_OFF_MENU_ID:
         {
            if (mPlaylist != null) {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
            }
         }
         break;

         case REPEAT_SINGLE_MENU_ID:
         {
            if (mPlaylist != null) {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
            }
         }
         break;

         case REPEAT_ALL_MENU_ID:
         {
            if (mPlaylist != null) {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
            }
         }
         break;
      }

      // Unhandled items go first to ActionBarHelper and then to super.
      if (!handled) {
         handled = ActionBarHelper.handleOptionItem(this, item);
      }

      if (!handled) {
         handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }

   @Override
   protected void onPause() {
      ActivityLifecycleHelper.onPause(this);
      super.onPause();

		// Save the position of the list.
      saveListPosition();

      mConfigChanging = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);

      // The info dialog is refilled on each show; each of its five sections is shown when its text
      // is non-empty, otherwise its heading, line and text are hidden.
      if (id == INFO_DIALOG_ID) {
         if (mShowingTrackInfo && (mTrackInfoView != null)) {
            TextView textView =
                  (TextView) mTrackInfoView.findViewById(R.id.title_text);

            if (null != textView) {
               if ((null != mTrackInfoTitle) && (mTrackInfoTitle.length() > 0)) {
                  textView.setText(mTrackInfoTitle);
               }
               else {
                  // An empty title shows the placeholder instead of hiding the row.
                  String none =
                        getString(R.string.track_has_no_title);
                  textView.setText(none);
               }
            }

            View headingView =
                  mTrackInfoView.findViewById(R.id.artist_heading);
            View lineView = mTrackInfoView.findViewById(R.id.artist_line);
            textView =
                  (TextView) mTrackInfoView.findViewById(R.id.artist_text);

            if ((null != mTrackInfoArtist) && (mTrackInfoArtist.length() > 0)) {
               if (null != headingView) {
                  headingView.setVisibility(View.VISIBLE);
               }

               if (null != lineView) {
                  lineView.setVisibility(View.VISIBLE);
               }

               if (null != textView) {
                  textView.setText(mTrackInfoArtist);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (null != headingView) {
                  headingView.setVisibility(View.GONE);
               }

               if (null != lineView) {
                  lineView.setVisibility(View.GONE);
               }

               if (null != textView) {
                  textView.setVisibility(View.GONE);
               }
            }

            headingView = mTrackInfoView.findViewById(R.id.album_heading);
            lineView = mTrackInfoView.findViewById(R.id.album_line);
            textView =
                  (TextView) mTrackInfoView.findViewById(R.id.album_text);

            if ((null != mTrackInfoAlbum) && (mTrackInfoAlbum.length() > 0)) {
               if (null != headingView) {
                  headingView.setVisibility(View.VISIBLE);
               }

               if (null != lineView) {
                  lineView.setVisibility(View.VISIBLE);
               }

               if (null != textView) {
                  textView.setText(mTrackInfoAlbum);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (null != headingView) {
                  headingView.setVisibility(View.GONE);
               }

               if (null != lineView) {
                  lineView.setVisibility(View.GONE);
               }

               if (null != textView) {
                  textView.setVisibility(View.GONE);
               }
            }

            headingView = mTrackInfoView.findViewById(R.id.year_heading);
            lineView = mTrackInfoView.findViewById(R.id.year_line);
            textView =
                  (TextView) mTrackInfoView.findViewById(R.id.year_text);

            if ((null != mTrackInfoYear) && (mTrackInfoYear.length() > 0)) {
               if (null != headingView) {
                  headingView.setVisibility(View.VISIBLE);
               }

               if (null != lineView) {
                  lineView.setVisibility(View.VISIBLE);
               }

               if (null != textView) {
                  textView.setText(mTrackInfoYear);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (null != headingView) {
                  headingView.setVisibility(View.GONE);
               }

               if (null != lineView) {
                  lineView.setVisibility(View.GONE);
               }

               if (null != textView) {
                  textView.setVisibility(View.GONE);
               }
            }

            headingView =
                  mTrackInfoView.findViewById(R.id.shoutcast_heading);
            lineView = mTrackInfoView.findViewById(R.id.shoutcast_line);
            textView =
                  (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);

            if ((null != mTrackInfoShoutcast)
                  && (mTrackInfoShoutcast.length() > 0)) {
               if (null != headingView) {
                  headingView.setVisibility(View.VISIBLE);
               }

               if (null != lineView) {
                  lineView.setVisibility(View.VISIBLE);
               }

               if (null != textView) {
                  textView.setText(mTrackInfoShoutcast);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (null != headingView) {
                  headingView.setVisibility(View.GONE);
               }

               if (null != lineView) {
                  lineView.setVisibility(View.GONE);
               }

               if (null != textView) {
                  textView.setVisibility(View.GONE);
               }
            }

            headingView =
                  mTrackInfoView.findViewById(R.id.description_heading);
            lineView = mTrackInfoView.findViewById(R.id.description_line);
            textView =
                  (TextView) mTrackInfoView.findViewById(R.id.description_text);

            if ((null != mTrackInfoDescription)
                  && (mTrackInfoDescription.length() > 0)) {
               if (null != headingView) {
                  headingView.setVisibility(View.VISIBLE);
               }

               if (null != lineView) {
                  lineView.setVisibility(View.VISIBLE);
               }

               if (null != textView) {
                  textView.setText(mTrackInfoDescription);
                  textView.setVisibility(View.VISIBLE);

					// Restore the description's scroll position.
                  ScrollView scroller =
                        (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);

                  if (null != scroller) {
                     // The scroll is posted so it runs after the dialog lays out the text;
                     // earlier, the ScrollView has no height to scroll.
                     scroller.post(new Audio103340$ScrollRunnable(this, scroller));
                  }
               }
            }
            else {
               if (null != headingView) {
                  headingView.setVisibility(View.GONE);
               }

               if (null != lineView) {
                  lineView.setVisibility(View.GONE);
               }

               if (null != textView) {
                  textView.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (id == TRACK_INFO_PROGRESS_DIALOG_ID) {
         // Each show of the progress dialog starts a new fetch for the pending item.
         AudioItem item = mPendingItem;

         if (item != null) {
				// Request the source's stream info.
            if (item.getType().isLiveStream()) {
               // A live stream whose URI matches the last bad one gets the empty result instead of
               // another network request.
               if (isNotLastBadStatusUrl(item.getUri())) {
                  mPendingItem = item;

                  Audio103340$InfoCallback callback = new Audio103340$InfoCallback(this, item);

						// Create a new task to fetch the stream info.
                  StreamInfoTask task =
                        new StreamInfoTask(callback);
                  mTrackInfoTask = task;
                  task.execute(new String[] { item.getUri() });
               }
               else {
                  // The empty result goes through applyTrackInfo, which clears pending state and
                  // posts it to the UI.
                  applyTrackInfo(item, LoadedTrack.empty());
               }
            }
            else {
					// Request the track's info.
               mPendingItem = item;

               Audio103340$ItemInfoCallback callback = new Audio103340$ItemInfoCallback(this, item);

               if (item.isAsset()) {
						// Read the metadata from the bundled asset.
                  MetadataLoadTask task =
                        new MetadataLoadTask(callback);
                  mTrackInfoTask = task;

                  try {
                     String url = item.getUri();
                     String folder = mPlaylist.getFolder();
                     // Asset paths are prefixed with the playlist folder when it is non-empty.
                     String path = ((null != folder) && !"".equals(folder))
                           ? folder + "/" + url : url;

                     // openFd throws IOException on a missing asset; the catch clears pending
                     // state and posts the error.
                     task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                  }
                  catch (IOException e) {
                     e.printStackTrace();
                     mTrackInfoTask = null;
                     mPendingItem = null;

                     if (mHandler != null) {
                        mHandler.post(new Audio103340$ErrorPoster(this,
                              item));
                     }
                  }
               }
               else {
						// Fetch the remote track's metadata.
                  StreamFetchTask task =
                        new StreamFetchTask(callback);
                  mTrackInfoTask = task;
                  task.execute(new String[] { item.getUri() });
               }
            }
         }
         else {
            // With no pending item, an empty result is posted.
            if (mHandler != null) {
               mHandler.post(new Audio103340$EmptyPoster(this));
            }
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
		// Update the shuffle mode's checked item.
      MenuItem setting = menu.findItem(SHUFFLE_MENU_ID);

      if (setting != null) {
         SubMenu menuItems = setting.getSubMenu();

         if (menuItems != null) {
            PlaylistMode mode = getPlaylistMode();
            MenuItem modeItem =
                  menuItems.findItem(mode != PlaylistMode.SEQUENTIAL ? SHUFFLE_ON_MENU_ID
                        : SHUFFLE_OFF_MENU_ID);

            if (null != modeItem) {
               modeItem.setChecked(true);
            }
         }
      }

		// Update the repeat mode's checked item.
      setting = menu.findItem(REPEAT_MENU_ID);

      if (setting != null) {
         SubMenu menuItems = setting.getSubMenu();

         if (menuItems != null) {
            RepeatMode mode = getRepeatMode();
            MenuItem modeItem;

            // Any unknown repeat mode checks the off item.
            switch (mode) {
               case OFF:
                  modeItem = menuItems.findItem(REPEAT_OFF_MENU_ID);
                  break;
               case ONE_TRACK:
                  modeItem = menuItems.findItem(REPEAT_SINGLE_MENU_ID);
                  break;
               case ALL_TRACKS:
                  modeItem = menuItems.findItem(REPEAT_ALL_MENU_ID);
                  break;
               default:
                  modeItem = menuItems.findItem(REPEAT_OFF_MENU_ID);
                  break;
            }

            if (null != modeItem) {
               modeItem.setChecked(true);
            }
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart() {
      super.onRestart();

      // Only expandable playlists are refreshed on restart.
      if (mPlaylistExpandable) {
         ActivityLifecycleHelper.onRestart();

         PlaylistStatus status =
               Audio103340_PlaylistManager.readStatus(this);

         // An expanded playlist is expanded again; a saved one is reloaded when under a day old;
         // other statuses leave the list alone.
         if (status == PlaylistStatus.EXPANDED) {
				// Expand it again for a fresh list.
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED) {
				// Load the saved playlist.
            loadPlaylist(ONE_DAY);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);

		// onResume() will restore the list state.
      mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
   }

   @Override
   protected void onResume() {
      super.onResume();

		// Apply the list state saved in onRestoreInstanceState().
      if (mListState != null) {
         // Applied once and cleared, so a later resume does not reset a newer scroll.
         getListView().onRestoreInstanceState(mListState);
         mListState = null;
      }

      ActivityLifecycleHelper.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
		// The activity is about to be destroyed due to a configuration change.
      mConfigChanging = true;

      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // List scroll state is saved both into the Bundle and into mListState.
      mListState = getListView().onSaveInstanceState();
      outState.putParcelable(LIST_STATE_KEY, mListState);

      // The pending item is saved only when non-null; onCreate treats its presence as a fetch in
      // progress.
      if (mPendingItem != null) {
         outState.putParcelable(GETTING_TRACK_INFO_KEY, mPendingItem);
      }

      outState.putString(LAST_BAD_STATUS_URL_KEY, mLastBadStatusUrl);
      outState.putBoolean(SHOWING_TRACK_INFO_KEY, mShowingTrackInfo);

      if (mShowingTrackInfo) {
			// Save the scrolled state of the Description field.
         if (null != mTrackInfoView) {
            View view = mTrackInfoView.findViewById(R.id.scrollview);

            if (null != view) {
               mTrackInfoScrollY = view.getScrollY();
               outState.putInt(TRACK_INFO_SCROLL_Y, mTrackInfoScrollY);
            }
         }
      }

      outState.putString(TRACK_INFO_TITLE_KEY, mTrackInfoTitle);
      outState.putString(TRACK_INFO_ALBUM_KEY, mTrackInfoAlbum);
      outState.putString(TRACK_INFO_ARTIST_KEY, mTrackInfoArtist);
      outState.putString(TRACK_INFO_YEAR_KEY, mTrackInfoYear);
      outState.putString(TRACK_INFO_SHOUTCAST_KEY, mTrackInfoShoutcast);
      outState.putString(TRACK_INFO_DESCRIPTION_KEY, mTrackInfoDescription);
      outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY,
            mProgressPending);
      outState.putBoolean(NEED_REFRESH_ACTION_KEY, mNeedRefreshAction);
      outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, mPlaylistExpandable);
      // Status text, flags and track info fields are saved so onCreate can restore them.
      outState.putString(STATUS_TEXT_KEY, mStatusText);
   }

   @Override
   protected void onStart() {
      super.onStart();

      ActivityLifecycleHelper.onStart(this);
      ActionBarHelper.updateActionBar(getSupportActionBar(), mThemeId);

      // The player type is refreshed on each start.
      mPlayerType = PodcastPreferences.getPlayerType(this);

      // Binding once per start; onStop resets the flags after unbinding.
      if ((!mServiceBound) && !mBindRequested) {
         mBindRequested = true;

			// Bind to the audio service.
         Intent intent =
            new Intent("com.bridalia.tilawahquran.di.audio.action.START", null, this,
                  AudioService.class);

         // Player type 0, as in the play button.
         intent.putExtra(PLAYER_TYPE_EXTRA, 0);
         bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
      }

		// Create a broadcast receiver.
      if (mReceiver == null) {
         IntentFilter filter = new IntentFilter("com.bridalia.tilawahquran.di.broadcast.STATE_CHANGED");
         filter.addAction("com.bridalia.tilawahquran.di.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.bridalia.tilawahquran.di.broadcast.POSITION_CHANGED");
         filter.addAction("com.bridalia.tilawahquran.di.broadcast.TRACK_CHANGED");
         filter.addAction("com.bridalia.tilawahquran.di.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         mReceiver = new Audio103340$AudioServiceReceiver(this);

         if (mReceiver != null) {
            registerReceiver(mReceiver, filter);
         }
      }

		// Create a broadcast receiver.
      if (mSetRingtoneReceiver == null) {
         IntentFilter filter =
               new IntentFilter("com.bridalia.tilawahquran.di.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.bridalia.tilawahquran.di.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         mSetRingtoneReceiver = new Audio103340$SetRingtoneReceiver(this);

         if (null != mSetRingtoneReceiver) {
            registerReceiver(mSetRingtoneReceiver, filter);
         }
      }

      if (null == mPlaylistManagerReceiver) {
			// Create a broadcast receiver for the playlist manager.
         IntentFilter filter =
               new IntentFilter(
                     "com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.bridalia.tilawahquran.di.Audio103340.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         mPlaylistManagerReceiver = new Audio103340$PlaylistManagerReceiver(this);

         if (mPlaylistManagerReceiver != null) {
            registerReceiver(mPlaylistManagerReceiver, filter);
         }
      }

      // Refreshes the seek bar with the current service state on each start.
      updateSeekBar();
   }

   @Override
   protected void onStop() {
      super.onStop();

      // Saves the playlist unless the manager is already saving or expanding.
      if (mPlaylistExpandable && !Audio103340_PlaylistManager.isSavingOrExpanding(this)) {
			// Save the playlist when about to stop.
         savePlaylist();
      }

      if (mBackgroundTask != null) {
         // The background task is cancelled so it stops with the activity.
         mBackgroundTask.cancel(true);
         mBackgroundTask = null;
      }

      if (mServiceBound) {
         // Unbinding and clearing the flags lets the next onStart bind again.
         unbindService(mServiceConnection);
         mServiceBound = false;
         mBindRequested = false;
      }

		// Unregister the broadcast receiver.
      if (null != mReceiver) {
         unregisterReceiver(mReceiver);
         mReceiver = null;
      }

		// Unregister the broadcast receiver.
      if (null != mSetRingtoneReceiver) {
         unregisterReceiver(mSetRingtoneReceiver);
         mSetRingtoneReceiver = null;
      }

		// Unregister the broadcast receiver.
      if (null != mPlaylistManagerReceiver) {
         unregisterReceiver(mPlaylistManagerReceiver);
         mPlaylistManagerReceiver = null;
      }

		// Drop the view references; they are looked up again in onStart().
      mTrackTitleView = null;
      mSeekBar = null;

      // The spinner is removed since no result can arrive while stopped.
      hideRefreshProgress();

      ActivityLifecycleHelper.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
   }
}
