/*
 * Runs a list screen for one fixed playlist: it obtains the playlist, shows it in a list, and
 * drives a separate audio service through intents plus a bound connection. In onCreate the
 * playlist is either built at once from string-array resources or, when it is expandable,
 * requested from Audio103310_PlaylistManager, whose broadcasts deliver it later. onStart binds the
 * audio service and registers three broadcast receivers, and onStop unbinds and unregisters them
 * and saves an expandable playlist. Shuffle and repeat modes are kept in shared preferences and
 * pushed to this activity's playlist and to the service whenever they change. A Track Info flow
 * starts a background loader behind a progress dialog, stores the result in the trackInfo fields
 * and shows them in a dialog; those fields are saved and restored when the activity is recreated.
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
 * Button clicks, including the shuffle and repeat indicator boxes, all arrive at this activity's
 * onClick, while row taps arrive at onListItemClick and long presses at the context menu methods.
 */
public class Audio103310 extends SherlockListActivity
							implements View.OnClickListener {
	
	private static boolean ringtoneMenuEnabled = true;
    
    /**
     * Shared by every instance; onCreate asks it to turn the layout name "button_grid" into a
     * resource id for the action bar setup.
     */
    private static ButtonGridResolver layoutHelper = new ButtonGridResolver();
    
	/** Receives the broadcasts of the audio service. */
    private Audio103310$AudioServiceReceiver audioServiceReceiver;
    
	/** Receives the broadcasts of the SetRingtoneService. */
    private Audio103310$SetRingtoneReceiver setRingtoneReceiver;
    
    /** Receives the broadcasts of the playlist manager. */
    private Audio103310$PlaylistManagerReceiver playlistManagerReceiver;
	
	/** Drives the blinking of the current time view. */
	ProgressController progressTicker = new ProgressController(new Audio103310$BlinkRunnable(this));
	
	/** Used to update the progress bar when playing a playlist. */
	Runnable progressRunnable = new Audio103310$ProgressUpdateRunnable(this);

	// UI fields
    private TextView trackTitleView, totalTimeView;
    /**
     * Looked up lazily by setCurrentTime; it is package-visible so the static helpers such as
     * stopProgressTicker can reach it.
     */
    TextView currentTimeView;
    /**
     * At most one of the two buttons is visible at a time, as chosen by updatePlayPauseButtons;
     * each is looked up again whenever its field is null.
     */
    private ImageButton playButton, pauseButton;
    /**
     * Holds the full-size background drawable; onDestroy clears both its image and its background
     * and then drops the reference.
     */
    private ImageView backgroundImage;
    /**
     * Last text given to setTrackTitle; it is saved under "StatusText" so onCreate can put the
     * same title back after recreation.
     */
    String statusText;
    /**
     * updateSeekBar looks this up again on every call and onStop sets it to null, so no stale view
     * is kept across a stop.
     */
    SeekBar seekBar;
    // ---
    
    int themeId = -1;
    
    // Audio configuration fields
    private StreamType streamType = StreamType.STREAM;
    
    // Toast message to display information.
    private Toast toast = null;
    
    // Audio configuration fields
    AudioService audioService;
    /**
     * onStop unbinds only while this is true and then clears it; onStart and playTrack start a
     * bind only while it is false.
     */
    boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, before any connection callback, so a second onStart in
     * the meantime does not bind again; onStop clears it only when serviceBound was true.
     */
    private boolean serviceBindRequested = false;
    
    boolean cacheServiceBound;
    
    // Helper for calling the AudioCacheService.
    AudioCacheService audioCacheService;
    
    /** The playlist to be used with this activity. */
    Playlist playlist;
    
    AudioCache audioCache;
    
    // Config fields for the context menu.
    /** True if you want a "set ringtone" option in the context menu. */
	private boolean ringtoneOptionEnabled = true;
	
	/** True if you want a "set notification sound" option in the context menu. */
	private boolean notificationOptionEnabled = true;
	
	/** True if you want a "set alarm sound" option in the context menu. */
	private boolean alarmOptionEnabled = true;
	
	/** True if you want a "share" option in the context menu. */
	private boolean shareOptionEnabled = true;
    
    /** True if you want a share option in the options menu. */
	private boolean shareMenuEnabled = true;
	
	boolean blinkOn = false;
	
	/** If the list needs to be updated when it is next set up. */
	boolean listNeedsUpdate;
	
	/** The full-size background image Drawables are freed in onDestroy. */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		// Cancel any running trackinfo task.
		if (trackInfoLoader != null) {
			// Stops a Track Info load still in flight, since the activity it would report to is
			// going away; the field is nulled so nothing can reach the old task.
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		// Dropping the pending item and the service reference keeps the destroyed activity from
		// holding them.
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			// Both the image and background slots are cleared so neither keeps the large bitmap
			// alive once the view is released.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No request codes are handled here; every result goes straight to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * The steps run in a fixed order: inflate the controls, wire the click listeners, set up the
	 * action bar, restore the saved Track Info state, then obtain the playlist; the restore must
	 * come first because showingTrackInfo and restoringTrackInfo decide the maximum age passed to
	 * loadPlaylist.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(com.bridalia.tilawahquran.playback.R.layout.audio_list);
        
        // The controls are inflated from a ViewStub; setInflatedId(View.NO_ID) leaves the inflated
        // root with whatever id the music_controls layout gives it.
        ViewStub stub = (ViewStub)findViewById(com.bridalia.tilawahquran.playback.R.id.music_controls);
        if (stub != null) {
        	stub.setLayoutResource(com.bridalia.tilawahquran.playback.R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View mainstreamControls = stub.inflate();
            // If nothing came back from inflation the stub is hidden so it takes no space in the
            // layout.
            if (mainstreamControls == null) {
            	stub.setVisibility(View.GONE);
            }
            else {
            	TextView tv = (TextView) mainstreamControls.findViewById(com.bridalia.tilawahquran.playback.R.id.track_title);
            	if (tv != null) {
            		try {
	    				// A fixed grey is parsed for the title text; the catch only guards
	    				// parseColor, which throws IllegalArgumentException for a malformed colour
	    				// string.
	    				int color = Color.parseColor("#bebebe");
	    				tv.setTextColor(color);
	    			}
	    			catch (IllegalArgumentException iae) {
	    				// ignore invalid colors
	    			}
            	}
            }
        }
        
        // Each button is looked up only when its field is null, the same lazy pattern that
        // updatePlayPauseButtons uses, and every click is routed to this activity's onClick.
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(com.bridalia.tilawahquran.playback.R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(com.bridalia.tilawahquran.playback.R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        
        // The previous and next buttons are not kept in fields; they only need their click
        // listener set once.
        ImageButton prevButton = (ImageButton)findViewById(com.bridalia.tilawahquran.playback.R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(com.bridalia.tilawahquran.playback.R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        
        // The clickable boxes around the indicator images take the clicks; onClick toggles shuffle
        // and cycles repeat from them, while the images are only redrawn by the update methods.
        View indicatorShuffle = findViewById(com.bridalia.tilawahquran.playback.R.id.indicator_shuffle_box);
        if (indicatorShuffle != null) {
        	indicatorShuffle.setOnClickListener(this);
        }
        View indicatorRepeat = findViewById(com.bridalia.tilawahquran.playback.R.id.indicator_repeat_box);
        if (indicatorRepeat != null) {
        	indicatorRepeat.setOnClickListener(this);
        }
        // --------
        
        if (themeId == -1) {
        	// Computed once per instance; -1 marks a theme id that has not been read yet.
        	themeId = ActionBarHelper.getThemeId(this);
        }
        
        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
			// The grid layout is found by its resource name at run time rather than through a
			// compiled id.
			final int buttonGridLayoutResourceId = layoutHelper.resolve(this, "button_grid");
			ActionBarHelper.setupActionBar(bar, false, buttonGridLayoutResourceId);
			ActionBarHelper.applyTheme(this, bar, themeId);
        }
        
        // Registering the list makes a long press call onCreateContextMenu with that row's
        // position.
        final ListView lv = getListView();
        
        // Register all context menu options.
        registerForContextMenu(lv);
        
        backgroundImage = (ImageView)findViewById(com.bridalia.tilawahquran.playback.R.id.background_image);
        if (backgroundImage != null) {
			 // The background drawable is loaded through ImageLoader rather than assigned directly
			 // in the layout.
			 ImageLoader.loadImage(backgroundImage, getResources(), com.bridalia.tilawahquran.playback.R.drawable.audio103310_background_image);
		}

        // Restore the track info state.
        boolean restoringTrackInfo = false;
        // Reads back the keys written by onSaveInstanceState; a null bundle means a fresh start
        // and every Track Info field keeps its default.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	
        	lastBadStatusUrl = savedInstanceState.getString("LastBad7Html");
        	
        	// A non-null item means a Track Info load was still pending when the state was saved,
        	// so that load counts as being restored.
        	AudioItem item = savedInstanceState.getParcelable("GettingTrackInfo");
        	pendingItem = item;
        	if (item != null) {
        		restoringTrackInfo = true;
        	}
        	else {
        		// With no pending item, restoring depends only on whether the Track Info dialog
        		// was open at save time.
        		restoringTrackInfo = showingTrackInfo;
        	}
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	// Defaults to 0, the top of the scroll view, when no scroll position was saved.
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	
        	statusText = savedInstanceState.getString("StatusText");
            // The saved status text goes straight back into the track title view.
            if (statusText != null) {
            	setTrackTitle(statusText);
            }
            
        	// This will be used to show the initial progress indicator.
            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            // These two flags come back from the bundle here, but the branch below may change
            // them: when the manager is idle playlistExpandable is recomputed and refreshNeeded is
            // only ever set to true, while a busy manager keeps the restored values.
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // ---
        
        listNeedsUpdate = false;
        // The manager's state decides whether this activity starts a load or build itself or waits
        // for the broadcasts of a load or expansion already running.
        if (!Audio103310_PlaylistManager.isLoadingOrExpanding(this)) {
	        // The playlist manager is idle: load the saved playlist, or build it from the resources.
        	playlistExpandable = Playlist.isExpandable(this,
	        						com.bridalia.tilawahquran.playback.R.array.Audio103310_track_types,
	        						com.bridalia.tilawahquran.playback.R.array.Audio103310_track_files);
	        // An expandable playlist is not built inline: the manager loads it from its saved JSON
	        // file, and refreshNeeded keeps the refresh action in the menu so the user can rebuild
	        // it.
	        if (playlistExpandable) {
	        	refreshNeeded = true;
	        	
	    		// maximum age = 1 day
	    		long duration = 1000 * 60 * 60 * 24;
	    		// The default maximum age is one day, 1000 * 60 * 60 * 24 = 86,400,000 ms; when
	    		// the Track Info dialog is showing or being restored, 0 is passed instead.
	    		if (showingTrackInfo || restoringTrackInfo) {
	        		duration = 0;
	        	}
	        	
	        	// The loaded playlist comes back through playlistManagerReceiver, registered in
	        	// onStart, so the list is not set up here.
	        	loadPlaylist(duration);
	        } 
	        else {
	        	// A non-expandable playlist is built synchronously from four parallel string
	        	// arrays, with shuffle and repeat modes taken from preferences, so the list can be
	        	// set up straight away.
	        	playlist = new PlaylistExpander(this)
	        							.setName("Audio103310/playlist_551160_495624_103310")
	        							.setTracks(this,
	        										com.bridalia.tilawahquran.playback.R.array.Audio103310_track_files,
	        										com.bridalia.tilawahquran.playback.R.array.Audio103310_track_titles,
	        										com.bridalia.tilawahquran.playback.R.array.Audio103310_track_descriptions,
	        										com.bridalia.tilawahquran.playback.R.array.Audio103310_track_types)
	        							.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	        							.setPlaylistMode(getPlaylistMode())
	        							.setRepeatMode(getRepeatMode())
	        							.setClassName(getClass().getName())
	        							.build();
	        	setupList(lv);
	        }
        }
        else {
        	// The playlist manager is already at work; its broadcasts will deliver the playlist.
        	if (savedInstanceState == null) {
        		// Only a fresh start computes the flags here; after recreation the values restored
        		// from the bundle are kept.
        		playlistExpandable = Playlist.isExpandable(this,
                		com.bridalia.tilawahquran.playback.R.array.Audio103310_track_types,
                		com.bridalia.tilawahquran.playback.R.array.Audio103310_track_files);
        		refreshNeeded = playlistExpandable;
        	}
        	// Only an expansion shows the spinner, a plain load does not; if the menu does not
        	// exist yet the request is remembered until onCreateOptionsMenu.
        	if (Audio103310_PlaylistManager.isExpanding(this)) {
        		this.showProgressIndicator();
        	}
        }
        
        // The hardware volume keys adjust the music stream while this screen is in front, even
        // when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(com.bridalia.tilawahquran.playback.R.id.contentLayout));
        
        ThemeApplier.apply(this);
        
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	// The rotation at creation time is recorded; the field keeps -1 when no display is
        	// available.
        	displayRotation = display.getRotation();
        }
    }
	
    private int displayRotation = -1;
    
	/**
	 * Inflates the list menu and then the default menu; the refresh item survives only when
	 * refreshNeeded is set, and it is cached in refreshMenuItem so the progress spinner can take
	 * its place.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Add media controls to the action bar for the list view.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.bridalia.tilawahquran.playback.R.menu.audio_list_options_menu, menu);
        
        // Set the ShareActionProvider if the option exists.
        if (shareMenuEnabled) {
        	MenuItem shareOption = menu.findItem(com.bridalia.tilawahquran.playback.R.id.share);
        	if (shareOption != null) {
            	ShareActionProvider shareProvider =
            									(ShareActionProvider)shareOption.getActionProvider();
            	if (shareProvider != null) {
            		// The provider keeps its share history under this file name; the share intent
            		// is built once here from whatever is playing when the menu is created.
            		shareProvider.setShareHistoryFileName("share_history.xml");
                	shareProvider.setShareIntent(createShareIntent());
            	}
        	}
        }
        else {
        	menu.removeItem(com.bridalia.tilawahquran.playback.R.id.share);
        }
        
        inflater.inflate(com.bridalia.tilawahquran.playback.R.menu.default_options_menu, menu);
        
        // refreshMenuItem is only assigned here, so a spinner requested earlier through
        // startProgressWhenActionReady can be shown now that the item exists.
        if (refreshNeeded) {
        	refreshMenuItem = menu.findItem(com.bridalia.tilawahquran.playback.R.id.refresh);
        	if (startProgressWhenActionReady) {
        		this.showProgressIndicator();
        	}
        }
        else {
        	// With no refresh item, later calls to showProgressIndicator can only record the
        	// request, never show a spinner.
        	refreshMenuItem = null;
        	menu.removeItem(com.bridalia.tilawahquran.playback.R.id.refresh);
        }
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cache the refresh menu item so we can replace it with an indeterminate progress indicator.
	 */
	private MenuItem refreshMenuItem;
	
	/** Check the menu items that match the current shuffle and repeat modes. */
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time before the menu is shown, so the checked items follow the stored modes
		// even after they were changed through the indicator boxes.
		RepeatMode repeatMode;
		
		MenuItem shuffleModeMenuItem = menu.findItem(com.bridalia.tilawahquran.playback.R.id.shuffle_mode);
		if (shuffleModeMenuItem != null) {
			SubMenu shuffleModeMenu = shuffleModeMenuItem.getSubMenu();
			if (shuffleModeMenu != null) {
				// Any mode other than SEQUENTIAL checks the shuffle-on item.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					MenuItem shuffleOff = shuffleModeMenu.findItem(com.bridalia.tilawahquran.playback.R.id.shuffle_mode_off);
					if (shuffleOff != null) {
						shuffleOff.setChecked(true);
					}
				}
				else {
					MenuItem shuffleOn = shuffleModeMenu.findItem(com.bridalia.tilawahquran.playback.R.id.shuffle_mode_on);
					if (shuffleOn != null) {
						shuffleOn.setChecked(true);
					}
				}
			}
		}
		
		MenuItem repeatModeMenuItem = menu.findItem(com.bridalia.tilawahquran.playback.R.id.repeat_mode);
		if (repeatModeMenuItem != null) {
			SubMenu repeatModeMenu = repeatModeMenuItem.getSubMenu();
			if (repeatModeMenu != null) {
				repeatMode = getRepeatMode();
				int itemId;
				// The default branch maps any unlisted mode to the off item, the same fallback
				// updateRepeatIndicator uses.
				switch (repeatMode) {
					case OFF:
						itemId = com.bridalia.tilawahquran.playback.R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						itemId = com.bridalia.tilawahquran.playback.R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = com.bridalia.tilawahquran.playback.R.id.repeat_mode_all;
						break;
					default:
						itemId = com.bridalia.tilawahquran.playback.R.id.repeat_mode_off;
				}
				MenuItem item = repeatModeMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Ids passed to showDialog; any id not handled in onCreateDialog falls through to the
	 * superclass.
	 */
	private static final int ABOUT_DIALOG = 0;
	static final int TRACK_INFO_DIALOG = 2;
	static final int CANCELABLE_PROGRESS_DIALOG = 3;
	
	/**
	 * The framework calls this once per id and reuses the dialog on later showDialog calls,
	 * running only onPrepareDialog again, which is why the Track Info views are filled there
	 * rather than here.
	 */
	@Override protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
			case ABOUT_DIALOG:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case TRACK_INFO_DIALOG:
				LayoutInflater factory = LayoutInflater.from(this);
				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach its text views and scroll view.
				trackInfoView = factory.inflate(com.bridalia.tilawahquran.playback.R.layout.audio_track_info, null);
	 			dialog = new AlertDialog.Builder(this)
	 							.setTitle(com.bridalia.tilawahquran.playback.R.string.track_info_dialog_title)
	 							.setView(trackInfoView)
	 							.setPositiveButton(android.R.string.ok,
	 												new AudioPlaylistDismissListener(this))
	 							.setOnCancelListener(new AudioPlaylistCancelListener(this))
	 							.create();
	 			break;
	 		case CANCELABLE_PROGRESS_DIALOG:
	 			// The progress dialog is where a Track Info load actually begins: onPrepareDialog
	 			// for this id starts the loader, and cancelling the dialog goes to
	 			// AudioPlaylistCancelTaskListener.
	 			ProgressDialog pDialog = new ProgressDialog(this);
	 			dialog = pDialog;
	 			pDialog.setMessage(getString(com.bridalia.tilawahquran.playback.R.string.getting_track_info));
	 			pDialog.setIndeterminate(true);
	 			pDialog.setOnCancelListener(new AudioPlaylistCancelTaskListener(this));
	 			break;
	 		default:
	 			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	/**
	 * The menu item id carries the list position given when the item was added and the group id
	 * names the action; listOffset turns the position into a playlist index.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = false;
		int itemId = item.getItemId();
		// Items with id -1 are left entirely to the superclass.
		if (itemId != -1) {
			// For example, with listOffset 0 a long press on the third row yields item id 2 and
			// playlist index 2.
			int adjustedIndex = listOffset + itemId;
			switch(item.getGroupId()) {
				// Groups 1 to 3 set the item as ringtone, notification sound or alarm sound, each
				// gated by its own option flag; setRingtoneForPosition does the remaining checks.
				case 1:
					if (ringtoneOptionEnabled) {
						setRingtoneForPosition(adjustedIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationOptionEnabled) {
						setRingtoneForPosition(adjustedIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmOptionEnabled) {
						setRingtoneForPosition(adjustedIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				// Share builds its text from the selected item; an empty description falls back to
				// the listening_to string with the station name, and each failure shows a toast
				// instead of sending anything.
				case 4:
					Intent shareIntent = null;
					if (shareOptionEnabled) {
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(adjustedIndex);
							if (selectedItem != null) {
								String description = buildNowPlayingText(selectedItem);
					    		if (description.length() == 0) {
					    			description =
					    					getString(com.bridalia.tilawahquran.playback.R.string.listening_to,
					    							ActionBarHelper.getStationName(this,
					    															themeId));
					    		}
					    		shareIntent = new Intent(Intent.ACTION_SEND);
					    		shareIntent.setType("text/plain");
					    		shareIntent.putExtra(Intent.EXTRA_TEXT, description);
							}
							else {
								Toast.makeText(this,
												com.bridalia.tilawahquran.playback.R.string.error_could_not_get_selected_item,
												Toast.LENGTH_LONG)
										.show();
							}
						}
						else {
							Toast.makeText(this,
											com.bridalia.tilawahquran.playback.R.string.error_no_playlist,
											Toast.LENGTH_LONG)
									.show();
						}
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
					break;
				// Stores the item and shows the progress dialog; onPrepareDialog picks pendingItem
				// up and starts the loader for it.
				case 6:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(adjustedIndex);
						if (selectedItem != null) {
							selectedItem.getType().isLiveStream();
							pendingItem = selectedItem;
							showDialog(CANCELABLE_PROGRESS_DIALOG);
						}
					}
					break;
				// Groups 11 and 12 download a cacheable, non-live item and differ only in the last
				// download argument and the AUTOPLAY extra; when the cache service is not bound
				// the same request goes out as a DOWNLOAD intent to a started service.
				case 11:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(adjustedIndex);
						if (selectedItem != null) {
							if (selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(selectedItem.getUri(), false, true);
								}
								else {
									Intent i = new Intent("com.bridalia.tilawahquran.di.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									i.putExtra("com.bridalia.tilawahquran.di.extra.FROM_URI", selectedItem.getUri());
									i.putExtra("com.bridalia.tilawahquran.di.extra.AUTOPLAY", true);
									startService(i);
								}
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(adjustedIndex);
						if (selectedItem != null) {
							if (selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(selectedItem.getUri(), false, false);
								}
								else {
									Intent i = new Intent("com.bridalia.tilawahquran.di.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									i.putExtra("com.bridalia.tilawahquran.di.extra.FROM_URI", selectedItem.getUri());
									i.putExtra("com.bridalia.tilawahquran.di.extra.AUTOPLAY", false);
									startService(i);
								}
							}
						}
					}
					break;
				// Cancelling a download needs the bound cache service; without it nothing happens.
				case 13:
					if (playlist != null) {
						if (audioCacheService != null) {
							AudioItem selectedItem = playlist.getItem(adjustedIndex);
							if (selectedItem != null) {
								audioCacheService.cancelDownload(selectedItem.getUri());
							}
						}
					}
					break;
				// Groups 14 and 15 both play the track at the adjusted index.
				case 14:
					playTrack(adjustedIndex);
					break;
				case 15:
					playTrack(adjustedIndex);
					break;
				// Groups 16 and 17 pause or stop only when the selected row is the current track
				// of the playlist the service is playing, and that playlist is the same as this
				// one.
				case 16:
					if (audioService != null && playlist != null) {
						boolean currentTrackIsPlaying =
								playlist.isSameAs(audioService.getPlaylist()) &&
										playlist.isCurrentIndex(adjustedIndex);
						if (currentTrackIsPlaying) {
							audioService.reloadPlaylist();
							audioService.setResumePending(false);
							startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean currentTrackIsPlaying =
								playlist.isSameAs(audioService.getPlaylist()) &&
										playlist.isCurrentIndex(adjustedIndex);
						if (currentTrackIsPlaying) {
							audioService.reloadPlaylist();
							audioService.setResumePending(false);
							startService(new Intent(audioService.getStopAction(), null,
									this, audioService.getClass()));
						}
					}
					break;
				// Rewinds a track: the service seeks to 0 if it is the current track, and the
				// cache service's stored position for the track's URI is reset to 0; the list
				// redraws only when either happened.
				case 18:
					if (audioService != null && playlist != null) {
						boolean currentTrackIsPlaying = false;
						boolean changesMade = false;
						
						if (playlist.isSameAs(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(adjustedIndex)) {
							currentTrackIsPlaying = true;
						}
						
						if (currentTrackIsPlaying) {
							audioService.reloadPlaylist();
							audioService.setResumePending(false);
							audioService.seekTo(0);
							changesMade = true;
						}
						
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(adjustedIndex),
																	0);
							changesMade = true;
						}
						
						if (changesMade) {
							BaseAdapter adapter = ((BaseAdapter)getListAdapter());
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the cached file, directly through the bound cache service or otherwise
				// with a DELETE intent to a started service.
				case 19:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(adjustedIndex);
						if (selectedItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(selectedItem.getUri());
							}
							else {
								Intent i = new Intent("com.bridalia.tilawahquran.di.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.bridalia.tilawahquran.di.extra.FROM_URI", selectedItem.getUri());
								startService(i);
							}
						}
					}
					break;
				// Unknown groups return the superclass result at once and skip setting the
				// processed flag.
				default:
					return super.onContextItemSelected(item);
			}
			processed = true;
		}
		else {
			processed = super.onContextItemSelected(item);
		}
		
		return processed;
	}
	
	/** Contents of the Track Info dialog. */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	/**
	 * Holds the multi-line stream status that postTrackInfo builds from a LoadedTrack, or an empty
	 * string when there was no result.
	 */
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/** Compared with a stream's URI before its metadata is fetched. */
	volatile String lastBadStatusUrl;
	
	/** Scroll position of the Track Info dialog, set in the state save method. */
	int trackInfoScrollY;
	
	/** Task to get track info while not running on the UI thread. */
	Cancellable trackInfoLoader;

	/**
	 * Information on a track to be shown in the Track Info Dialog.
	 */
	AudioItem pendingItem;
	
	/** If the dialog is showing. */
	boolean showingTrackInfo;
	
	/** The view used for the track info dialog. */
	private View trackInfoView;
	
	/** The ringtone option is only offered on devices with a phone. */
	@Override public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
    	// Each option is added with the row position as its item id and the action as its group,
    	// which onContextItemSelected decodes.
    	super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	// The row position plus listOffset must be a valid playlist index, otherwise the menu gets
    	// no items from this method at all.
    	int adjustedIndex = info.position + listOffset;
    	
    	if (playlist != null && playlist.isValidIndex(adjustedIndex)) {
			AudioItem item = playlist.getItem(adjustedIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track Info is offered only when the playlist returns an item for the index; the
				// header falls back to a generic title otherwise.
				menu.add(6, info.position, 0, com.bridalia.tilawahquran.playback.R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(com.bridalia.tilawahquran.playback.R.string.audio_context_menu_title);
			}

			// The ringtone option needs both the flag and a phone radio as reported by
			// hasTelephony.
			if (ringtoneOptionEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, com.bridalia.tilawahquran.playback.R.string.audio_context_menu_ringtone);
			}
			if (notificationOptionEnabled) {
				menu.add(2, info.position, 0, com.bridalia.tilawahquran.playback.R.string.audio_context_menu_notification_sound);
			}
			if (alarmOptionEnabled) {
				menu.add(3, info.position, 0, com.bridalia.tilawahquran.playback.R.string.audio_context_menu_alarm_sound);
			}
			if (shareOptionEnabled) {
				menu.add(4, info.position, 0, com.bridalia.tilawahquran.playback.R.string.audio_context_menu_share);
			}
    	}
	}

	/** Handler to update the UI. */
	private final Handler handler = new Handler();
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A negative index, possible only with a negative listOffset, is ignored; the superclass
		// call still runs either way.
		int adjustedIndex = listOffset + position;
		if (adjustedIndex >= 0) {
			playTrack(adjustedIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}
	
	/**
	 * The static helpers from here on let other classes in the package reach this activity's
	 * private methods and fields through one instance argument.
	 */
	static void refreshList(Audio103310 activity, ListView listView) {
		activity.setupList(listView);
	}
	
    /**
     * Fills the Track Info fields from a loader result; a null result or the empty result keeps
     * only the item title and a blank stream status.
     */
    static void postTrackInfo(Audio103310 activity, AudioItem item, LoadedTrack result) {
    	// The second test compares references, so it only matches the object that
    	// LoadedTrack.empty() returns.
    	if (result == null || result == LoadedTrack.empty()) {
    		activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
    	}
    	else {
    		// With a song title, the title becomes the item title, two line separators, then the
    		// song; for example item title A and song B give A, a blank line, and B.
    		String separator = System.getProperty("line.separator");
    		if (result.getSongTitle().length() > 0) {
    			activity.trackInfoTitle = item.getTitle() + separator + separator + result.getSongTitle();
    		}
    		else {
    			activity.trackInfoTitle = item.getTitle();
    		}
    		
    		// The status reads online when getStatus() is non-zero, followed by one line each for
    		// current and unique listeners, peak listeners, maximum listeners and bitrate, joined
    		// by the platform line separator.
    		activity.trackInfoShoutcast =
    					((result.getStatus() != 0) ?
								activity.getString(com.bridalia.tilawahquran.playback.R.string.metadata_status_online) :
						activity.getString(com.bridalia.tilawahquran.playback.R.string.metadata_status_offline)) +
    					separator +
    					activity.getString(com.bridalia.tilawahquran.playback.R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners()) +
    					separator +
    					activity.getString(com.bridalia.tilawahquran.playback.R.string.metadata_peak_listeners, result.getPeakListeners()) +
    					separator +
    					activity.getString(com.bridalia.tilawahquran.playback.R.string.metadata_max_listeners, result.getMaxListeners()) +
    					separator +
    					activity.getString(com.bridalia.tilawahquran.playback.R.string.metadata_bitrate, result.getBitrate());
    	}
    	// Artist, album and year are blanked for every result handled here, so onPrepareDialog
    	// hides those three sections for it.
    	activity.trackInfoArtist = "";
    	activity.trackInfoAlbum = "";
    	activity.trackInfoYear = "";
    	activity.trackInfoDescription = item.getDescription();
    }
    
    /**
     * Clears the loader and pending item first so a new Track Info request can start, then posts
     * the display step to the UI thread through the handler.
     */
    private void postTrackInfoLoaded(AudioItem item, final LoadedTrack result) {
		// Allow loaders to be re-instantiated.
		trackInfoLoader = null;
		pendingItem = null;
		
		if (handler != null) {
			handler.post(new Audio103310$ShowTrackInfoRunnable(this, item, result));
		}
    }
    
    static boolean isFeatureEnabled() {
    	return true;
    }
    
    /** True if the audio cache service holds a file for the given URI. */
    static boolean isCached(Audio103310 activity, String uri) {
    	// Only a bound cache service can answer; a null or empty URI is never reported as cached,
    	// and otherwise the answer is whether the service's path for it exists on disk.
    	return activity.audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(activity.audioCacheService.getPath(uri)).exists();
    }
    
    static void onTrackInfoLoaded(Audio103310 activity, AudioItem item, LoadedTrack result) {
    	activity.postTrackInfoLoaded(item, result);
    }
    
    /**
     * Hand a new playlist to the audio service, keeping the service's current track selected
     * when the new playlist holds the same tracks.
     */
    static void updateServicePlaylist(Audio103310 activity, Playlist newPlaylist) {
    	// Does nothing without a bound service or a new playlist; when the service has no playlist
    	// yet, newPlaylist is handed over without a state copy.
    	if (activity.audioService != null && newPlaylist != null) {
    		Playlist current = activity.audioService.getPlaylist();
    		if (current != null) {
    			Playlist.validate();
    			// When the service's playlist is equal to this activity's current one, newPlaylist
    			// is handed over as it is, with only the player state copied.
    			if (!current.isEqualTo(activity.playlist)) {
    				// Otherwise the service must be playing a playlist that is the same as
    				// newPlaylist; if not, the method returns and the service keeps what it plays.
    				if (!current.isSameAs(newPlaylist)) {
    					return;
    				}
    				// The old index is kept only if the item there still matches the service's
    				// current item; otherwise the item is looked up in newPlaylist, first as an
    				// item and then by its URI.
    				int index = current.getCurrentIndex();
    				if (index == -1 || !AudioItem.isSame(current.getItem(index), activity.audioService.getCurrentItem())) {
    					AudioItem item = activity.audioService.getCurrentItem();
    					if (item != null) {
    						index = newPlaylist.indexOf(item);
    						if (index == -1) {
    							index = newPlaylist.indexOfUri(item.getUri());
    						}
    					}
    					else {
    						index = -1;
    					}
    				}
    				// An index of -1 or one out of range leaves newPlaylist's own current index
    				// untouched.
    				if (newPlaylist.isValidIndex(index)) {
    					newPlaylist.setCurrentIndex(index);
    				}
    			}
    			// Copying the player state carries playing or paused status over to the playlist
    			// the service is about to use.
    			newPlaylist.setPlayerState(activity.audioService.getState());
    		}
    		activity.audioService.setPlaylist(newPlaylist);
    		activity.audioService.reloadPlaylist();
    	}
    }
    
    static void refreshPlayPauseButtons(Audio103310 activity, boolean playing) {
    	activity.updatePlayPauseButtons(playing);
    }
    
    static boolean isDebugEnabled() {
    	return false;
    }
    
    static boolean isNotLastBadStatusUrl(Audio103310 activity, String url) {
    	return activity.isNotLastBadStatusUrl(url);
    }
    
    static boolean isFeatureActive() {
    	return true;
    }
    
    static int resetTrackInfoScrollY(Audio103310 activity) {
    	activity.trackInfoScrollY = 0;
    	return 0;
    }
    
    static boolean isLoggingEnabled() {
    	return false;
    }
    
    static AudioItem clearPendingItem(Audio103310 activity) {
    	activity.pendingItem = null;
    	return null;
    }
    
    static Cancellable clearTrackInfoLoader(Audio103310 activity) {
    	activity.trackInfoLoader = null;
    	return null;
    }
    
    static void stopProgressTicker(Audio103310 activity) {
    	// Does nothing until both the ticker and the time view exist; otherwise it stops the
    	// ticker and makes the time view visible, whatever state the blink left it in.
    	if (activity.progressTicker != null && activity.currentTimeView != null) {
    		activity.progressTicker.stop();
    		activity.currentTimeView.setVisibility(View.VISIBLE);
    	}
    }
    
    static void resetSeekBar(Audio103310 activity) {
    	if (activity.seekBar == null) {
    		// The seek bar is looked up again because onStop clears the field; the time text is
    		// reset even when no seek bar is found.
    		activity.seekBar = (SeekBar)activity.findViewById(com.bridalia.tilawahquran.playback.R.id.seekbar);
    	}
    	if (activity.seekBar != null) {
    		activity.seekBar.setProgress(0);
    	}
    	activity.setCurrentTime("0:00");
    }
    
    static void startProgressTicker(Audio103310 activity) {
    	if (activity.progressTicker != null) {
    		activity.progressTicker.start();
    	}
    }
    
    static void updateIndicators(Audio103310 activity) {
    	// Redraws both indicators from the stored preferences rather than from the playlist.
    	activity.updateShuffleIndicator(activity.getPlaylistMode());
    	activity.updateRepeatIndicator(activity.getRepeatMode());
    }
    
    static void playFirstTrack(Audio103310 activity) {
    	// Starts playback at playlist index 0, with all the checks of playTrack.
    	activity.playTrack(0);
    }
    
    static boolean clearListNeedsUpdate(Audio103310 activity) {
    	activity.listNeedsUpdate = false;
    	return false;
    }
    
    static AudioCache clearAudioCache(Audio103310 activity) {
    	activity.audioCache = null;
    	return null;
    }
    
	/**
	 * Update the indicator that shows if Shuffle mode is enabled.
	 * @param mode The shuffle mode.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffleIndicator = (ImageView)findViewById(com.bridalia.tilawahquran.playback.R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(
								getResources().getDrawable(com.bridalia.tilawahquran.playback.R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(
								getResources().getDrawable(com.bridalia.tilawahquran.playback.R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(
								getResources().getDrawable(com.bridalia.tilawahquran.playback.R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Apply the shuffle mode to this activity's playlist and to the audio service's playlist,
	 * update the indicator and save the setting to the shared preferences.
	 * @param mode The shuffle mode to use.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			// Every switch to SHUFFLE reorders this playlist anew, even if it was already
			// shuffled.
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist newPlaylist = null;
		if (audioService != null) {
			newPlaylist = audioService.getPlaylist();
		}
		if (newPlaylist != null) {
			newPlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// The service's playlist is shuffled only when it does not already play in the
				// same order as this one, which avoids a second, different shuffle when it follows
				// this playlist's new order.
				if (this.playlist == null || !newPlaylist.playsInSameOrderAs(this.playlist)) {
					newPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// The mode is stored in the same preferences file that getPlaylistMode reads, so the menu
		// and the indicator follow it; commit writes it before returning.
		SharedPreferences prefs = getSharedPreferences("com.bridalia.tilawahquran.di.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// A null or empty message, as the menu handlers pass, shows no toast.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Update the indicator that shows the repeat mode.
	 * @param mode The repeat mode.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		// OFF and any unlisted mode show the off icon; ONE_TRACK and ALL_TRACKS each have their
		// own.
		ImageView repeatIndicator = (ImageView)findViewById(com.bridalia.tilawahquran.playback.R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(
															com.bridalia.tilawahquran.playback.R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(
															com.bridalia.tilawahquran.playback.R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(
															com.bridalia.tilawahquran.playback.R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(
									com.bridalia.tilawahquran.playback.R.drawable.ic_indicator_repeat_off));
			}
		}
	}
	
	/**
	 * Respond to actionbar options to set the repeat mode, and let the audio service know
	 * to respond to the change.
	 * @param mode The repeat mode to use.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// Unlike setPlaylistMode, the service is told about the repeat mode directly rather than
		// through its playlist.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.bridalia.tilawahquran.di.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Show the Pause button instead of the Play button while this activity's playlist
	 * is playing.
	 * @param isPlaying True if the audio service is playing.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		// Pause appears only when the service is playing and its playlist is the same as this one;
		// while another playlist plays, this screen keeps showing Play.
		boolean showPause = isPlaying && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(com.bridalia.tilawahquran.playback.R.id.play);
		}
        if (playButton != null) {
            if (showPause) {
            	playButton.setVisibility(View.GONE);
            }
            else {
            	// Show Play.
            	playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(com.bridalia.tilawahquran.playback.R.id.pause);
		}
        if (pauseButton != null) {
            if (showPause) {
            	pauseButton.setVisibility(View.VISIBLE);
            }
            else {
            	// Hide Pause.
            	pauseButton.setVisibility(View.GONE);
            }
        }
	}
	
	/**
	 * A null URL counts as bad, so a live stream without a URI never starts a fetch.
	 */
	private boolean isNotLastBadStatusUrl(String url) {
		if (url == null) {
			return false;
		}
		else if (url.equals(lastBadStatusUrl)) {
			return false;
		}
		return true;
	}

	/**
	 * Selects the index in this playlist, hands the whole playlist to the service, and starts it
	 * with a PLAY intent carrying the index in the TRACK_INDEX extra.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		// The adapter is asked with the playlist index as its position; nothing is sent when it
		// has no item there or when audioService is null.
		if ((AudioItem)getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reloadPlaylist();
			audioService.setResumePending(false);
			Intent i = new Intent(audioService.getPlayAction(), null, this,
								audioService.getClass());
			i.putExtra("com.bridalia.tilawahquran.di.extra.TRACK_INDEX", index);
			startService(i);
			// Clear the title view so that it is looked up again when the new title arrives.
			trackTitleView = null;
			
			// Without a binding, the same PLAY intent is reused to bind the service; when already
			// bound the seek bar is refreshed at once.
			if (!serviceBound) {
				serviceBindRequested = true;
	    		bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
    		}
    		else {
				updateSeekBar();
    		}
		}
	}
	
	/**
	 * One Toast is reused, so a new message replaces the text of one still showing rather than
	 * queueing another behind it.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Asks the playlist manager to load the named JSON file, passing the maximum age in
	 * milliseconds; the result arrives later as a broadcast to playlistManagerReceiver.
	 */
	private void loadPlaylist(long durationMilliseconds) {
		Intent i = new Intent("com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.action.LOAD", null,
				this, Audio103310_PlaylistManager.class);
		i.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", "Audio103310_playlist.json");
		i.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.MAX_AGE_MILLISECS", durationMilliseconds);
		startService(i);
	}
	
	/**
	 * Saves the first visible row and its pixel offset so setupList can restore the scroll with
	 * setSelectionFromTop; for example row 12 scrolled 30 px up stores listIndex 12 and listTop
	 * -30, and an empty list stores offset 0.
	 */
	private void saveListState() {
		int visiblePosition = getListView().getFirstVisiblePosition();
		View topOfListView = getListView().getChildAt(0);
		int topViewOffset = (topOfListView == null) ? 0 : topOfListView.getTop(); 
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putInt("listIndex", visiblePosition);
    			editor.putInt("listTop", topViewOffset);
    			
    			// Player state and current track are written only when a playlist exists; the
    			// scroll keys are written regardless.
    			if (playlist != null) {
    				editor.putString("playerState", playlist.getPlayerState().name());
    				editor.putInt("currentTrack", playlist.getCurrentIndex());
    			}
    			editor.commit();
    		}
    	}
	}
	
	/**
	 * Same means the playlist comparison isSameAs, not object identity; the result is false
	 * whenever the service or the playlist is missing.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSameAs(audioService.getPlaylist());
	}
	
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return (manager == null) ?
				true : // allow the option to load
					manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Checks run in order: external storage mounted, a playlist present, a valid index, not a live
	 * stream, and a phone radio for ringtones; the first failure shows a toast, and only when all
	 * pass is SetRingtoneService started with the item, the playlist folder and the type, its
	 * outcome coming back to setRingtoneReceiver.
	 */
	private void setRingtoneForPosition(int position, int type) {
		// Only possible when external storage is mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				else {
					item = null;
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this,
								getString(com.bridalia.tilawahquran.playback.R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, com.bridalia.tilawahquran.playback.R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else {
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.bridalia.tilawahquran.di.SetRingtoneService.AUDIO_ITEM", item);
						i.putExtra("com.bridalia.tilawahquran.di.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						i.putExtra("com.bridalia.tilawahquran.di.SetRingtoneService.RINGTONE_TYPE", type);
						startService(i);
					}
				}
				else {
					Toast.makeText(this, com.bridalia.tilawahquran.playback.R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, com.bridalia.tilawahquran.playback.R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this,
					getString(com.bridalia.tilawahquran.playback.R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Only the three RingtoneManager types used in this class are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(com.bridalia.tilawahquran.playback.R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(com.bridalia.tilawahquran.playback.R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(com.bridalia.tilawahquran.playback.R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	
	private Intent createShareIntent() {
    	String nowPlaying = "";
		// With a service track, the service's now-playing text is used unless it equals the
		// no_track string, and the current item's URI is appended when the item shows it.
		if (audioService != null && audioService.hasTrack()) {
    		String track = audioService.getNowPlayingText();
    		if (track != null && track.length() > 0) {
    			if (!track.equals(getString(com.bridalia.tilawahquran.playback.R.string.no_track))) {
    				nowPlaying = getString(com.bridalia.tilawahquran.playback.R.string.listening_to, track); 
    			}
    		}
			AudioItem itemWithServiceIndex = audioService.getCurrentItem();
			if (itemWithServiceIndex != null) {
				if (itemWithServiceIndex.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += itemWithServiceIndex.getUri();
				}
			}
    	}
		else {
			if (playlist != null) {
				// Without a service track, the text comes from this playlist's current item, if it
				// has one.
				if (playlist.getCurrentIndex() != -1) {
					nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
				}
			}
		}
		// If nothing was found, the text falls back to the listening_to string with the station
		// name.
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(com.bridalia.tilawahquran.playback.R.string.listening_to,
        			ActionBarHelper.getStationName(this,
        															themeId));
		}
    	
		Intent i = new Intent(Intent.ACTION_SEND);
    	i.setType("text/plain");
    	i.putExtra(Intent.EXTRA_TEXT, nowPlaying);
    	return i;
	}
	
	/**
	 * Build the "listening to" text for an item, used in a share intent.
     * @param selectedItem
     * @return
     */
    private String buildNowPlayingText(AudioItem selectedItem) {
    	String nowPlaying;
    	
    	// For example title T, artist A, no album and year Y give "T (A, Y)", which is then
    	// wrapped in the listening_to string.
    	if (selectedItem != null) {
			nowPlaying = selectedItem.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String artist, album, year;
				artist = selectedItem.getArtist();
				album = selectedItem.getAlbum();
				year = selectedItem.getYear();
				
				boolean hasArtist = false;
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				boolean hasAlbum = false;
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				boolean hasYear = false;
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				
				// The parenthesis is added only when at least one of artist, album or year is
				// present, with ", " only between present parts.
				if(hasArtist || hasAlbum || hasYear) {
					nowPlaying = nowPlaying + " (";
					if (hasArtist) {
						nowPlaying = nowPlaying + artist;
						if (hasAlbum) {
							nowPlaying = nowPlaying + ", " + album;
						}
						if (hasYear) {
							nowPlaying = nowPlaying + ", " + year;
						}
					}
					else if (hasAlbum) {
						nowPlaying = nowPlaying + album;
						if (hasYear) {
							nowPlaying = nowPlaying + ", " + year;
						}
					}
					else if (hasYear) {
						nowPlaying = nowPlaying + year;
					}
					nowPlaying = nowPlaying + ")";
				}
				
				if (selectedItem.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += selectedItem.getUri();
				}
			}
			else {
				// Without a title, fall back to the item's URI.
				String dText = selectedItem.getUri();
		    	if (dText != null && dText.length() > 0) {
					nowPlaying = selectedItem.getUri();
				}
		    	else {
		    		nowPlaying = "";
		    	}
			}
    	}
    	else {
    		nowPlaying = "";
    	}
		
		// Empty text is returned without the listening_to wrapper, so callers can test its length
		// and choose their own fallback.
		return (nowPlaying.length() > 0) ? getString(com.bridalia.tilawahquran.playback.R.string.listening_to, nowPlaying) : nowPlaying;
    }
    
	/**
	 * Hide the indeterminate progress spinner.
	 */
	final void hideProgressIndicator() {
		// Clearing the action view puts the refresh icon back; resetting the flag also drops any
		// request waiting for the menu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenActionReady = false;
	}
	
	/**
	 * Show the indeterminate progress spinner, or remember to show it once the menu exists.
	 */
	private void showProgressIndicator() {
		// When the refresh item exists the spinner replaces it now; otherwise onCreateOptionsMenu
		// shows it once the item is created.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(com.bridalia.tilawahquran.playback.R.layout.actionbar_indeterminate_progress);
			startProgressWhenActionReady = false;
		}
		else {
			startProgressWhenActionReady = true;
		}
	}
	
    /**
     * Saved in the instance state so a spinner requested before recreation comes back in
     * onCreateOptionsMenu.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is saved in the instance
     * state.
     */
    private boolean refreshNeeded;
    /**
     * True when the playlist is handled through Audio103310_PlaylistManager, loaded, expanded and
     * saved there, instead of being built inline.
     */
    private boolean playlistExpandable;
	
	@Override protected void onRestart() {
		super.onRestart();
		// For an expandable playlist the manager's stored status picks the action: EXPANDED starts
		// a new expansion and SAVED reloads with a one-day maximum age; any other status does
		// nothing.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			
			PlaylistStatus status = Audio103310_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24);
			}
		}
	}
	
	/**
	 * Builds a shell playlist carrying only name, load mode, shuffle and repeat modes, hands it to
	 * the manager through a static setter, and sends the resource ids of the four track arrays for
	 * the manager to expand and then save.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio103310_PlaylistManager.class);
		
		Playlist pl = new PlaylistExpander(this)
								.setName("Audio103310/playlist_551160_495624_103310")
								.setLoadMode(PlaylistLoadMode.AUTOMATIC)
								.setPlaylistMode(getPlaylistMode())
								.setRepeatMode(getRepeatMode())
								.setClassName(getClass().getName())
								.build();
		// If no shell could be built, a toast explains it and the list is set up again from the
		// current playlist.
		if (pl != null) {
			Audio103310_PlaylistManager.setPlaylist(pl);
			i.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILES_RES_ID",
							com.bridalia.tilawahquran.playback.R.array.Audio103310_track_files);
			i.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.TITLES_RES_ID",
							com.bridalia.tilawahquran.playback.R.array.Audio103310_track_titles);
			i.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							com.bridalia.tilawahquran.playback.R.array.Audio103310_track_descriptions);
			i.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							com.bridalia.tilawahquran.playback.R.array.Audio103310_track_types);
			i.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", "Audio103310_playlist.json");
			i.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			// The spinner stays until hideProgressIndicator runs, which happens at the latest in
			// onStop.
			showProgressIndicator();
		}
		else {
			Toast.makeText(this,
							com.bridalia.tilawahquran.playback.R.string.unable_to_expand_playlist,
							Toast.LENGTH_LONG)
					.show();
			setupList(getListView());
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		
		// Items not handled by this switch go first to ActionBarHelper and then to the superclass.
		switch (item.getItemId()) {
			case com.bridalia.tilawahquran.playback.R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
											audioService.getClass()));
				}
				processed = true;
				break;
			case com.bridalia.tilawahquran.playback.R.id.refresh:
				saveListState();
				expandPlaylist();
				processed = true;
				break;
			case com.bridalia.tilawahquran.playback.R.id.share:
				startActivity(createShareIntent());
				processed = true;
				break;
			// The shuffle cases leave processed false, so ActionBarHelper and the superclass also
			// get these items.
			case com.bridalia.tilawahquran.playback.R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case com.bridalia.tilawahquran.playback.R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case com.bridalia.tilawahquran.playback.R.id.repeat_mode_off:
				// Repeat changes need a playlist; without one the item falls through to the
				// helpers.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					processed = true;
				}
				break;
			case com.bridalia.tilawahquran.playback.R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				}
				break;
			case com.bridalia.tilawahquran.playback.R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
				}
				break;
			case com.bridalia.tilawahquran.playback.R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
					if (service != null && service.hasTrack()) {
						// The list row is the playlist index minus listOffset, the reverse of the
						// mapping used for clicks.
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
						processed = true;
						break;
					}
				}
				// Reached when there is no playlist or the service has no track.
				Toast.makeText(this, com.bridalia.tilawahquran.playback.R.string.no_current_track,
								Toast.LENGTH_LONG).show();
				processed = true;
				break;
		}
		
		if (!processed) {
			processed = ActionBarHelper.handleOptionItem(this, item);
			if (!processed) {
				processed = super.onOptionsItemSelected(item);
			}
		}
		
		return processed;
	}
	
	/** Fill the views of the Track Info dialog, or start loading the track info. */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Each of the artist, album, year, stream status and description sections has a heading, a
		// line and a text view, all shown only when the section's field is non-empty and hidden
		// otherwise.
		super.onPrepareDialog(id, dialog);
		
		if (id == TRACK_INFO_DIALOG) {
			// The views are filled only while showingTrackInfo is set and the dialog view has been
			// inflated.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView)trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.title_text);
				View lv = null;
				if (tv != null) {
					// An empty or missing title shows the track_has_no_title string instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					}
					else {
						tv.setText(getString(com.bridalia.tilawahquran.playback.R.string.track_has_no_title));
					}
				}
				
				View heading = trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.artist_heading);
				lv = trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (lv != null) {
						lv.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (lv != null) {
						lv.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.album_heading);
				lv = trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (lv != null) {
						lv.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (lv != null) {
						lv.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.year_heading);
				lv = trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (lv != null) {
						lv.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (lv != null) {
						lv.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.shoutcast_heading);
				lv = trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (lv != null) {
						lv.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (lv != null) {
						lv.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.description_heading);
				lv = trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (lv != null) {
						lv.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						final ScrollView sv =
								(ScrollView)trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.scrollview);
						if (sv != null) {
							// Posting to the scroll view delays the scroll until the new text has
							// been laid out.
							sv.post(new Audio103310$ScrollToPositionRunnable(this, sv));
						}
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (lv != null) {
						lv.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == CANCELABLE_PROGRESS_DIALOG) {
			// For the progress dialog the load begins here, by one of three routes: a live stream,
			// a bundled asset, or any other URI.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// A stream whose URI is null or equals lastBadStatusUrl is not fetched again;
					// an empty result is posted straight away.
					if (isNotLastBadStatusUrl(item.getUri())) {
						pendingItem = item;
						AudioPlaylistTrackListener listener =
								new AudioPlaylistTrackListener(this, item);
						StreamInfoTask fetchTask = new StreamInfoTask(listener);
						trackInfoLoader = fetchTask;
						fetchTask.execute(item.getUri());
					}
					else {
						postTrackInfoLoaded(item, LoadedTrack.empty());
					}
				}
				else {
					pendingItem = item;
					AudioPlaylistInfoCallback callback =
							new AudioPlaylistInfoCallback(this, item);
					// Assets are opened relative to the playlist folder when it is non-empty; for
					// example folder f and file a.mp3 open f/a.mp3.
					if (item.isAsset()) {
						MetadataLoadTask loadTask = new MetadataLoadTask(callback);
						trackInfoLoader = loadTask;
						try {
							String fileName = item.getUri();
							String dir = playlist.getFolder();
							if (dir != null && !"".equals(dir)) {
								fileName = dir + "/" + fileName;
							}
							loadTask.execute(new AssetFileDescriptor[] {getAssets().openFd(fileName)});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new AudioPlaylistInfoRunnable(this, item));
							}
						}
					}
					else {
						StreamFetchTask fetchTask = new StreamFetchTask(callback);
						trackInfoLoader = fetchTask;
						fetchTask.execute(item.getUri());
					}
				}
			}
			else {
				// With no pending item there is nothing to load, so an error runnable is posted.
				if (handler != null) {
					handler.post(new AudioPlaylistInfoErrorRunnable(this));
				}
			}
		}
	}
	
	/**
	 * In case we go into the background while the Track Info dialog is open.
	 * @param outInstanceState Bundle
	 */
	@Override public void onSaveInstanceState(Bundle outInstanceState) {
		// Saves the list scroll state, the pending Track Info item, the dialog's scroll position
		// and contents, and the progress and refresh flags, under the keys onCreate reads back.
		super.onSaveInstanceState(outInstanceState);
		// The list state is also kept in the field, so onResume restores it even when the activity
		// is not recreated.
		listState = getListView().onSaveInstanceState();
		outInstanceState.putParcelable("listState", listState);
		
		// The pending item is written only when set, so a missing key reads back as null in
		// onCreate.
		if (pendingItem != null) {
			outInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outInstanceState.putString("LastBad7Html", lastBadStatusUrl);
		outInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(com.bridalia.tilawahquran.playback.R.id.scrollview);
			if (sv != null) {
				// The scroll position is read live from the dialog's scroll view and kept in
				// trackInfoScrollY as well.
				trackInfoScrollY = sv.getScrollY();
				outInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		// Save the metadata in case the activity is restarted while the Track Info dialog
		// is displayed.
		outInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		outInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		outInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		outInstanceState.putString("TrackInfoYear", trackInfoYear);
		outInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		
		// Show refresh option and progress on restart if needed.
		outInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
		outInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
		outInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outInstanceState.putString("StatusText", statusText);
	}
	
	/**
	 * Set when saving or restoring state, consumed and cleared in onResume.
	 */
	private Parcelable listState;
	
	/** Offset added to list positions to get playlist indexes. */
	private int listOffset;
	
	@Override protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Read here as well as in onSaveInstanceState so a recreated activity restores the scroll
		// in onResume.
		listState = state.getParcelable("listState");
	}
	
	/**
	 * On resume we restore the list position saved in onSaveInstanceState.
	 */
	@Override protected void onResume() {
		super.onResume();
		
		// Restored once and then cleared, so a later resume does not jump back to an old position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == com.bridalia.tilawahquran.playback.R.id.play) {
				if (audioService != null) {
					// Ensure the playlist we selected is used in preference to whatever was
					// used before in the service.
					audioService.setPlaylist(playlist);
					audioService.reloadPlaylist();
					Intent i = new Intent(audioService.getPlayAction(), null, this,
										audioService.getClass());
					// The current index goes along in the intent, or 0 when there is no playlist;
					// nothing is sent while the service is not bound.
					i.putExtra("com.bridalia.tilawahquran.di.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
   					i.putExtra("com.bridalia.tilawahquran.di.extra.PLAYER_TYPE", 0);
					startService(i);
				}
			}
			else if (id == com.bridalia.tilawahquran.playback.R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
											audioService.getClass()));
				}
			}
			else if (id == com.bridalia.tilawahquran.playback.R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
											audioService.getClass()));
				}
			}
			else if (id == com.bridalia.tilawahquran.playback.R.id.prev) {
				// When the service plays this same playlist it moves to the other track; otherwise
				// only the selection in this playlist moves and the list redraws to show it.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
											audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = ((BaseAdapter)getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
										com.bridalia.tilawahquran.playback.R.string.error_no_playlist,
										Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			else if (id == com.bridalia.tilawahquran.playback.R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this,
											audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter adapter = ((BaseAdapter)getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
										com.bridalia.tilawahquran.playback.R.string.error_no_playlist,
										Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			else if (id == com.bridalia.tilawahquran.playback.R.id.indicator_shuffle_box) {
				// The shuffle box toggles between the two modes with a confirmation toast.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(com.bridalia.tilawahquran.playback.R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(com.bridalia.tilawahquran.playback.R.string.audio_shuffle_is_off));
				}
			}
			else if (id == com.bridalia.tilawahquran.playback.R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
				// toast for each step.
				switch (mode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(com.bridalia.tilawahquran.playback.R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(com.bridalia.tilawahquran.playback.R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF,
								getString(com.bridalia.tilawahquran.playback.R.string.repeat_is_off));
						break;
				}
			}
		}
	}
	
	final RepeatMode getRepeatMode() {
		// The stored preference wins and defaults to OFF when absent; the playlist, service and
		// OFF fallbacks run only if no mode came from preferences.
		RepeatMode repeatMode = null;
		SharedPreferences prefs =
				getSharedPreferences("com.bridalia.tilawahquran.di.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
														RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}
	
	final PlaylistMode getPlaylistMode() {
		// Same lookup as getRepeatMode, with SEQUENTIAL as the stored default and as the last
		// fallback.
		PlaylistMode playlistMode = null;
		SharedPreferences prefs =
				getSharedPreferences("com.bridalia.tilawahquran.di.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
													PlaylistMode.SEQUENTIAL.name()));
		}
		
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return playlistMode;
	}
	
	/**
	 * Set in onRetainNonConfigurationInstance and reset on every pause.
	 */
	private boolean configChanging;
	
	@Override public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * The list position is saved on every pause, so setupList can restore it even after the
	 * activity is created anew.
	 */
	@Override protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		saveListState();
		configChanging = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Binding and receivers are set up here and released in onStop, so broadcasts reach this
		// activity only while it is started.
		ActivityLifecycleHelper.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getPlayerType(this);
		
		// Bind to the audio service
        if (!serviceBound && !serviceBindRequested) {
        	serviceBindRequested = true;
        	// The START intent is used only to bind; BIND_AUTO_CREATE creates the service if it is
        	// not already running.
        	Intent i = new Intent("com.bridalia.tilawahquran.di.audio.action.START", null, this,
        							AudioService.class);
        	i.putExtra("com.bridalia.tilawahquran.di.extra.PLAYER_TYPE", 0);
            bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is created only when its field is null, and onStop nulls the field after
        // unregistering, so each is registered once per start.
        if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.bridalia.tilawahquran.di.broadcast.STATE_CHANGED");
			filter.addAction("com.bridalia.tilawahquran.di.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.bridalia.tilawahquran.di.broadcast.POSITION_CHANGED");
			filter.addAction("com.bridalia.tilawahquran.di.broadcast.TRACK_CHANGED");
			filter.addAction("com.bridalia.tilawahquran.di.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio103310$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
        }
        if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.bridalia.tilawahquran.di.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.bridalia.tilawahquran.di.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio103310$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
        }
        if (playlistManagerReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio103310$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
        }
        
        // Brings the controls in line with the service; while no service is bound yet, the seek
        // bar is disabled.
        updateSeekBar();
	}
	
	/** Bring the seek bar, times and title in line with the audio service. */
	final void updateSeekBar() {
		// The seek bar is enabled only while the service plays a playlist that is the same as this
		// one.
		seekBar = (SeekBar)findViewById(com.bridalia.tilawahquran.playback.R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int result = audioService.getPosition();
					// A position of -1 from the service shows 0:00 and an empty bar; the total
					// time uses the same rule.
					if (result != -1) {
						seekBar.setProgress(result);
						setCurrentTime(TimeFormatter.format(result));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					result = audioService.getDuration();
					if (result != -1) {
						setTotalTime(TimeFormatter.format(result));
					}
					else {
						setTotalTime("0:00");
					}
					
					// While playing, progressRunnable is scheduled one second later to keep the
					// bar moving.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				
				// A new listener is set on every call, replacing any earlier one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	private void setTotalTime(String timeStamp) {
		// The total time view is looked up once and then kept.
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(com.bridalia.tilawahquran.playback.R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeStamp);
		}
	}
	
	/**
	 * Send an intent to the playlist manager to save the playlist to disk.
	 */
	final void savePlaylist() {
		// The playlist travels through a static setter on the manager, not inside the intent, so
		// it is set before the service is started.
		Intent i = new Intent("com.bridalia.tilawahquran.di.Audio103310.PlaylistManager.action.SAVE", null, this,
				Audio103310_PlaylistManager.class);
		i.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", "Audio103310_playlist.json");
		Audio103310_PlaylistManager.setPlaylist(playlist);
		startService(i);
	}
	
	/**
	 * Refresh the cache states of the listed tracks in the background.
	 */
	final void refreshPlaylistView() {
		// The task is kept in backgroundTask so onStop can cancel it.
		RefreshCacheTask refreshTask = new RefreshCacheTask();
		refreshTask.activity = this;
		backgroundTask = refreshTask;
		refreshTask.execute();
	}
	
	/** Show the current playback time. */
	final void setCurrentTime(String timeStamp) {
        if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(com.bridalia.tilawahquran.playback.R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeStamp);
		}
	}
	
	/**
	 * Set the status text shown in the track title view.
	 * @param status
	 */
	final void setTrackTitle(String status) {
		// statusText is updated even when the view is missing, so the text still reaches the saved
		// instance state.
		statusText = status;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(com.bridalia.tilawahquran.playback.R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Save the playlist unless the playlist manager is busy with it.
		if (playlistExpandable && !Audio103310_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		// A refresh task still running is cancelled so it cannot report to a stopped activity.
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		
		// Unbinding clears both flags so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The cached views are dropped so they are looked up again after a restart; a null
		// trackTitleView also makes updateSeekBar set the title again.
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		ActivityLifecycleHelper.onStop(this);
	}

	private BackgroundTask backgroundTask;
	
	@Override
	protected void onUserLeaveHint() {
	}

	private ServiceConnection cacheServiceConnection = new Audio103310$CacheServiceConnection(this);
	
	/** Defines callbacks for service binding, passed to bindService(). */
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);
	
	/** Set the list or update its data. */
	private void setupList(ListView listView) {
		if (listView != null) {
	        if (this.getListAdapter() == null) {
	        	this.setListAdapter(
	        			new PlaylistAdapter(this, playlist,
	        									com.bridalia.tilawahquran.playback.R.layout.audio_list_row_audio103310));
	        }
	        else {
	        	// Manually reset the playlist because all of the indicators may have changed.
	        	PlaylistAdapter pa = (PlaylistAdapter)getListAdapter();
	        	if (pa != null) {
	        		pa.setPlaylist(playlist);
	        	}
	        }
	        // --- Set the list scroll position if possible.
	        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if (prefs != null) {
	        	int visiblePosition = prefs.getInt("listIndex", 0);
	        	int viewOffset = prefs.getInt("listTop", 0);
	        	getListView().setSelectionFromTop(visiblePosition, viewOffset);
	        }
	        // When the list is marked for update, the first track starts if the service is idle,
	        // or if it is paused on another playlist; && binds tighter than ||, so an idle service
	        // alone is enough.
	        if (listNeedsUpdate && playlist != null && audioService != null) {
    			boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
    			
    			if (audioService.isIdle() || audioService.isPaused() && !samePlaylist) {
    				playTrack(0);
    			}
    			// The flag is cleared only on this branch, so a list marked for update with no
    			// playlist or no service stays marked.
    			listNeedsUpdate = false;
    		}
		}
	}
}
