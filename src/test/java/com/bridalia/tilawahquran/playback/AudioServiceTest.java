/*
 * Tests AudioService without any screen. setUp binds the service through AppHost, builds
 * Audio103310's playlist from its resource arrays with PlaylistExpander, and hands it over with
 * setPlaylist and reloadPlaylist. Commands go in as intents passed straight to onStartCommand,
 * each followed by one idle of the main looper so that posted work runs. broadcasts() reduces the
 * recorded broadcasts to short strings and clears them. finishTrack moves the clock past the fixed
 * track length, so the player reports completion.
 */
package com.bridalia.tilawahquran.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** AudioService through its own intents and binder, on Audio103310's list. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	private static final String BROADCAST = "com.bridalia.tilawahquran.di.broadcast.";
	private static final String EXTRA = "com.bridalia.tilawahquran.di.extra.";

	private Application app;
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() {
		AppHost host = new AppHost();
		app = RuntimeEnvironment.getApplication();
		service = (AudioService) ((ServiceBinder) host.binder(AudioService.class)).getService();
		playlist = new PlaylistExpander(app).setName("Audio103310/playlist").setTracks(app, R.array.Audio103310_track_files,
				R.array.Audio103310_track_titles, R.array.Audio103310_track_descriptions, R.array.Audio103310_track_types).build();
		service.setPlaylist(playlist);
		service.reloadPlaylist();
	}

	/**
	 * A negative index leaves TRACK_INDEX out, for commands such as pause, stop, next and previous
	 * that act on the current track.
	 */
	private void send(String action, int index) {
		Intent intent = new Intent(action, null, app, AudioService.class);
		if (index >= 0) {
			intent.putExtra(EXTRA + "TRACK_INDEX", index);
		}
		service.onStartCommand(intent, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The broadcasts sent since the last call, with the extras the receivers read. */
	private List<String> broadcasts() {
		List<String> sent = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// The prefix is stripped, and the three kinds that carry a value get it appended after
			// a colon. For example, POSITION_CHANGED with SEEK_POSITION 30000 becomes
			// "POSITION_CHANGED:30000", and a missing position shows as -1.
			String action = i.getAction().replace(BROADCAST, "");
			if (action.equals("STATE_CHANGED")) {
				action += ":" + i.getStringExtra(EXTRA + "STATE");
			} else if (action.equals("NOW_PLAYING_TEXT_CHANGED")) {
				action += ":" + i.getStringExtra(EXTRA + "NOW_PLAYING_TEXT");
			} else if (action.equals("POSITION_CHANGED")) {
				action += ":" + i.getIntExtra(EXTRA + "SEEK_POSITION", -1);
			}
			sent.add(action);
		}
		// Clearing means the next call sees only broadcasts sent after this one. That is why some
		// tests call it once, to drop earlier broadcasts before the step they check.
		shadowOf(app).clearBroadcastIntents();
		return sent;
	}

	private void finishTrack() {
		// AppHost makes every data source last TRACK_DURATION, 60000 ms. Idling 60100 ms of looper
		// time therefore carries one track just past its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppHost.TRACK_DURATION + 100));
	}

	@Test
	public void playsBundledTrackAndBroadcasts() {
		send(service.getPlayAction(), 0);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("Al-Fatihah", service.getNowPlayingText());
		List<String> sent = broadcasts();
		assertTrue(sent.toString(), sent.contains("STATE_CHANGED:Playing"));
		assertTrue(sent.toString(), sent.contains("NOW_PLAYING_TEXT_CHANGED:Al-Fatihah"));
		assertTrue(sent.toString(), sent.contains("TRACK_CHANGED"));
	}

	@Test
	public void pauseResumesTheSameTrackAndStopEndsIt() {
		send(service.getPlayAction(), 1);
		send(service.getPauseAction(), -1);
		assertEquals(PlayerState.Paused, service.getState());
		send(service.getPlayAction(), 1);
		assertTrue(service.isPlaying());
		send(service.getStopAction(), -1);
		assertTrue(service.isIdle());
		assertTrue(broadcasts().contains("STATE_CHANGED:Stopped"));
	}

	@Test
	public void nextAndPreviousMoveThroughTheList() {
		send(service.getPlayAction(), 1);
		send(service.getNextAction(), -1);
		assertEquals(2, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());
		send(service.getPreviousAction(), -1);
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals("Al-Mulk", service.getNowPlayingText());
	}

	@Test
	public void seekMovesThePositionAndBroadcastsIt() {
		send(service.getPlayAction(), 1);
		broadcasts();
		service.seekTo(30000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.getPosition() >= 30000);
		assertTrue(broadcasts().contains("POSITION_CHANGED:30000"));
	}

	@Test
	public void repeatOffStopsAtTheEnd() {
		// Playback starts at the second-to-last track. The first completion must move to the last
		// track and keep playing. The second must leave the service idle, because repeat is off by
		// default here.
		int last = playlist.size() - 1;
		send(service.getPlayAction(), last - 1);
		finishTrack();
		assertEquals(last, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());
		finishTrack();
		assertTrue(service.isIdle());
	}

	@Test
	public void repeatOneReplaysTheTrack() {
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		send(service.getPlayAction(), 1);
		broadcasts();
		finishTrack();
		assertEquals(1, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());
		assertTrue(broadcasts().contains("STATE_CHANGED:Playing"));
	}

	@Test
	public void repeatAllWrapsToTheFirstTrack() {
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		send(service.getPlayAction(), playlist.size() - 1);
		finishTrack();
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());
	}

	@Test
	public void shufflePlaysEveryTrackOnce() {
		// The shuffle order is fixed before playing. After size minus one completions, the set of
		// visited indexes must hold every position once, and one more completion must end
		// playback.
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		playlist.setCurrentIndex(0);
		playlist.shuffle();
		send(service.getPlayAction(), 0);
		Set<Integer> played = new HashSet<Integer>();
		played.add(0);
		for (int i = 1; i < playlist.size(); i++) {
			finishTrack();
			played.add(playlist.getCurrentIndex());
		}
		assertEquals(playlist.size(), played.size());
		finishTrack();
		assertTrue(service.isIdle());
	}

	@Test
	public void failingDataSourceBroadcastsError() {
		// ShadowMediaPlayer throws this IOException when track 1's data source is set. Play must
		// then leave the service idle and send ERROR.
		ShadowMediaPlayer.addException(DataSource.toDataSource(playlist.getUri(1)), new IOException("unreachable"));
		send(service.getPlayAction(), 1);
		assertTrue(service.isIdle());
		assertTrue(broadcasts().contains("ERROR"));
	}
}
