package com.bridalia.tilawahquran.playback;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * The service that plays the playlist handed to it by the screens: a bundled track from
 * the playlist's asset folder, a remote file or a live stream by its URL. The screens bind
 * to it, send it the play, pause, stop, previous and next actions, and follow it through
 * the broadcasts it sends.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		AudioManager.OnAudioFocusChangeListener {
	
	static final String ACTION_PLAY = "com.bridalia.tilawahquran.di.audio.action.PLAY";
	
	static final String ACTION_PAUSE = "com.bridalia.tilawahquran.di.audio.action.PAUSE";
	
	static final String ACTION_STOP = "com.bridalia.tilawahquran.di.audio.action.STOP";
	
	static final String ACTION_PREVIOUS = "com.bridalia.tilawahquran.di.audio.action.PREVIOUS";
	
	static final String ACTION_NEXT = "com.bridalia.tilawahquran.di.audio.action.NEXT";
	
	/**
	 * The media player that plays the current track.
	 */
	private MediaPlayer player;
	
	/**
	 * The playlist handed to the service by a screen.
	 */
	private Playlist playlist;
	
	/**
	 * The track being played, or null when the service has none.
	 */
	private AudioItem currentItem;
	
	/**
	 * The state of the player.
	 */
	private PlayerState state = PlayerState.Stopped;
	
	/**
	 * The text that describes what is playing: the track's title, or the last error.
	 */
	private String nowPlayingText = "";
	
	/**
	 * The player type the screens send along with their intents.
	 */
	private int playerType;
	
	/**
	 * Whether playback paused for a short loss of the audio focus and resumes when the
	 * focus comes back.
	 */
	private boolean resumePending;
	
	/**
	 * Constructor for the AudioService.
	 */
	public AudioService() {
		super();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when a screen binds again, instead of
		// onBind.
		return true;
	}
	
	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			// NOT_STICKY means that if the process is killed, the service is not recreated until a
			// new start arrives.
			return Service.START_NOT_STICKY;
		}
		
		final String action = intent.getAction();
		// When the extra is absent, the last player type received is kept.
		this.playerType = intent.getIntExtra("com.bridalia.tilawahquran.di.extra.PLAYER_TYPE", this.playerType);
		
		if (ACTION_PLAY.equals(action)) {
			// -1 means no index was given, and the playlist's current track is played.
			int index = intent.getIntExtra("com.bridalia.tilawahquran.di.extra.TRACK_INDEX", -1);
			
			if (index == -1 && this.playlist != null) {
				index = this.playlist.getCurrentIndex();
			}
			
			if (this.state == PlayerState.Paused && this.playlist != null && this.playlist.isValidIndex(index)
					&& AudioItem.isSame(this.playlist.getItem(index), this.currentItem)) {
				// The paused track was asked for again: go on where it paused.
				resume();
			} else {
				play(index);
			}
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_PREVIOUS.equals(action)) {
			// Previous and next play only when the playlist actually moves. At either end, nothing
			// changes.
			if (this.playlist != null && this.playlist.previous()) {
				play(this.playlist.getCurrentIndex());
			}
		} else if (ACTION_NEXT.equals(action)) {
			if (this.playlist != null && this.playlist.advance(AdvanceMode.MANUAL)) {
				play(this.playlist.getCurrentIndex());
			}
		}
		
		return Service.START_NOT_STICKY;
	}
	
	/**
	 * Returns the action that plays a track (the TRACK_INDEX extra), or resumes the paused one.
	 */
	public String getPlayAction() {
		return ACTION_PLAY;
	}
	
	/**
	 * Returns the action that pauses the playing track.
	 */
	public String getPauseAction() {
		return ACTION_PAUSE;
	}
	
	/**
	 * Returns the action that stops the player.
	 */
	public String getStopAction() {
		return ACTION_STOP;
	}
	
	/**
	 * Returns the action that plays the previous track of the playlist.
	 */
	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}
	
	/**
	 * Returns the action that plays the next track of the playlist.
	 */
	public String getNextAction() {
		return ACTION_NEXT;
	}
	
	/**
	 * Returns the playlist handed to the service, or null.
	 */
	public Playlist getPlaylist() {
		return this.playlist;
	}
	
	/**
	 * Hands a playlist to the service; {@link #reloadPlaylist()} takes it into use.
	 */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}
	
	/**
	 * Takes the playlist handed to the service into use: marks it with the state of the
	 * player, so that its list shows how the current track is played.
	 */
	public void reloadPlaylist() {
		if (this.playlist != null) {
			this.playlist.setPlayerState(this.state);
		}
	}
	
	/**
	 * Selects the track at the given position of the playlist, without playing it.
	 */
	public void setCurrentTrack(int index) {
		// An invalid index is ignored without notice.
		if (this.playlist != null && this.playlist.isValidIndex(index)) {
			this.playlist.setCurrentIndex(index);
		}
	}
	
	/**
	 * Returns the track being played, or null.
	 */
	public AudioItem getCurrentItem() {
		return this.currentItem;
	}
	
	/**
	 * Returns the text that describes what is playing.
	 */
	public String getNowPlayingText() {
		return this.nowPlayingText;
	}
	
	/**
	 * Returns the state of the player.
	 */
	public PlayerState getState() {
		return this.state;
	}
	
	/**
	 * Whether the player has a prepared track (playing or paused).
	 */
	public boolean hasTrack() {
		// Preparing is excluded, so the player is never asked for a position or a duration before
		// onPrepared.
		return this.state == PlayerState.Playing || this.state == PlayerState.Paused;
	}
	
	/**
	 * Whether a track is playing.
	 */
	public boolean isPlaying() {
		return this.state == PlayerState.Playing;
	}
	
	/**
	 * Whether the current track is paused.
	 */
	public boolean isPaused() {
		return this.state == PlayerState.Paused;
	}
	
	/**
	 * Whether nothing is being played.
	 */
	public boolean isIdle() {
		return this.state == PlayerState.Stopped;
	}
	
	/**
	 * Whether the track being played comes from the network rather than from the app.
	 */
	public boolean isStreaming() {
		// A stopped service has no item, so it never counts as streaming.
		return this.currentItem != null && !this.currentItem.isAsset();
	}
	
	/**
	 * Returns the position in the current track in milliseconds.
	 */
	public int getPosition() {
		// Returns 0, never -1, while the service is stopped or preparing.
		return hasTrack() ? this.player.getCurrentPosition() : 0;
	}
	
	/**
	 * Returns the duration of the current track in milliseconds.
	 */
	public int getDuration() {
		return hasTrack() ? this.player.getDuration() : 0;
	}
	
	/**
	 * Moves to the given position in the current track and broadcasts it.
	 */
	public void seekTo(int position) {
		// Ignored unless a track is playing or paused. A seek during preparation is dropped, not
		// queued.
		if (hasTrack()) {
			this.player.seekTo(position);
			broadcastPosition(position);
		}
	}
	
	/**
	 * Returns how the tracks of the playlist are repeated.
	 */
	public RepeatMode getRepeatMode() {
		return (this.playlist != null) ? this.playlist.getRepeatMode() : RepeatMode.OFF;
	}
	
	/**
	 * Sets how the tracks of the playlist are repeated when a track completes.
	 */
	public void setRepeatMode(RepeatMode mode) {
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
	}
	
	/**
	 * Returns the order in which the playlist is played.
	 */
	public PlaylistMode getPlaylistMode() {
		return (this.playlist != null) ? this.playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}
	
	/**
	 * Sets whether a paused track resumes when the audio focus comes back; the screens
	 * clear it when the user takes over.
	 */
	public void setResumePending(boolean resumePending) {
		this.resumePending = resumePending;
	}
	
	/**
	 * Plays the track at the given position of the playlist: a bundled track from the
	 * playlist's asset folder, or a remote file or live stream by its URL.
	 */
	private void play(int index) {
		// An invalid index does nothing, leaving the state and the current track as they were.
		if (this.playlist == null || !this.playlist.isValidIndex(index)) {
			return;
		}
		
		this.playlist.setCurrentIndex(index);
		AudioItem item = this.playlist.getItem(index);
		
		// The player is created once and reused. reset returns it to the idle state so that
		// setDataSource can be called again.
		if (this.player == null) {
			this.player = new MediaPlayer();
			this.player.setOnPreparedListener(this);
			this.player.setOnCompletionListener(this);
			this.player.setOnErrorListener(this);
		} else {
			this.player.reset();
		}
		
		this.currentItem = item;
		this.resumePending = false;
		this.nowPlayingText = item.getTitle();
		
		try {
			if (item.isAsset()) {
				String folder = this.playlist.getFolder();
				// A folder named recitations and a URI of 001.mp3 open the asset
				// recitations/001.mp3. With no folder, the URI is used as the asset path.
				String path = ((folder != null) && (folder.length() > 0)) ? folder + "/" + item.getUri() : item.getUri();
				AssetFileDescriptor fd = getAssets().openFd(path);
				try {
					// The descriptor's offset and length pick out the track inside the packaged
					// asset file. The descriptor is closed as soon as setDataSource returns or
					// throws.
					this.player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				} finally {
					fd.close();
				}
			} else {
				this.player.setDataSource(item.getUri());
			}
			
			// Listeners hear Preparing and the new track index before preparation starts; Playing
			// follows later, in onPrepared.
			setState(PlayerState.Preparing);
			broadcastNowPlayingText();
			broadcastTrackChanged(index);
			
			this.player.prepareAsync();
		} catch (Exception e) {
			// Any failure while opening the source stops the player and broadcasts an error naming
			// the track.
			fail("Unable to play " + item.getTitle());
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Focus is requested only once the track is ready. The result is not checked, so playback
		// starts even if the request is refused.
		requestAudioFocus();
		mp.start();
		setState(PlayerState.Playing);
	}
	
	/**
	 * Plays the next track by the repeat mode and the playlist mode, or stops at the end.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// AUTOMATIC lets the playlist apply its repeat and order rules. When it does not advance,
		// the service stops and clears the current track.
		if (this.playlist != null && this.playlist.advance(AdvanceMode.AUTOMATIC)) {
			play(this.playlist.getCurrentIndex());
		} else {
			stop();
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail("Unable to play " + ((this.currentItem != null) ? this.currentItem.getTitle() : ""));
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion
		// after it.
		return true;
	}
	
	/**
	 * Pauses for a short loss of the audio focus and resumes when it comes back.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			if (this.resumePending) {
				resume();
			}
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			// A permanent loss pauses without setting resumePending, so regaining focus later does
			// not restart playback.
			pause();
		} else if (this.state == PlayerState.Playing) {
			// Any other loss pauses only a playing track. pause clears resumePending, so the flag
			// must be set after it.
			pause();
			this.resumePending = true;
		}
	}
	
	private void requestAudioFocus() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}
	
	/**
	 * Resumes the paused track.
	 */
	private void resume() {
		if (this.state == PlayerState.Paused) {
			// The resume mark is cleared before starting, so a later focus gain does not call
			// start a second time.
			this.resumePending = false;
			requestAudioFocus();
			this.player.start();
			setState(PlayerState.Playing);
		}
	}
	
	/**
	 * Pauses the playing track.
	 */
	private void pause() {
		if (this.state == PlayerState.Playing) {
			this.resumePending = false;
			this.player.pause();
			setState(PlayerState.Paused);
		}
	}
	
	/**
	 * Stops the player and lets go of the current track.
	 */
	private void stop() {
		if (this.player != null) {
			// reset keeps the player object for the next play; only releasePlayer frees it.
			this.player.reset();
		}
		
		this.currentItem = null;
		this.resumePending = false;
		this.nowPlayingText = "";
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
		
		// Stopping broadcasts the state and the cleared text, but no track change.
		setState(PlayerState.Stopped);
		broadcastNowPlayingText();
	}
	
	/**
	 * Stops the player and broadcasts the error.
	 */
	private void fail(String message) {
		stop();
		// The message is stored after stop, which clears the text. getNowPlayingText returns the
		// error, while the stop broadcast carried an empty text.
		this.nowPlayingText = message;
		
		Intent intent = new Intent();
		intent.setAction("com.bridalia.tilawahquran.di.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.bridalia.tilawahquran.di.extra.ERROR_MESSAGE", message);
		
		sendBroadcast(intent);
	}
	
	private void releasePlayer() {
		if (this.player != null) {
			this.player.release();
			this.player = null;
		}
		
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
	}
	
	/**
	 * Changes the state of the player, marks the playlist with it and broadcasts it.
	 */
	private void setState(PlayerState state) {
		// Every change reaches the playlist and is broadcast with the state's enum name and the
		// last player type.
		this.state = state;
		
		if (this.playlist != null) {
			this.playlist.setPlayerState(state);
		}
		
		Intent intent = new Intent();
		intent.setAction("com.bridalia.tilawahquran.di.broadcast.STATE_CHANGED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.bridalia.tilawahquran.di.extra.STATE", state.name());
		intent.putExtra("com.bridalia.tilawahquran.di.extra.PLAYER_TYPE", this.playerType);
		
		sendBroadcast(intent);
	}
	
	private void broadcastPosition(int position) {
		Intent intent = new Intent();
		intent.setAction("com.bridalia.tilawahquran.di.broadcast.POSITION_CHANGED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.bridalia.tilawahquran.di.extra.SEEK_POSITION", position);
		
		sendBroadcast(intent);
	}
	
	private void broadcastNowPlayingText() {
		Intent intent = new Intent();
		intent.setAction("com.bridalia.tilawahquran.di.broadcast.NOW_PLAYING_TEXT_CHANGED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.bridalia.tilawahquran.di.extra.NOW_PLAYING_TEXT", this.nowPlayingText);
		
		sendBroadcast(intent);
	}
	
	private void broadcastTrackChanged(int index) {
		Intent intent = new Intent();
		intent.setAction("com.bridalia.tilawahquran.di.broadcast.TRACK_CHANGED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.bridalia.tilawahquran.di.extra.TRACK_INDEX", index);
		
		sendBroadcast(intent);
	}
}
