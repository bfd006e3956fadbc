/*
 * Exercises several screens' playlist manager services through their intents. Each action is
 * "com.bridalia.tilawahquran.di.<owner>.PlaylistManager.action.<name>", each reply uses
 * ".broadcast.<name>", and the same file name goes with every intent. expandSaveLoad is the shared
 * path. It seeds the manager's static playlist, sends EXPAND with SAVE_AFTER_EXPANDING, and waits
 * for PLAYLIST_EXPANDED and PLAYLIST_SAVED. It then checks the unrolled list, clears the seed,
 * sends LOAD, and expects the loaded list to match. The other tests cover the STALE and NOT_FOUND
 * outcomes of LOAD and the two expansion errors.
 */
package com.bridalia.tilawahquran.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Each PlaylistManager's LOAD, EXPAND, SAVE and CANCEL through its own intents. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	/**
	 * Every intent carries this name, so all managers read and write the same file in the app's
	 * files directory.
	 */
	private static final String EXTRA = "com.bridalia.tilawahquran.di.PlaylistManager.extra.";
	private static final String FILENAME = "test_playlist.json";

	private AppHost host;
	private Application app;

	@Before
	public void setUp() {
		host = new AppHost();
		app = RuntimeEnvironment.getApplication();
	}

	private Intent intent(String owner, Class<? extends Service> manager, String action) {
		return new Intent("com.bridalia.tilawahquran.di." + owner + ".PlaylistManager.action." + action, null, app, manager)
				.putExtra(EXTRA + "FILENAME", FILENAME);
	}

	/** Waits for the manager's broadcast and returns the first sent. */
	private Intent broadcast(String owner, String name) {
		// Keeps the first matching broadcast. An older one still on record wins over a newer one,
		// which is why the stale test clears the record before each LOAD.
		String action = "com.bridalia.tilawahquran.di." + owner + ".PlaylistManager.broadcast." + name;
		Intent[] found = new Intent[1];
		host.waitFor(() -> {
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				if (action.equals(i.getAction()) && found[0] == null) {
					found[0] = i;
				}
			}
			return found[0] != null;
		}, 10000);
		return found[0];
	}

	/** One of the screen's track arrays. */
	private int array(String screen, String kind) {
		// Looks the array up by name at run time. For example, screen "Audio103340" and kind
		// "titles" give R.array.Audio103340_track_titles. getIdentifier returns 0 when no such
		// array exists.
		return app.getResources().getIdentifier(screen + "_track_" + kind, "array", app.getPackageName());
	}

	private Playlist screenPlaylist(String screen) {
		return new PlaylistExpander(app).setName(screen + "/playlist").setTracks(app, array(screen, "files"),
				array(screen, "titles"), array(screen, "descriptions"), array(screen, "types")).build();
	}

	private Intent expand(String owner, Class<? extends Service> manager, String screen) {
		return intent(owner, manager, "EXPAND")
				.putExtra(EXTRA + "FILES_RES_ID", array(screen, "files"))
				.putExtra(EXTRA + "TITLES_RES_ID", array(screen, "titles"))
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array(screen, "descriptions"))
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", array(screen, "types"));
	}

	/** Expands the screen's list (the remote playlist unrolled from the remote host), saves it, and loads it back. */
	private void expandSaveLoad(String owner, Class<? extends Service> manager, String screen,
			Consumer<Playlist> setPending, Supplier<Playlist> current) {
		// The seed goes in through each manager's own static setter, because the managers name it
		// differently.
		setPending.accept(screenPlaylist(screen));
		app.startService(expand(owner, manager, screen).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
		broadcast(owner, "PLAYLIST_EXPANDED");
		assertEquals(FILENAME, broadcast(owner, "PLAYLIST_SAVED").getStringExtra(EXTRA + "FILENAME"));
		Playlist expanded = current.get();
		// The expanded list has five entries. The last must point at the audio host, which shows
		// that the remote playlist was fetched through AppHost's proxy and unrolled.
		assertEquals(5, expanded.size());
		assertTrue(expanded.getUri(4).startsWith("http://audio.tilawah.example/"));

		// Clearing the seed makes sure the list checked after LOAD comes from the saved file, not
		// from memory.
		setPending.accept(null);
		// 86400000 ms is one day, so the file saved moments earlier is within the age limit.
		app.startService(intent(owner, manager, "LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L));
		broadcast(owner, "PLAYLIST_LOADED");
		assertTrue(current.get().isSameAs(expanded));
	}

	@Test
	public void audio103310Manager() {
		expandSaveLoad("Audio103310", Audio103310_PlaylistManager.class, "Audio103310",
				Audio103310_PlaylistManager::setPlaylist, Audio103310_PlaylistManager::getLoadedPlaylist);
		assertEquals(PlaylistStatus.FRESH, Audio103310_PlaylistManager.readStatus(app));
	}

	@Test
	public void audio103340Manager() {
		expandSaveLoad("Audio103340", Audio103340_PlaylistManager.class, "Audio103340",
				Audio103340_PlaylistManager::setCurrentPlaylist, Audio103340_PlaylistManager::getLoadedPlaylist);
		assertEquals(PlaylistStatus.FRESH, Audio103340_PlaylistManager.readStatus(app));
	}

	@Test
	public void audio103342Manager() {
		expandSaveLoad("Audio103342", Audio103342_PlaylistManager.class, "Audio103342",
				Audio103342_PlaylistManager::setCurrentPlaylist, Audio103342_PlaylistManager::getCurrentPlaylist);
		assertEquals(PlaylistStatus.FRESH, Audio103342_PlaylistManager.readStatus(app));
	}

	@Test
	public void audio103347Manager() {
		expandSaveLoad("Audio103347", Audio103347_PlaylistManager.class, "Audio103347",
				Audio103347_PlaylistManager::setPendingPlaylist, Audio103347_PlaylistManager::getCurrentPlaylist);
		assertEquals(PlaylistStatus.FRESH, Audio103347_PlaylistManager.getStatus(app));
	}

	@Test
	public void audio103306Manager() {
		// The base PlaylistManager answers for owner Audio103306 and is given Audio103342's
		// arrays.
		expandSaveLoad("Audio103306", PlaylistManager.class, "Audio103342",
				PlaylistManager::setCurrentPlaylist, PlaylistManager::getCurrentPlaylist);
		assertEquals(PlaylistStatus.FRESH, PlaylistManager.readStatus(app));
	}

	@Test
	public void audio103309Manager() {
		expandSaveLoad("Audio103309", Audio103309_PlaylistManager.class, "Audio103347",
				Audio103309_PlaylistManager::setCurrentPlaylist, Audio103309_PlaylistManager::getCurrentPlaylist);
		assertEquals(PlaylistStatus.FRESH, Audio103309_PlaylistManager.readStatus(app));
	}

	@Test
	public void savedPlaylistOlderThanMaxAgeOrFromTheFutureIsStale() throws Exception {
		Audio103310_PlaylistManager.setPlaylist(screenPlaylist("Audio103310"));
		app.startService(intent("Audio103310", Audio103310_PlaylistManager.class, "SAVE"));
		broadcast("Audio103310", "PLAYLIST_SAVED");
		File file = new File(app.getFilesDir(), FILENAME);
		String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);

		// Two timestamps are written into the saved JSON: two days old, past the one-day limit,
		// and one day ahead of now. The regex replaces only the first "timestamp":digits. Each
		// LOAD must report STATUS STALE.
		for (long timestamp : new long[] { System.currentTimeMillis() - 2 * 86400000L, System.currentTimeMillis() + 86400000L }) {
			Files.write(file.toPath(), saved.replaceFirst("\"timestamp\":\\d+", "\"timestamp\":" + timestamp)
					.getBytes(StandardCharsets.UTF_8));
			// Clearing before each LOAD keeps broadcast() from returning the previous round's
			// PLAYLIST_NOT_LOADED.
			shadowOf(app).clearBroadcastIntents();
			app.startService(intent("Audio103310", Audio103310_PlaylistManager.class, "LOAD")
					.putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L));
			assertEquals("STALE", broadcast("Audio103310", "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
		}
	}

	@Test
	public void missingSavedPlaylistIsNotFound() {
		// No SAVE runs before this LOAD, so the manager must report NOT_FOUND.
		app.startService(intent("Audio103342", Audio103342_PlaylistManager.class, "LOAD"));
		assertEquals("NOT_FOUND", broadcast("Audio103342", "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void cancelledExpansionReportsCancelled() {
		Audio103347_PlaylistManager.setPendingPlaylist(screenPlaylist("Audio103347"));
		// CANCEL is sent before EXPAND, and the test expects the later expansion to end as
		// CANCELLED_EXPANDING.
		app.startService(intent("Audio103347", Audio103347_PlaylistManager.class, "CANCEL"));
		app.startService(expand("Audio103347", Audio103347_PlaylistManager.class, "Audio103347"));
		assertEquals("CANCELLED_EXPANDING", broadcast("Audio103347", "ERROR").getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void unreachableRemotePlaylistFailsExpansion() {
		Audio103340_PlaylistManager.setCurrentPlaylist(screenPlaylist("Audio103340"));
		// Port 1 sends HTTP traffic to a proxy port with nothing listening, so fetching the remote
		// playlist fails. The finally block restores the proxy for later tests in the same JVM.
		System.setProperty("http.proxyPort", "1");
		try {
			app.startService(expand("Audio103340", Audio103340_PlaylistManager.class, "Audio103340"));
			assertEquals("ERROR_EXPANDING", broadcast("Audio103340", "ERROR").getStringExtra(EXTRA + "STATUS"));
		} finally {
			AppHost.restoreRemoteHost();
		}
	}
}
