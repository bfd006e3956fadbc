/*
 * Drives AudioCacheService the way the app does. Each test starts the service with action intents
 * and waits for the broadcast it answers with, and reads cache state straight from the bound
 * instance. Each test gets a new AppHost, and started intents reach the service only through
 * AppHost's pump loop, which waitFor and settle run. send builds an action intent, broadcast polls
 * the recorded broadcasts, and download joins the two so that a track is cached before most
 * checks.
 */
package com.bridalia.tilawahquran.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** AudioCacheService's DOWNLOAD, DELETE, SAVE_CACHE, LOAD_CACHE and cancel through its intents. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	/**
	 * Every action, broadcast and extra name is one of these prefixes plus a suffix such as
	 * "DOWNLOAD", "DOWNLOADED" or "FROM_URI". They must match the service's strings exactly, or no
	 * test sees a reply.
	 */
	private static final String ACTION = "com.bridalia.tilawahquran.di.AudioCache.action.";
	private static final String BROADCAST = "com.bridalia.tilawahquran.di.AudioCache.broadcast.";
	private static final String EXTRA = "com.bridalia.tilawahquran.di.extra.";
	private static final String TRACK = "http://audio.tilawah.example/103310/al_mulk.mp3";

	private AppHost host;
	private Application app;
	private AudioCacheService cache;

	@Before
	public void setUp() {
		host = new AppHost();
		app = RuntimeEnvironment.getApplication();
		cache = (AudioCacheService) ((ServiceBinder) host.binder(AudioCacheService.class)).getService();
	}

	private void send(String action, String extra, String value) {
		app.startService(new Intent(ACTION + action, null, app, AudioCacheService.class).putExtra(EXTRA + extra, value));
	}

	/**
	 * Keeps the last matching broadcast recorded, not the first, and fails after ten seconds if
	 * none has arrived. The one-element array lets the lambda hand its result out.
	 */
	private Intent broadcast(String name) {
		Intent[] found = new Intent[1];
		host.waitFor(() -> {
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				if ((BROADCAST + name).equals(i.getAction())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		}, 10000);
		return found[0];
	}

	private void download(String uri) {
		send("DOWNLOAD", "FROM_URI", uri);
		assertEquals(uri, broadcast("DOWNLOADED").getStringExtra(EXTRA + "FROM_URI"));
	}

	@Test
	public void downloadsATrackOnceIntoTheCache() {
		download(TRACK);
		assertTrue(new File(cache.getPath(TRACK)).length() > 0);
		assertTrue(cache.getItem(TRACK).isCached());
		// The test expects a second request for a track that is already cached to be answered with
		// ALREADY_IN_CACHE instead of a new download.
		send("DOWNLOAD", "FROM_URI", TRACK);
		broadcast("ALREADY_IN_CACHE");
	}

	@Test
	public void deletesACachedTrackOffline() {
		download(TRACK);
		String path = cache.getPath(TRACK);
		// The network is cut before DELETE, so the delete must work with no connection.
		offline();
		send("DELETE", "FROM_URI", TRACK);
		broadcast("DELETED");
		assertFalse(new File(path).exists());
		assertFalse(cache.getItem(TRACK).isCached());
	}

	@Test
	public void savesAndLoadsTheCache() {
		download(TRACK);
		send("SAVE_CACHE", "FILENAME", "cache.dat");
		broadcast("SAVED");
		assertTrue(new File(app.getFilesDir(), "cache.dat").exists());
		send("LOAD_CACHE", "FILENAME", "cache.dat");
		assertEquals("cache.dat", broadcast("LOADED").getStringExtra(EXTRA + "FILENAME"));
		assertTrue(cache.getItem(TRACK).isCached());
	}

	@Test
	public void cancelsADownloadAndRemovesItsPart() {
		// The stream download starts first and is confirmed by DOWNLOADING, so the track request
		// queues behind it. The track is then cancelled through FileDownloader's own cancel intent
		// and the stream through the bound service. Both must end CANCELLED, with no file left
		// behind.
		String stream = "http://radio.tilawah.example:8000/stream";
		send("DOWNLOAD", "FROM_URI", stream);
		broadcast("DOWNLOADING");
		// a download queued behind the running one is cancelled before it starts
		send("DOWNLOAD", "FROM_URI", TRACK);
		host.pump();
		app.startService(new Intent(FileDownloader.ACTION_CANCEL, null, app, FileDownloader.class).putExtra(FileDownloader.EXTRA_FROM_URI, TRACK));
		host.pump();
		cache.cancelDownload(stream);
		host.waitFor(() -> cache.getStatus(stream) == CacheState.CANCELLED && cache.getStatus(TRACK) == CacheState.CANCELLED, 10000);
		// The extra settle gives the download threads time to remove the partial file before the
		// file is checked.
		host.settle(300);
		assertFalse(new File(cache.getPath(stream)).exists());
		assertFalse(cache.getItem(TRACK).isCached());
	}

	@Test
	public void refusesAPageThatIsNotAudio() {
		send("DOWNLOAD", "FROM_URI", "http://radio.tilawah.example:8000/7.html");
		broadcast("ERROR");
		assertFalse(cache.getItem("http://radio.tilawah.example:8000/7.html").isCached());
	}

	private void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void downloadsNothingWithoutANetwork() {
		offline();
		// With no active network, download must return false and no service start may be recorded.
		assertFalse(cache.download(TRACK, false, false));
		host.settle(300);
		assertNull(shadowOf(app).peekNextStartedService());
	}
}
