/*
 * Drives SetRingtoneService and three track-info tasks under Robolectric, each test using a
 * playlist built fresh in setUp. Ringtone tests start the service with an intent and read back its
 * reply broadcast. Task tests give the task a callback, then poll through AppHost.waitFor until
 * the callback has put its result in a one-element array. Track 0 is read as a bundled asset,
 * track 1 as a remote file and track 2 as a live stream.
 */
package com.bridalia.tilawahquran.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** SetRingtoneService through its intents, and the track-info tasks a screen starts. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

	/**
	 * One prefix serves both the extra keys sent to the service and the broadcast actions it
	 * replies with, so the prefix plus "RINGTONE_SET" comes back as "RINGTONE_SET".
	 */
	private static final String EXTRA = "com.bridalia.tilawahquran.di.SetRingtoneService.";

	private AppHost host;
	private Application app;
	private Playlist playlist;

	@Before
	public void setUp() {
		host = new AppHost();
		app = RuntimeEnvironment.getApplication();
		playlist = new PlaylistExpander(app).setName("Audio103342/playlist").setTracks(app, R.array.Audio103342_track_files,
				R.array.Audio103342_track_titles, R.array.Audio103342_track_descriptions, R.array.Audio103342_track_types).build();
	}

	/**
	 * Returns the suffix of the service's reply action. When several prefixed broadcasts are
	 * pending, the scan keeps the last one.
	 */
	private String setRingtone(int index, int type) {
		app.startService(new Intent(app, SetRingtoneService.class)
				.putExtra(EXTRA + "AUDIO_ITEM", playlist.getItem(index))
				.putExtra(EXTRA + "AUDIO_FOLDER", playlist.getFolder())
				.putExtra(EXTRA + "RINGTONE_TYPE", type));
		// A one-element array, since the lambda below can only capture effectively final locals.
		String[] action = new String[1];
		host.waitFor(() -> {
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				if (i.getAction().startsWith(EXTRA)) {
					action[0] = i.getAction().substring(EXTRA.length());
				}
			}
			return action[0] != null;
		}, 10000);
		// Clearing the recorded broadcasts keeps the next call from reading this call's reply.
		shadowOf(app).clearBroadcastIntents();
		return action[0];
	}

	@Test
	public void setsRingtoneNotificationAndAlarmSound() {
		assertEquals("RINGTONE_SET", setRingtone(0, RingtoneManager.TYPE_RINGTONE));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		assertEquals("RINGTONE_SET", setRingtone(1, RingtoneManager.TYPE_NOTIFICATION));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
		assertEquals("RINGTONE_SET", setRingtone(0, RingtoneManager.TYPE_ALARM));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void unreachableTrackIsAnError() {
		// Points the JVM's HTTP proxy setting at port 1, so fetching the remote track fails and
		// the service is expected to reply ERROR.
		System.setProperty("http.proxyPort", "1");
		try {
			assertEquals("ERROR", setRingtone(1, RingtoneManager.TYPE_NOTIFICATION));
		} finally {
			// Sits in finally so it runs even when the assertion above fails.
			AppHost.restoreRemoteHost();
		}
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void readsABundledTracksTags() throws Exception {
		AssetFileDescriptor fd = app.getAssets().openFd("Audio103342/" + playlist.getUri(0));
		// Registers the album tag for this exact descriptor, offset and length, so the shadow
		// retriever reports it when the task reads the same asset.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()),
				MediaMetadataRetriever.METADATA_KEY_ALBUM, "Juz Amma");
		TrackInfo[] loaded = new TrackInfo[1];
		new MetadataLoadTask(info -> loaded[0] = info).execute(new AssetFileDescriptor[] { fd });
		host.waitFor(() -> loaded[0] != null, 5000);
		assertEquals("Juz Amma", loaded[0].getAlbum());
	}

	@Test
	public void readsARemoteFilesTags() {
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(playlist.getUri(1), null),
				MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");
		TrackInfo[] loaded = new TrackInfo[1];
		new StreamFetchTask(info -> loaded[0] = info).execute(playlist.getUri(1));
		host.waitFor(() -> loaded[0] != null, 5000);
		assertEquals("2013", loaded[0].getYear());
	}

	@Test
	public void readsALiveStreamsStatus() {
		LoadedTrack[] loaded = new LoadedTrack[1];
		// The error holder is thrown away here; only the loaded track is checked.
		new StreamInfoTask(listener(loaded, new int[1])).execute(playlist.getUri(2));
		host.waitFor(() -> loaded[0] != null, 10000);
		assertEquals("Surah Yasin", loaded[0].getSongTitle());
		assertEquals(128, loaded[0].getBitrate());
		assertEquals(100, loaded[0].getMaxListeners());
	}

	@Test
	public void unreachableStatusPageIsAnError() {
		LoadedTrack[] loaded = new LoadedTrack[1];
		int[] error = new int[1];
		// A status URL the test expects to fail, with a negative code passed to onLoadError.
		new StreamInfoTask(listener(loaded, error)).execute("http://missing.example:8000/stream");
		host.waitFor(() -> loaded[0] != null, 10000);
		assertTrue(error[0] < 0);
	}

	/**
	 * Adapts the listener callbacks to the tests' one-element holders: a loaded track goes to
	 * loaded[0], an error code to error[0].
	 */
	private static PlaybackListener listener(LoadedTrack[] loaded, int[] error) {
		return new PlaybackListener() {
			@Override
			public void onTrackLoaded(LoadedTrack track) {
				loaded[0] = track;
			}

			@Override
			public void onLoadError(String url, int code) {
				error[0] = code;
			}
		};
	}
}
