/*
 * Drives a screen that lists one playlist of audio tracks and controls playback through a bound
 * AudioService, with a separate AudioCacheService used for downloads and cached positions.
 * Playlist loading, expanding and saving are delegated to Audio103342_PlaylistManager through
 * service intents, and its broadcasts, like those of the audio and ringtone services, arrive at
 * receivers registered in onStart and unregistered in onStop. The screen keeps its own
 * localPlaylist and compares it with the service's playlist to decide whether the transport
 * controls act through the service or only move the local selection. Shuffle and repeat modes are
 * stored in shared preferences and copied into both playlists. Track info is gathered by a
 * background task that is started when the progress dialog is prepared, and the result is shown in
 * a second dialog whose fields survive recreation through the saved instance state.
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
 * Activity that is also the click listener for the transport buttons and the shuffle and repeat
 * boxes, so onClick tells them apart by view id.
 */
public class Audio103342 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Shared by every instance and used once in onCreate to find the "button_grid" resource for
	 * the action bar setup.
	 */
	private static ButtonGridResolver buttonGridResolver = new ButtonGridResolver();
	
    private static boolean sharedFlag = true;

	/**
	 * Holds the most recent cache-state task so that onStop can cancel it; starting a new one in
	 * refreshPlaylistView replaces the reference.
	 */
	private BackgroundTask backgroundTask;
	private ImageView backgroundImage;
	/**
	 * The playlist shown in the list; it may or may not be the playlist the audio service is
	 * playing, which isPlayingFromPlaylist checks with isSameAs.
	 */
	Playlist localPlaylist;
	private TextView trackTitleView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView timeTotalView;
	TextView timeCurrentView;
	AudioCache audioCache;
	int themeId = -1;
	private StreamType playbackMode = StreamType.STREAM;
	/**
	 * A single Toast reused by showToast, so a new message replaces the text of the one on screen
	 * instead of queueing another.
	 */
	private Toast toast = null;
	/**
	 * Last text passed to setTrackTitle; it is saved under "StatusText" and put back into the
	 * title view in onCreate.
	 */
	String statusText;
	private Audio103342$AudioServiceReceiver audioServiceReceiver;
	private Audio103342$SetRingtoneReceiver ringtoneReceiver;
	private Audio103342$PlaylistManagerReceiver playlistReceiver;
	boolean cacheServiceBound;
	/**
	 * Set and cleared by the service connection; every use below checks it for null because the
	 * binding completes asynchronously after onStart.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * serviceBound records a finished binding, while bindRequested stops onStart or playTrack from
	 * calling bindService again while a bind is still pending; onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These switches gate which context menu entries are added and which selections are acted on;
	 * the share-action switch also decides whether the share menu item gets a ShareActionProvider
	 * or is removed.
	 */
	private boolean allowRingtone = true;
	private boolean allowNotification = true;
	private boolean allowAlarm = true;
	private boolean allowShare = true;
	private boolean allowShareActionFlag = true;
	/**
	 * The refresh menu item, known only once the options menu exists; if progress is requested
	 * before that, startProgressWhenActionReady carries the request until onCreateOptionsMenu.
	 */
	private MenuItem refreshItem;
	private boolean startProgressWhenActionReady;
	/**
	 * Set when the playlist can be expanded; onCreateOptionsMenu keeps the refresh item only when
	 * this is true.
	 */
	private boolean needRefreshAction;
	boolean blinkOn = false;
	/**
	 * Created while the activity is constructed, so runnables posted here run on that thread,
	 * which the track-info callbacks use to update views.
	 */
	private final Handler handler = new Handler();
	private boolean retainingInstance;
	/**
	 * Display rotation taken in onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Connection objects are created once per instance so that the same object can be passed to
	 * both bindService and unbindService.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	private Parcelable listState;
	/**
	 * Runs BlinkRunnable through a start and stop pair; showCurrentTime stops it and makes the
	 * current-time view visible again.
	 */
	ProgressController progressController = new ProgressController(new BlinkRunnable(this));
	/**
	 * Posted on the seek bar one second after updateControls sees the service playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable(this);
	/**
	 * True when the track resources can be expanded by the playlist manager; it decides whether
	 * onRestart reloads and onStop saves the playlist file.
	 */
	private boolean playlistIsExpandable;
	/**
	 * The trackInfo fields hold the content of the track-info dialog; they are filled by
	 * applyStreamMetadata or by callbacks, read in onPrepareDialog and kept across recreation by
	 * onSaveInstanceState.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Non-null while track info for this item is being fetched; it is saved as "GettingTrackInfo"
	 * so onCreate knows to reopen the track-info flow.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running fetch task, cancelled in onDestroy and cleared by showTrackInfo once a result is
	 * delivered.
	 */
	Cancellable trackInfoTask;
	/**
	 * Declared volatile so a write made on another thread is visible to the UI thread that
	 * compares against it in isNotLastBadStatusUrl.
	 */
	volatile String lastBadStatusUrl;
    /**
     * One-shot request honoured by bindListAdapter; onCreate clears it and bindListAdapter clears
     * it again once it has been acted on.
     */
    boolean autoPlay;
    /**
     * Added to every list row position to get the playlist index, and subtracted when scrolling to
     * the current track.
     */
    private int listOffset;

	static String formatTime(final int millis) {
		return TimeFormatter.format(millis);
	}

	/**
	 * Builds the share text for one item: the title, then a parenthesised list of whichever of
	 * artist, album and year are non-empty, then the URI if the item shows it. For example, title
	 * "T" with artist "R" and album "L" gives "T (R, L)"; with only a year "Y" it gives "T (Y)". A
	 * null item gives an empty description, which is still wrapped by the listening_to string.
	 */
	private String describeItem(final AudioItem item) {
		String description = "";
	    
		if (item != null) {
			description = item.getTitle();
			
			if ((description != null) && (description.length() > 0)) {
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();
				final boolean hasArtist = ((artist != null) && (artist.length() > 0));
				final boolean hasAlbum = ((album != null) && (album.length() > 0));
				final boolean hasYear = ((year != null) && (year.length() > 0));
				
				// The parentheses are added only when at least one of the three parts is present,
				// so a bare title never ends in "()".
				if (hasArtist || hasAlbum || hasYear) {
					description += " (";
					
					if (hasArtist) {
						description += artist;
						
						if (hasAlbum) {
							description += (", " + album);
						}
						
						if (hasYear) {
							description += (", " + year);
						}
					} else if (hasAlbum) {
						description += album;
						
						if (hasYear) {
							description += (", " + year);
						}
					} else if (hasYear) {
						description += year;
					}
					
					description += ")";
				}
				
				// The URI is appended after a space only when the item is set to show it.
				if (item.showsUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					
					description += item.getUri();
				}
			} else {
				// With no title, the URI alone becomes the description, or an empty string if the
				// URI is also empty.
				final String itemName = item.getUri();

				if ((itemName != null) && (itemName.length() > 0)) {
					description = item.getUri();
				} else {
					description = "";
				}
			}
		}

		return getString(R.string.listening_to, description);
	}

    /**
     * Checks the preconditions in order: external storage must be mounted, a playlist must exist,
     * the index must be valid, and the item must not be a live stream. Each failure shows its own
     * toast. Only when all checks pass is the item, its folder and the ringtone type handed to
     * SetRingtoneService, whose result comes back through ringtoneReceiver.
     */
    private void setRingtone(final int trackNumber, final int type) {
    	final String state = Environment.getExternalStorageState();
    	
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	if (localPlaylist != null) {
	        	final AudioItem item =
	        		(localPlaylist.isValidIndex(trackNumber) ? localPlaylist.getItem(trackNumber) : null);

	    		if (item != null) {
	    			if (item.getType().isLiveStream()) {
			    		Toast.makeText(
			    			Audio103342.this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
	    			} else if (!hasVoiceNetwork() && (type == RingtoneManager.TYPE_RINGTONE)) {
			    		Toast.makeText(
			    			Audio103342.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	    			} else {
						Intent intent = new Intent(Audio103342.this, SetRingtoneService.class);
						
						intent.putExtra("com.bridalia.tilawahquran.di.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.bridalia.tilawahquran.di.SetRingtoneService.AUDIO_FOLDER", localPlaylist.getFolder());
						intent.putExtra("com.bridalia.tilawahquran.di.SetRingtoneService.RINGTONE_TYPE", type);
						
						startService(intent);
	    			}
	    		} else {
		    		Toast.makeText(
		    			Audio103342.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    		}
	    	} else {
	    		Toast.makeText(Audio103342.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
    	} else {
    		Toast.makeText(
    			Audio103342.this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * Asks the playlist manager to load the playlist JSON file; the age limit is passed on as the
     * maximum acceptable age in milliseconds, and the result arrives as a broadcast to
     * playlistReceiver.
     */
    private void requestPlaylistLoad(final long ageMilliSecs) {
		Intent serviceIntent =
			new Intent("com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.action.LOAD", null, this, Audio103342_PlaylistManager.class);
		
		serviceIntent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", "Audio103342_playlist.json");
		serviceIntent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.MAX_AGE_MILLISECS", ageMilliSecs);
		
		startService(serviceIntent);
    }

    /**
     * Attaches localPlaylist to the list. The first call creates the adapter, and later calls swap
     * the playlist into the existing adapter so that the list is not rebuilt. It then restores the
     * scroll position stored by savePosition and, if autoPlay was requested, may start the first
     * track.
     */
    void bindListAdapter(final ListView listView) {
    	if (listView != null) {
    		if (getListAdapter() == null) {
    			setListAdapter(new PlaylistAdapter(this, localPlaylist, R.layout.audio_list_row_audio103342));
    		} else {
    			final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
    			
    			if (adapter != null) {
    				adapter.setPlaylist(localPlaylist);    				
    			}
    		}
    		
	        // getPreferences(0) gives this activity's private preferences, the same file
	        // savePosition writes "listIndex" and "listTop" into.
	        final SharedPreferences prefs = getPreferences(0);
	        
	        if (prefs != null) {
		        final int lastIndex = prefs.getInt("listIndex", 0);
		        final int lastTop = prefs.getInt("listTop", 0);
		        
		        getListView().setSelectionFromTop(lastIndex, lastTop);
	        }
	        
            // Auto-play needs both a playlist and a bound service; if either is missing the
            // request stays pending for a later call.
            if (autoPlay && (localPlaylist != null) && (audioService != null)) {
	        	final boolean samePlaylist = localPlaylist.isSameAs(audioService.getPlaylist()); 

	        	// Starts track 0 only when the service is doing nothing or is paused on a
	        	// different playlist, so a paused session of this same playlist is left alone.
	        	if (audioService.isIdle() || (audioService.isPaused() && !samePlaylist)) {
		        	playTrack(0);
	        	}
	        	
	        	autoPlay = false;
	        }
    	}
    }

    /**
     * Fills the track-info fields for a live stream from the stream metadata. When a song title is
     * known it goes under the item title after a blank line, so "Station" and "Song" give
     * "Station", an empty line, then "Song". The status block lists online or offline, then the
     * listener counts and bitrate, one per line. Missing metadata leaves only the title and an
     * empty status block.
     */
    static void applyStreamMetadata(final Audio103342 audio, final AudioItem item, final LoadedTrack metadata) {
    	// LoadedTrack.empty() is compared by identity here, so only that exact instance counts as
    	// no metadata.
    	if ((metadata != null) && (metadata != LoadedTrack.empty())) {
    		final String lineSeparator = System.getProperty("line.separator");
    		
    		if (metadata.getSongTitle().length() > 0) {
    			audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
    		} else {
    			audio.trackInfoTitle = item.getTitle();
    		}
    		
    		audio.trackInfoShoutcast = new StringBuilder()
    			.append(metadata.getStatus() != 0
    				? audio.getString(R.string.metadata_status_online)
    				: audio.getString(R.string.metadata_status_offline))
    			.append(lineSeparator)
    			.append(audio.getString(R.string.metadata_current_listeners,
    				Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
    			.append(lineSeparator)
    			.append(audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
    			.append(lineSeparator)
    			.append(audio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
    			.append(lineSeparator)
    			.append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
    			.toString();
    	} else {
    		audio.trackInfoTitle = item.getTitle();
    		audio.trackInfoShoutcast = "";
    	}
    	
    	// Streams carry no artist, album or year, so these are blanked to keep onPrepareDialog
    	// from showing values left over from an earlier track.
    	audio.trackInfoArtist = "";
    	audio.trackInfoAlbum = "";
    	audio.trackInfoYear = "";
    	audio.trackInfoDescription = item.getDescription();
    }

    /**
     * Called when a fetch finishes. Clearing the task and item first means onSaveInstanceState
     * stops saving "GettingTrackInfo", so a recreation will not start the fetch again. Building
     * the dialog content is then posted to the handler.
     */
    void showTrackInfo(final AudioItem audioItem, final LoadedTrack loadedTrack) {
		trackInfoTask = null;
		trackInfoItem = null;
		
		if (handler != null) {
			final Runnable trackInfoPoster = new ShowTrackInfoRunnable(this, audioItem, loadedTrack);
	
			handler.post(trackInfoPoster);
		}
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(final PlaylistMode mode) {
    	final ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
    	
    	if (shuffleIndicator != null) {
    		switch (mode) {
    			case SEQUENTIAL:
	        		shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	        		break;
    			case SHUFFLE:
	        		shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	        		break;
    			default:
	        		shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	        		break;
    		}
    	}
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, updates the indicator,
     * stores the mode name under "PLAYLIST_MODE", and shows the toast only when the text is
     * non-empty. Menu selections pass null and get no toast.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String toast) {
		final SharedPreferences prefs = getSharedPreferences("com.bridalia.tilawahquran.di.AudioActivity", 0);
		
		if (localPlaylist != null) {
			localPlaylist.setPlaylistMode(mode);
			
			// Turning shuffle on reshuffles the local list straight away rather than only changing
			// the mode.
			if (mode == PlaylistMode.SHUFFLE) {
				localPlaylist.shuffle();
			}
		}

		final Playlist servicePlaylist = ((audioService != null) ? audioService.getPlaylist() : null);
		
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);

			if (mode == PlaylistMode.SHUFFLE) {
				// The service playlist is shuffled only when it does not already play in the same
				// order as the local one; with no local playlist it is always shuffled. If both
				// lists already play in the same order, the service list keeps that order instead
				// of getting an independent shuffle.
				final boolean shuffle =
					((localPlaylist != null) ? !servicePlaylist.playsInSameOrderAs(localPlaylist) : true);
				
				if (shuffle) {
					servicePlaylist.shuffle();
				}				
			}
		}

		updateShuffleIndicator(mode);
		
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				// Stored by enum name, which getPlaylistMode turns back with valueOf.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((toast != null) && (toast.length() > 0)) {
			showToast(toast);
		}
    }

	private void updateRepeatIndicator(final RepeatMode mode) {
    	final ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
    	
    	if (repeatIndicator != null) {
    		switch (mode) {
    			case OFF:
	        		repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	        		break;
    			case ONE_TRACK:
	        		repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	        		break;
    			case ALL_TRACKS:
	        		repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	        		break;
    			default:
	        		repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	        		break;
    		}
    	}
    }

	/**
	 * Applies the repeat mode to the service and the local playlist, then the indicator, then
	 * stores it under "REPEAT_MODE" for getRepeatMode to read.
	 */
	private void setRepeatMode(final RepeatMode mode, final String toast) {
        if (audioService != null) {
        	audioService.setRepeatMode(mode);
        }
        
		if (localPlaylist != null) {
			localPlaylist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);

		final SharedPreferences prefs = getSharedPreferences("com.bridalia.tilawahquran.di.AudioActivity", 0);
		
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((toast != null) && (toast.length() > 0)) {
			showToast(toast);	
		}
    }

    /**
     * The pause button replaces the play button only when the service is playing and its playlist
     * is this screen's playlist; playback of another playlist shows the play button here.
     */
    void updatePlayPauseButtons(final boolean isPlaying) {
		final boolean showPause = (isPlaying && isPlayingFromPlaylist());
    	
    	// The button views are looked up lazily and cached, so this works even before onCreate has
    	// found them.
    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
    	
    	if (playButton != null) {
    		if (showPause) {
    			playButton.setVisibility(View.GONE);
    		} else {
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
		
    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
    	
    	if (pauseButton != null) {
    		if (showPause) {
    			pauseButton.setVisibility(View.VISIBLE);
    		} else {
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
    }

    /**
     * A track counts as cached when the cache service is bound, the URI is non-empty, and the file
     * at the cache service's path for that URI exists; with no bound cache service the answer is
     * false.
     */
    static boolean isCached(final Audio103342 audio, final String uri) {
    	return (audio.audioCacheService != null) && (uri != null) && (uri.length() > 0)
    		&& new File(audio.audioCacheService.getPath(uri)).exists();
    }

	/**
	 * A null URI returns false, so callers skip the fetch for it just as they do for the last URL
	 * that returned a bad status.
	 */
	boolean isNotLastBadStatusUrl(final String audioItemUri) {
		return (audioItemUri != null) && !audioItemUri.equals(lastBadStatusUrl);
	}

    /**
     * Makes trackNumber the current index, hands the local playlist to the service and asks it to
     * play that index. The adapter position is used directly as the track index here.
     */
    void playTrack(final int trackNumber) {
    	if (localPlaylist != null) {
    		localPlaylist.setCurrentIndex(trackNumber);
    	}

        final AudioItem item = (AudioItem)getListAdapter().getItem(trackNumber);

        if ((item != null) && (audioService != null)) {
        	// The service is given this playlist and told to reload it before the play intent
        	// arrives; a pending resume is cancelled so the explicit track choice wins.
        	audioService.setPlaylist(localPlaylist);
        	audioService.reloadPlaylist();
        	audioService.setResumePending(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, Audio103342.this, audioService.getClass());

            intent.putExtra("com.bridalia.tilawahquran.di.extra.TRACK_INDEX", trackNumber);
            
            startService(intent);

            // Clearing the cached view makes the next updateControls call load the service's
            // now-playing text into the title again.
            trackTitleView = null;
        	
        	// When the service is not bound yet, the same play intent is used to bind, and the
        	// controls are refreshed later through the connection; otherwise they are refreshed
        	// now.
        	if (!serviceBound) {
        		bindRequested = true;
        		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        	} else { 
        		updateControls();
        	}
        }
    }

    // Hands the current list to the audio service, keeping its current track where possible.
    static void syncServicePlaylist(final Audio103342 audio, final Playlist playlist) {
    	// With no bound service or a null playlist nothing happens. If the service has no
    	// playlist, the new one is handed over as it is.
    	if ((audio.audioService != null) && (playlist != null)) {
    		final Playlist servicePlaylist = audio.audioService.getPlaylist();
    		
    		if (servicePlaylist != null) {
    			Playlist.validate();
    			
    			// A service playlist that is neither equal to localPlaylist nor the same list as
    			// the new one belongs to some other playlist, so it is left untouched and nothing
    			// is handed over.
    			if (!servicePlaylist.isEqualTo(audio.localPlaylist)) {
    				if (!servicePlaylist.isSameAs(playlist)) {
    					return;
    				}
    				
    				// The service's current index is trusted only if the item at that index is the
    				// item actually playing. Otherwise the playing item is searched for in the new
    				// playlist, first by identity and then by URI, and -1 results when it is
    				// absent or nothing is playing.
    				int index = servicePlaylist.getCurrentIndex();
    				
    				if ((index == -1)
    					|| !AudioItem.isSame(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
    					final AudioItem currentItem = audio.audioService.getCurrentItem();
    					
    					if (currentItem != null) {
    						index = playlist.indexOf(currentItem);
    						
    						if (index == -1) {
    							index = playlist.indexOfUri(currentItem.getUri());
    						}
    					} else {
    						index = -1;
    					}
    				}
    				
    				// An index of -1 fails this check, so the new playlist then keeps its own
    				// current index.
    				if (playlist.isValidIndex(index)) {
    					playlist.setCurrentIndex(index);
    				}
    			}
    			
    			// The service's player state is copied so that the list shows the same playing or
    			// paused state as the service.
    			playlist.setPlayerState(audio.audioService.getState());
    		}
    		
    		audio.audioService.setPlaylist(playlist);
    		audio.audioService.reloadPlaylist();
    	}
    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(final String message) {
        if ((message != null) && (message.length() > 0)) {
        	if (toast == null) {
        		toast = Toast.makeText(Audio103342.this, "", Toast.LENGTH_SHORT);
        	}
        	
        	if (toast != null) {
	    		toast.setText(message);
	    		toast.show();
        	}
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(final int type) {
    	String name = null;

    	switch(type) {
	    	case RingtoneManager.TYPE_ALARM: {
	    		name = getString(R.string.alarm_sound); break;
	    	}
	    	
	    	case RingtoneManager.TYPE_NOTIFICATION: {
	    		name = getString(R.string.notification_sound); break;
	    	}
	    	
	    	case RingtoneManager.TYPE_RINGTONE: {
	    		name = getString(R.string.ringtone); break;
	    	}
	    	
	    	default: {
	    		throw new IllegalArgumentException("Invalid type: " + type);
	    	}
    	}
    	
    	return name;
    }

	private void setTimeTotal(final String timeTotal) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)this.findViewById(R.id.time_total);
		}
		
		if (timeTotalView != null) {
			timeTotalView.setText(timeTotal);
		}
	}

	final void setTimeCurrent(final String timeCurrent) {
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView)this.findViewById(R.id.time_current);
    	}
    	
    	if (timeCurrentView != null) {
    		timeCurrentView.setText(timeCurrent);
    	}
	}

	/**
	 * Builds a fresh playlist from the track resources and asks the playlist manager to expand it
	 * and save it to the JSON file afterwards. The new playlist is published through
	 * setCurrentPlaylist before the service starts, and the refresh spinner runs until the result
	 * comes back.
	 */
	final void expandPlaylist() {
		Intent serviceIntent =
			new Intent("com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio103342_PlaylistManager.class);
		
		final Playlist newPlaylist =
			new PlaylistExpander(this)
				.setName("Audio103342/playlist_551160_495624_103342")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setClassName(getClass().getName())
				.build();
		
		// If the playlist cannot be built, the user is told, and the existing localPlaylist is
		// bound so that the list still shows something.
		if (newPlaylist != null) {
			Audio103342_PlaylistManager.setCurrentPlaylist(newPlaylist);

			serviceIntent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILES_RES_ID", R.array.Audio103342_track_files);
			serviceIntent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio103342_track_titles);
			serviceIntent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio103342_track_descriptions);
			serviceIntent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio103342_track_types);
			serviceIntent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", "Audio103342_playlist.json");
			serviceIntent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(serviceIntent);

			showRefreshProgress();
		} else {
			Toast.makeText(Audio103342.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			// If unable to expand the playlist then attempt to bind to the adapter.
			bindListAdapter(getListView());
		}
	}

	/**
	 * The text is stored in statusText even when the view is missing, so that it can be saved and
	 * restored later.
	 */
	final void setTrackTitle(final String trackTitle) {
		statusText = trackTitle;
		
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	
    	if (trackTitleView != null) {
    		trackTitleView.setText(trackTitle);
    	}
	}

	/**
	 * The stored name is parsed with valueOf, which throws IllegalArgumentException for a name
	 * that matches no constant; with no stored value the default is OFF.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		final SharedPreferences prefs = getSharedPreferences("com.bridalia.tilawahquran.di.AudioActivity", 0);
		
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		if (repeatMode == null) {
			if (localPlaylist != null) {
				repeatMode = localPlaylist.getRepeatMode();
			} else if (audioService != null) {
	    		repeatMode = audioService.getRepeatMode();
	    	} else {
	    		repeatMode = RepeatMode.OFF;
	    	}
		}
		
		return repeatMode;
	}

	/**
	 * Reads the mode in the same way as getRepeatMode, defaulting to SEQUENTIAL when nothing is
	 * stored.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		final SharedPreferences prefs = getSharedPreferences("com.bridalia.tilawahquran.di.AudioActivity", 0);
		
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		
		if (playlistMode == null) {
			if (localPlaylist != null) {
				playlistMode = localPlaylist.getPlaylistMode();
	    	} else if (audioService != null) {
	    		playlistMode = audioService.getPlaylistMode();
	    	} else {
	    		playlistMode = PlaylistMode.SEQUENTIAL;
	    	}
		}
		
		return playlistMode; 
	}

	/**
	 * Stores the first visible row and the pixel offset of its top edge, so that bindListAdapter
	 * can call setSelectionFromTop with both. For example, row 7 scrolled 20 pixels up is stored
	 * as index 7 and top -20. The player state and current track are stored too when a playlist
	 * exists.
	 */
	private void savePosition() {
        final int index = getListView().getFirstVisiblePosition();
        final View v = getListView().getChildAt(0);
        final int top = ((v == null) ? 0 : v.getTop());

        final SharedPreferences prefs = getPreferences(0);
        
        if (prefs != null) {
	        final SharedPreferences.Editor editor = prefs.edit();
	
			if (editor != null) {
		        editor.putInt("listIndex", index);
		        editor.putInt("listTop", top);
		        
		        if (localPlaylist != null) {
		        	editor.putString("playerState", localPlaylist.getPlayerState().name());
		        	editor.putInt("currentTrack", localPlaylist.getCurrentIndex());
		        }
		        
		        editor.commit();
			}
        }
	}

    /**
     * True only when the service is bound, a local playlist exists, and the service is playing
     * that same playlist.
     */
    final boolean isPlayingFromPlaylist() {
    	final boolean is = (
    		(audioService != null) &&
    		(localPlaylist != null) &&
    		localPlaylist.isSameAs(audioService.getPlaylist())  
    	);
    	
    	return is;
    }

    /**
     * Stops the progress controller and makes the current-time view visible again; it does nothing
     * if that view has not been looked up yet.
     */
    static void showCurrentTime(final Audio103342 audio) {
    	if ((audio.progressController != null) && (audio.timeCurrentView != null)) {
    		audio.progressController.stop();
    		audio.timeCurrentView.setVisibility(View.VISIBLE);
    	}
    }

	/**
	 * A missing TelephonyManager is treated as having a voice network; otherwise any phone type
	 * other than NONE counts.
	 */
	private boolean hasVoiceNetwork() {
		final TelephonyManager telephonyManager =
				(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		final boolean hasVoiceNetwork =
			((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
		
		return hasVoiceNetwork;
	}

	/**
	 * Builds the share text from the first source that has something: the service's now-playing
	 * text plus the URI if the item shows it; otherwise the local current item through
	 * describeItem; otherwise the station name. The result is a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String description = "";
		
		if ((audioService != null) && audioService.hasTrack()) {
			final String trackTitle = audioService.getNowPlayingText();
			
			// The service's placeholder no_track text is not shared as a title.
			if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, trackTitle);
			}
			
			final AudioItem currentItem = audioService.getCurrentItem();
			
			if ((currentItem != null) && currentItem.showsUri()) {
				if (description.length() > 0) {
					description += " ";
				}
				
				description += currentItem.getUri();
			}
		} else if ((localPlaylist != null) && (localPlaylist.getCurrentIndex() != -1)) {
			description = describeItem(localPlaylist.getCurrentItem());
		}

		if (description.length() == 0) {
			description = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeId));
		}
		
		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
		
		return(shareIntent);
	}

    /**
     * Shows the spinner in the refresh action if the menu exists; otherwise it records the request
     * so that onCreateOptionsMenu starts it.
     */
    private void showRefreshProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		startProgressWhenActionReady = false;
    	} else {
    		startProgressWhenActionReady = true;
    	}
    }

    /**
     * Resets the seek bar to zero and the current time to "0:00", looking up the seek bar first if
     * it has not been cached.
     */
    static void resetProgress(final Audio103342 audio) {
    	if (audio.seekBar == null) {
    		audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
    	}
    	
    	if (audio.seekBar != null) {
    		audio.seekBar.setProgress(0);
    	}
    	
    	audio.setTimeCurrent("0:00");
    }

    /**
     * Also drops any deferred request, so a menu created later does not show a stale spinner.
     */
    final void hideRefreshProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(null);
    	}
    	
    	startProgressWhenActionReady = false;
    }

    /**
     * Brings the seek bar, times, title and play/pause buttons in line with the service. Controls
     * are enabled only while the service is playing this screen's playlist; otherwise the seek bar
     * is disabled and the rest is left as it is.
     */
    final void updateControls() {
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
    	
    	if (seekBar != null) {
    		final boolean canPlay = ((audioService != null) && isPlayingFromPlaylist());
    		
	    	if (canPlay) {
	    		seekBar.setEnabled(true);
	    		
		    	if (audioService.hasTrack()) {
		        	// Duration and position are in milliseconds, so the seek bar's range matches
		        	// the values passed to TimeFormatter.
		        	seekBar.setMax(audioService.getDuration());
	    			
			    	if (trackTitleView == null) {
			    		setTrackTitle(audioService.getNowPlayingText());
			    	}
	
			    	final int currentPosition = audioService.getPosition();
					
			    	// A value of -1 means unknown and is shown as "0:00".
			    	if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setTimeCurrent(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					
		        	final int duration = audioService.getDuration();
		        	
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
			    	} else {
			    		setTimeTotal("0:00");
			    	}
					
			    	// The position updater starts only while playing, and its first run comes one
			    	// second later.
			    	if (audioService.isPlaying()) {
			    		seekBar.postDelayed(positionUpdater, 1000L);
					}
		    	} else {
		    		seekBar.setProgress(0);
		    	}
	
				// A new seek listener is attached on each call; setting it replaces the previous
				// one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
				
		    	updatePlayPauseButtons(audioService.isPlaying());
	    	} else {
	    		seekBar.setEnabled(false);
	    	}
    	}
    }

	/**
	 * Publishes localPlaylist through setCurrentPlaylist, then asks the playlist manager to save
	 * it to the JSON file.
	 */
	final void savePlaylistToFile() {
		Intent serviceIntent =
			new Intent("com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.action.SAVE", null, this, Audio103342_PlaylistManager.class);
		
		serviceIntent.putExtra("com.bridalia.tilawahquran.di.PlaylistManager.extra.FILENAME", "Audio103342_playlist.json");
		
		Audio103342_PlaylistManager.setCurrentPlaylist(localPlaylist);
		
		startService(serviceIntent);
	}

	/**
	 * Does nothing when the controller is null.
	 */
	static void startProgressController(final Audio103342 audio) {
		if (audio.progressController != null) {
			audio.progressController.start();
		}
	}

	/**
	 * Refreshes both indicators from the stored modes.
	 */
	static void updateModeIndicators(final Audio103342 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	// Refreshes the cache states of the listed tracks in the background.
	final void refreshPlaylistView() {
		// The task gets this activity through a field, and its reference is kept so that onStop
		// can cancel it.
		final CacheStateTask cacheStateTask = new CacheStateTask();
		
		cacheStateTask.activity = this;
		backgroundTask = cacheStateTask;
		cacheStateTask.execute();
	}

	/* ==========================================================================================
	   High-level overrides.
	   ========================================================================================== */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before the default back handling, which finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		
		super.onBackPressed();
	}

	/* ==========================================================================================
	   Interface methods.
	   ========================================================================================== */

	@Override
	public void onClick(final View view) {
    	// Play hands the local playlist to the service and asks it to play the local current
    	// index, or index 0 without a playlist. Pause and stop go straight to the service. Each
    	// does nothing while the service is unbound.
    	if (view != null) {
			final int id = view.getId();
	
			if (id == R.id.play) {
				if (audioService != null) {
			    	audioService.setPlaylist(localPlaylist);
			    	audioService.reloadPlaylist();
			
			    	Intent intent = new Intent(audioService.getPlayAction(), null, Audio103342.this, audioService.getClass());
	
					final int index = ((localPlaylist != null) ? localPlaylist.getCurrentIndex() : 0);
					
					intent.putExtra("com.bridalia.tilawahquran.di.extra.TRACK_INDEX", index);					
	    			intent.putExtra("com.bridalia.tilawahquran.di.extra.PLAYER_TYPE", 0);
			        startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, Audio103342.this, audioService.getClass());
			        startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Audio103342.this, audioService.getClass());
			        startService(intent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go through the service only while it is playing this playlist;
				// otherwise they move the local current index and redraw the rows to show the new
				// selection.
				if (isPlayingFromPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, Audio103342.this, audioService.getClass());
			        startService(intent);
			    } else if (localPlaylist != null) {
			    	localPlaylist.previous();
			    	
			    	final BaseAdapter adapter = (BaseAdapter)getListAdapter();
			    	
			    	if (adapter != null) {
			    		adapter.notifyDataSetChanged();
			    	}
			    } else {
			    	Toast.makeText(Audio103342.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			    }
			} else if (id == R.id.next) {
				if (isPlayingFromPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, Audio103342.this, audioService.getClass());
			        startService(intent);
			    } else if (localPlaylist != null) {
			    	localPlaylist.advance(AdvanceMode.MANUAL);
			    	
			    	final BaseAdapter adapter = (BaseAdapter)getListAdapter();
			    	
			    	if (adapter != null) {
			    		adapter.notifyDataSetChanged();
			    	}
			    } else {
			    	Toast.makeText(Audio103342.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			    }
			} else if (id == R.id.indicator_shuffle_box) {
				// Only SEQUENTIAL turns shuffle on; any other stored mode turns it off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			    } else {
			    	setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			    }
		    } else if (id == R.id.indicator_repeat_box) {
				final RepeatMode repeatMode = getRepeatMode();
				
				// Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// naming the new mode.
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
		    }
    	}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// The item id carries the list row, set when the menu was built, and the group id selects
		// the action. A row id of -1 goes straight to the default handling.
		boolean handled = false;
		final int localIndex = item.getItemId();
		
		if (localIndex != -1) {
			// The row is turned into a playlist index by adding listOffset, in the same way as
			// onCreateContextMenu.
			final int trackIndex = (localIndex + listOffset);
			
			switch (item.getGroupId()) {
				// Download into the cache and play when done.
				case 11: {
					if (localPlaylist != null) {
			        	final AudioItem audioItem = localPlaylist.getItem(trackIndex);
			
			        	if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
				        	if (audioCacheService != null) {
					        	audioCacheService.download(audioItem.getUri(), false, true);
				        	} else {
						    	Intent serviceIntent =
									new Intent("com.bridalia.tilawahquran.di.AudioCache.action.DOWNLOAD",
										null, this.getApplicationContext(), AudioCacheService.class);				
							
								serviceIntent.putExtra("com.bridalia.tilawahquran.di.extra.FROM_URI", audioItem.getUri());
								serviceIntent.putExtra("com.bridalia.tilawahquran.di.extra.AUTOPLAY", true);
								
								startService(serviceIntent);
				        	}				        	
			        	}
			        }
					
					handled = true;
					break;
				}
				
				// Track info.
				case 6: {
					// Remembers the item and opens the fetching dialog (id 3); onPrepareDialog
					// then starts the fetch for trackInfoItem.
					if (localPlaylist != null) {
			        	final AudioItem audioItem = localPlaylist.getItem(trackIndex);
	
			        	if (audioItem != null) {
			        		audioItem.getType().isLiveStream();
			        		trackInfoItem = audioItem;
	
			        		showDialog(3);
						}
					}
					
					handled = true;
					break;
				}

				// Both of these groups start playback of the selected track.
				case 14: {
					playTrack(trackIndex);
					handled = true;
					break;
				}
				
				case 15: {
					playTrack(trackIndex);
					handled = true;
					break;
				}

				// Pause.
				case 16: {
			        // Pause and stop are sent only when the service is playing this playlist and
			        // the selected row is its current track; for any other row the selection is
			        // ignored.
			        if ((audioService != null) && (localPlaylist != null)) {
						final boolean paused =
							(localPlaylist.isSameAs(audioService.getPlaylist()) && localPlaylist.isCurrentIndex(trackIndex));

						if (paused) {
							audioService.reloadPlaylist();
							audioService.setResumePending(false);

							startService(new Intent(audioService.getPauseAction(), null, Audio103342.this, audioService.getClass()));
						}
					}
					
					handled = true;
					break;
				}

				// Stop.
				case 17: {
			        if ((audioService != null) && (localPlaylist != null)) {
						final boolean stopped =
							(localPlaylist.isSameAs(audioService.getPlaylist()) && localPlaylist.isCurrentIndex(trackIndex));
						
						if (stopped) {
							audioService.reloadPlaylist();
							audioService.setResumePending(false);

							startService(new Intent(audioService.getStopAction(), null, Audio103342.this, audioService.getClass()));
						}
					}
					
			    	handled = true;
					break;
				}

				// Restart from the beginning.
				case 18: {
					// For the current track the service seeks to 0 and the cached position is
					// reset. For any other track only the cached position is reset, which needs a
					// bound cache service. The rows are redrawn only if something changed.
					if ((audioService != null) && (localPlaylist != null)) {
						boolean changed = false;
						
						if (localPlaylist.isSameAs(audioService.getPlaylist()) && localPlaylist.isCurrentIndex(trackIndex)) {
				        	audioService.reloadPlaylist();
				        	audioService.setResumePending(false);
				        	audioService.seekTo(0);
				        	
				        	if (audioCacheService != null) {
				        		audioCacheService.setPosition(localPlaylist.getUri(trackIndex), 0);
				        	}
				        	
				        	changed = true;
				        } else if (audioCacheService != null) {
			        		audioCacheService.setPosition(localPlaylist.getUri(trackIndex), 0);
				        	changed = true;
			        	}
						
						if (changed) {
							final BaseAdapter adapter = (BaseAdapter)getListAdapter();
							
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
			        }
					
					handled = true;
			    	break;
				}

				// Delete the cached file.
				case 19: {
					// Deletes the item's cached file, either directly through the bound cache
					// service or through a DELETE intent.
					if (localPlaylist != null) {
			        	final AudioItem audioItem = localPlaylist.getItem(trackIndex);
			
			        	if (audioItem != null) {
				        	if (audioCacheService != null) {
				        		audioCacheService.deleteCachedFile(audioItem.getUri());
				        	} else {
					        	Intent serviceIntent =
									new Intent("com.bridalia.tilawahquran.di.AudioCache.action.DELETE",
										null, this.getApplicationContext(), AudioCacheService.class);				
							
								serviceIntent.putExtra("com.bridalia.tilawahquran.di.extra.FROM_URI", audioItem.getUri());
								
								startService(serviceIntent);
				        	}
			        	}
			        }
					
					handled = true;
					break;
				}

				case 13: {
					// Cancelling a download needs the bound cache service; without it this does
					// nothing.
					if ((localPlaylist != null) && (audioCacheService != null)) {
						final AudioItem audioItem = localPlaylist.getItem(trackIndex);
						
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					
					handled = true;
					break;
				}

				case 3: {
					// Each ringtone action is acted on only if its switch allows it, although the
					// selection is reported as handled either way.
					if (allowAlarm) {
						setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					
					handled = true;
					break;
				}

				case 2: {
					if (allowNotification) {
						setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					
					handled = true;
					break;
				}

				case 1: {
					if (allowRingtone) {
						setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					
					handled = true;
					break;
				}

				// Download into the cache without playing.
				case 12: {
					// Same as the download-and-play case, but with autoplay off.
					if (localPlaylist != null) {
			        	final AudioItem audioItem = localPlaylist.getItem(trackIndex);
	
			        	if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
				        	if (audioCacheService != null) {
					        	audioCacheService.download(audioItem.getUri(), false, false);
				        	} else {
						    	Intent serviceIntent =
									new Intent("com.bridalia.tilawahquran.di.AudioCache.action.DOWNLOAD",
										null, this.getApplicationContext(), AudioCacheService.class);				
							
								serviceIntent.putExtra("com.bridalia.tilawahquran.di.extra.FROM_URI", audioItem.getUri());
								serviceIntent.putExtra("com.bridalia.tilawahquran.di.extra.AUTOPLAY", false);
								
								startService(serviceIntent);
				        	}				        	
			        	}
			        }
					
					handled = true;
					break;
				}

				// Share.
				case 4: {
					// Shares the selected item's description, with the station name as the
					// fallback for empty text. If there is no playlist or no item at that index,
					// the user gets an error toast and no chooser is started.
					Intent intent = null;
					
					if (allowShare) {
						if (localPlaylist != null) {
				        	final AudioItem audioItem = localPlaylist.getItem(trackIndex);
				
				        	if (audioItem != null) {
				        		String description = describeItem(audioItem);
				        		
				        		if (description.length() == 0) {
				        			description = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeId));
				        		}
				        		
				        		intent = new Intent(android.content.Intent.ACTION_SEND);
				        		
				        		intent.setType("text/plain");
				        		intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
				        	} else {
					    		Toast.makeText(
					    				Audio103342.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				        	}
				        } else {
				    		Toast.makeText(Audio103342.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				        }
						
						if (intent != null) {
							startActivity(intent);
						}
					}
					
					handled = true;
					break;
				}

				default: {
					// Unknown groups go to the default handling.
					handled = super.onContextItemSelected(item);
					break;
				}
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	/**
	 * Inflates the layout and controls, wires the click listeners, sets up the action bar and the
	 * background image, and restores track-info state from the saved bundle. It then either starts
	 * an asynchronous playlist load, builds a fixed playlist from resources, or waits for a load
	 * or expansion already in progress.
	 */
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.audio_list);
		
        // The music controls are inflated from a stub; if inflation yields nothing the stub is
        // hidden.
        final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        
        if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            
            final View inflated = stub.inflate();
            
            if (inflated == null) {
            	stub.setVisibility(View.GONE);
            } else {
	            final TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
	            
	            if (trackTitle != null) {
		            // Color.parseColor throws IllegalArgumentException for an unparsable string;
		            // that is caught here and the default text color stays.
		            try {
		            	trackTitle.setTextColor(Color.parseColor("#bebebe"));
		            } catch (IllegalArgumentException e) {
		            }
	            }
            }
        }
        
    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
    	
    	if (playButton != null) {
			playButton.setOnClickListener(this);
    	}

    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
    	
    	if (pauseButton != null) {
    		pauseButton.setOnClickListener(this);
    	}

    	final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    	
    	if (prevButton != null) {
			prevButton.setOnClickListener(this);
    	}

    	final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    	
    	if (nextButton != null) {
			nextButton.setOnClickListener(this);
    	}
    	
    	final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
    	
    	if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);			
    	}
    	
    	final View repeatBox = findViewById(R.id.indicator_repeat_box);
    	
    	if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
    	}

		// The theme id is resolved only when it still holds the -1 default.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		final ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, buttonGridResolver.resolve(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

        final ListView listView = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio103342_background_image);
		}
		
		boolean showTrackInfo = false;
		
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			lastBadStatusUrl = icicle.getString("LastBad7Html");
			
			trackInfoItem = icicle.getParcelable("GettingTrackInfo");
			
			// The track-info flow must resume if a fetch was in progress (an item was saved) or if
			// the dialog was showing.
			showTrackInfo = ((trackInfoItem != null) ? true : showingTrackInfo);
			
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			
			statusText = icicle.getString("StatusText");
			
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			startProgressWhenActionReady = icicle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistIsExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}
		
		autoPlay = false;
		
		// When the playlist manager is idle: an expandable playlist is loaded asynchronously and
		// the refresh action is enabled; otherwise a fixed playlist is built from the four track
		// resource arrays and bound at once.
		if (!Audio103342_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable =
				Playlist.isExpandable(this, R.array.Audio103342_track_types, R.array.Audio103342_track_files);
			
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours. Zero is passed when track info was in progress, so the
				// load then uses a maximum age of zero.
				requestPlaylistLoad((!showingTrackInfo && !showTrackInfo) ? 86400000L : 0L);
			} else {
				localPlaylist =
					new PlaylistExpander(this).setName("Audio103342/playlist_551160_495624_103342").setTracks(
						this,
						R.array.Audio103342_track_files,
						R.array.Audio103342_track_titles,
						R.array.Audio103342_track_descriptions,
						R.array.Audio103342_track_types
					).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
					.setClassName(getClass().getName()).build();
				
				bindListAdapter(listView);
			}
		} else {
			// While the manager is already busy, the flags are worked out again only on a fresh
			// start, since a restored bundle already carried them; a running expansion gets the
			// refresh spinner.
			if (icicle == null) {
				playlistIsExpandable =
					needRefreshAction =
						Playlist.isExpandable(this, R.array.Audio103342_track_types, R.array.Audio103342_track_files);
			}
			
			if (Audio103342_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Makes the volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeApplier.apply(this);
		
		final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		// Menu items use the list row as their id and the action as their group (6 track info, 1
		// ringtone, 2 notification, 3 alarm, 4 share), matching the groups handled in
		// onContextItemSelected.
		super.onCreateContextMenu(contextMenu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		final int listIndex = info.position;
		final int trackIndex = (listIndex + listOffset);
		
		// Rows outside the playlist get no menu entries.
		if ((localPlaylist != null) && localPlaylist.isValidIndex(trackIndex)) {
        	final AudioItem item = localPlaylist.getItem(trackIndex);
        	
        	if (item != null) {
        		contextMenu.setHeaderTitle(item.getTitle());
        		contextMenu.add(6, listIndex, 0, R.string.audio_context_menu_track_info);
        	} else {
        		contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
    		
        	// The ringtone entry is added only on devices with a voice network, the same test
        	// setRingtone applies.
        	if (allowRingtone && hasVoiceNetwork()) {
    			contextMenu.add(1, listIndex, 0, R.string.audio_context_menu_ringtone);
    		}

        	if (allowNotification) {
    			contextMenu.add(2, listIndex, 0, R.string.audio_context_menu_notification_sound);
    		}

        	if (allowAlarm) {
    			contextMenu.add(3, listIndex, 0, R.string.audio_context_menu_alarm_sound);
    		}
        	
        	if (allowShare) {
        		contextMenu.add(4, listIndex, 0, R.string.audio_context_menu_share);
        	}
    	}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch(id) {
			// About.
			case 0: {
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			}

			// Track info.
			case 2: {
				final LayoutInflater inflater = LayoutInflater.from(this);
				
				// The inflated view is kept because onPrepareDialog fills it and
				// onSaveInstanceState reads its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
					.setOnCancelListener(new DialogCancelListener(this))
					.create();
	
				break;
			}

			// Fetching track info.
			case 3: {
				final ProgressDialog progressDialog = new ProgressDialog(this);
				
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes to LoadCancelListener.
				progressDialog.setOnCancelListener(new LoadCancelListener(this));

				break;
			}

			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
    	final MenuInflater inflater = getSupportMenuInflater();

    	inflater.inflate(R.menu.audio_list_options_menu, menu);
    	
    	// When sharing is allowed, the share item gets a provider loaded with the intent built at
    	// this moment; otherwise the item is removed.
    	if (allowShareActionFlag) {
	    	final MenuItem shareItem = menu.findItem(R.id.share);
	    	
	    	if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
	    	}
    	} else {
    		menu.removeItem(R.id.share);
    	}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
    	// The refresh item is kept only when needRefreshAction is set, and any spinner requested
    	// before the menu existed is started now.
    	if (needRefreshAction) {
    		refreshItem = menu.findItem(R.id.refresh);

    		if (startProgressWhenActionReady) {
    			showRefreshProgress();
    		}
    	} else {
    		refreshItem = null;
    		
    		menu.removeItem(R.id.refresh);
    	}
    	
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels an unfinished track-info fetch and drops the service and image references so
		// they are not kept past the activity.
		ActivityLifecycleHelper.onDestroy(this);
		
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// Rows map to playlist indexes through listOffset, and negative results are ignored.
		final int trackIndex = (position + listOffset);
		
    	if (trackIndex >= 0) {
        	playTrack(trackIndex);
    	}

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	
    	switch (item.getItemId()) {
			// Each case sets handled when it consumed the item; anything left unhandled goes to
			// ActionBarHelper and then to the superclass.
			case R.id.stop: {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Audio103342.this, audioService.getClass()));
				}
				
				handled = true;
				break;
			}
			
			case R.id.refresh: {
				// The scroll position is saved before expanding, so that bindListAdapter can
				// restore it once the new playlist arrives.
				savePosition();
				expandPlaylist();

				handled = true;
				break;
            }
            
        	case R.id.share: {
        		startActivity(createShareIntent());
        		
        		handled = true;
        		break;
        	}

			// The shuffle cases leave handled false, so after changing the mode the item is still
			// passed on to ActionBarHelper and the superclass.
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
		
		    case R.id.shuffle_mode_off: {
	    		setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		    	break;
		    }
		
		    case R.id.repeat_mode_off: {
				// The repeat mode changes only when a local playlist exists; otherwise the item
				// falls through to the later handlers.
				if (localPlaylist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				
		    	break;
		    }
		    
		    case R.id.repeat_mode_single: {
				if (localPlaylist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				
		    	break;
		    }
		    
		    case R.id.repeat_mode_all: {
				if (localPlaylist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				
		    	break;
		    }
		    
		    case R.id.goto_current_track: {
		    	// Scrolls to the current track only when the service has a track; otherwise it
		    	// shows the no-current-track toast.
		    	if (localPlaylist != null) {
		    		AudioService service = audioService;
		    		if (service != null && service.hasTrack()) {
		    			getListView().setSelection(localPlaylist.getCurrentIndex() - listOffset);
		    			handled = true;
		    			break;
		    		}
		    	}
		    	
	    		Toast.makeText(Audio103342.this, R.string.no_current_track, Toast.LENGTH_LONG).show();

	    		handled = true;
		    	break;
		    }

		    default: {
		    	break;
		    }
		}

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
		// Saves the list position on every pause, so bindListAdapter can restore it later.
		ActivityLifecycleHelper.onPause(this);
		
		super.onPause();
		
		savePosition();
		retainingInstance = false;
	}

	@Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
		super.onPrepareDialog(id, dialog);
		
		// For the info dialog, each section (artist, album, year, status, description) shows its
		// heading, divider and text only when its field is non-empty, and hides all three
		// otherwise. The title falls back to the no-title string.
		if (id == 2) {
			if (showingTrackInfo && (trackInfoView != null)) {
		        final TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
		        
		        if (titleText != null) {
		        	if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
		        		titleText.setText(trackInfoTitle);
		        	} else {
		        		titleText.setText(getString(R.string.track_has_no_title));
		        	}
		        }
		        
				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				
				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				
				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						
						if (scrollView != null) {
							// The scroll is posted so that it runs after the new text has been
							// laid out, restoring trackInfoScrollY.
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// For the progress dialog, the fetch for trackInfoItem is started here, so that
			// reopening the dialog after recreation also restarts the fetch.
			final AudioItem audioItem = trackInfoItem;
			
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					final String audioItemUri = audioItem.getUri();
					
					// A live stream whose URL matches lastBadStatusUrl is not queried again, and
					// the dialog is filled with empty metadata instead.
					if (isNotLastBadStatusUrl(audioItemUri)) {
						trackInfoItem = audioItem;
						final TrackCallback callback = new TrackCallback(this, audioItem);
	
						final StreamInfoTask fetchTask = new StreamInfoTask(callback);
	
						trackInfoTask = fetchTask;
						fetchTask.execute(new String[] {audioItem.getUri()});
					} else {
						showTrackInfo(audioItem, LoadedTrack.empty());
					}
				} else {
					trackInfoItem = audioItem;
					final TrackMetadataHandler callback = new TrackMetadataHandler(this, audioItem);
					
					// Asset tracks are read through an asset file descriptor; the path joins the
					// playlist folder and the URI, so folder "a" and URI "b.mp3" open "a/b.mp3",
					// and an empty or null folder uses the URI alone.
					if (audioItem.isAsset()) {
						final MetadataLoadTask loadTask = new MetadataLoadTask(callback);
	
						trackInfoTask = loadTask;
	
						try {
							final String uri = audioItem.getUri();
							final String folder = localPlaylist.getFolder();
							String filePath = (((folder != null) && !"".equals(folder)) ? (folder + "/" + uri) : uri);
							
							loadTask.execute(new AssetFileDescriptor[] {getAssets().openFd(filePath)});
						} catch (IOException e) {
							e.printStackTrace();
	
							trackInfoTask = null;
							trackInfoItem = null;
							
							if (handler != null) {
								final Runnable trackInfoErrorPoster = new ShowItemInfoRunnable(this, audioItem);
	
								handler.post(trackInfoErrorPoster);
							}
						}
					} else {
						// Other tracks have their metadata fetched from the URI.
						final StreamFetchTask fetchTask = new StreamFetchTask(callback);
	
						trackInfoTask = fetchTask;
						fetchTask.execute(new String[] {audioItem.getUri()});
					}
				}
			} else {
				// With no item to fetch, an error runnable is posted.
				if (handler != null) {
					final Runnable clearTrackInfoPoster = new TrackInfoErrorRunnable(this);
	
					handler.post(clearTrackInfoPoster);
				}
			}
		}
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
    	// Ticks the submenu entries that match the stored shuffle and repeat modes each time the
    	// menu is shown; any unknown repeat mode ticks "off".
    	final MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
    	
    	if (shuffleModeMenu != null) {
    		final SubMenu subMenu = shuffleModeMenu.getSubMenu();
    		
    		if (subMenu != null) {
    			final int modeItem =
    				((getPlaylistMode() == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
    			final MenuItem selectedItem = subMenu.findItem(modeItem);
    			
    			if (selectedItem != null) {
    				selectedItem.setChecked(true);
    			}
    		}
    	}

    	final MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
    	
    	if (repeatMenu != null) {
    		final SubMenu subMenu = repeatMenu.getSubMenu();
    		
    		if (subMenu != null) {
    			final RepeatMode repeatMode = getRepeatMode();
    			int modeItem;
    			
    			switch (repeatMode) {
    				case OFF:
	    				modeItem = R.id.repeat_mode_off;
	    				break;
    				case ONE_TRACK:
	    				modeItem = R.id.repeat_mode_single;
	    				break;
    				case ALL_TRACKS:
	    				modeItem = R.id.repeat_mode_all;
	    				break;
    				default:
	    				modeItem = R.id.repeat_mode_off;
	    				break;
    			}
    			
    			final MenuItem selectedItem = subMenu.findItem(modeItem);
    			
    			if (selectedItem != null) {
    				selectedItem.setChecked(true);
    			}
    		}
    	}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// After a restart, an expanded playlist is expanded again and a saved one is reloaded with
		// a 24 hour maximum age; any other status does nothing.
		if (playlistIsExpandable) {
			ActivityLifecycleHelper.onRestart();
			
			final PlaylistStatus status = Audio103342_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);

		// Only stored here; onResume applies it once the list exists and then clears it.
		listState = icicle.getParcelable("listState");
	}

	@Override
    protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// it.
		retainingInstance = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys written here must match the ones read in onCreate and onRestoreInstanceState.
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		
		outState.putParcelable("listState", listState);

		// Written only while a fetch is in progress, which is how onCreate tells that it must
		// resume one.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putString("LastBad7Html", lastBadStatusUrl);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll position is captured only while the info dialog is showing.
		if (showingTrackInfo && (trackInfoView != null)) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
    protected void onStart() {
        super.onStart();

		// Binds to the audio service if no bind is pending, registers the three receivers, and
		// refreshes the controls. onStop undoes the binding and the registrations.
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

    	playbackMode = PodcastPreferences.getPlayerType(this);
    	
    	if (!serviceBound) {
    		if (!bindRequested) {
	    		bindRequested = true;
	    		
	    		// The start intent asks for player type 0, the same value the play button sends.
	    		Intent intent = new Intent("com.bridalia.tilawahquran.di.audio.action.START", null, Audio103342.this, AudioService.class);
	    		intent.putExtra("com.bridalia.tilawahquran.di.extra.PLAYER_TYPE", 0);
	    		
		        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    		}
    	}

    	// Each receiver is registered only when its field is null; onStop unregisters it and sets
    	// the field back to null, which keeps start and stop balanced.
    	if (audioServiceReceiver == null) {
			final IntentFilter musicReceiverFilter = new IntentFilter("com.bridalia.tilawahquran.di.broadcast.STATE_CHANGED");
			
			musicReceiverFilter.addAction("com.bridalia.tilawahquran.di.broadcast.NOW_PLAYING_TEXT_CHANGED");
			musicReceiverFilter.addAction("com.bridalia.tilawahquran.di.broadcast.POSITION_CHANGED");
			musicReceiverFilter.addAction("com.bridalia.tilawahquran.di.broadcast.TRACK_CHANGED");
			musicReceiverFilter.addAction("com.bridalia.tilawahquran.di.broadcast.ERROR");
			musicReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio103342$AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, musicReceiverFilter);
			}
    	}
    	
    	if (ringtoneReceiver == null) {
			final IntentFilter ringtoneReceiverFilter = new IntentFilter("com.bridalia.tilawahquran.di.SetRingtoneService.RINGTONE_SET");

			ringtoneReceiverFilter.addAction("com.bridalia.tilawahquran.di.SetRingtoneService.ERROR");
			ringtoneReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio103342$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneReceiverFilter);
			}
    	}
    	
    	if (playlistReceiver == null) {
    		final IntentFilter playlistReceiverFilter = new IntentFilter("com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.PLAYLIST_LOADED");

    		playlistReceiverFilter.addAction("com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		playlistReceiverFilter.addAction("com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		playlistReceiverFilter.addAction("com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistReceiverFilter.addAction("com.bridalia.tilawahquran.di.Audio103342.PlaylistManager.broadcast.ERROR");
    		playlistReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);

    		playlistReceiver = new Audio103342$PlaylistManagerReceiver(this);

			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistReceiverFilter);
			}
		}
    	
    	// May find no service yet, since the binding completes later; the controls are then
    	// disabled until it arrives.
    	updateControls();
	}

	@Override
    protected void onStop() {
        super.onStop();

		// An expandable playlist is written to file here unless the manager is already saving or
		// expanding it.
		if (playlistIsExpandable && !Audio103342_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistToFile();
		}
        
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		
    	// Unbinds only after a completed binding, and then clears both flags so that onStart binds
    	// again.
    	if (serviceBound) {
    		unbindService(audioConnection);
    		
    		serviceBound = false;
    		bindRequested = false;
    	}

    	if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
    	}

    	if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
    	}
    	
    	if (playlistReceiver != null) {
    		unregisterReceiver(playlistReceiver);
    		playlistReceiver = null;
    	}
    	
    	// The cached views are dropped so that they are looked up again after restart.
    	trackTitleView = null;
    	seekBar = null;
    	
    	// Removes the spinner and any deferred request, since the menu may be rebuilt before the
    	// next start.
    	hideRefreshProgress();
    	
    	ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
