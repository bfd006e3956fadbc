/*
 * Base class for the per-screen tests: a subclass names an activity through screenClass() and
 * inherits every test here. open builds the activity with Robolectric, then pumps AppHost until
 * the list shows five rows and the bound AudioService holds a playlist. Both of these are filled
 * in by background work. The helpers act the way a user would, clicking views, menu items and
 * context-menu entries or tapping rows. Each helper then calls settle or waitFor, so started
 * services and posted work run before the assertions. BUNDLED, REMOTE and LIVE are list positions
 * shared by all the tests.
 */
package com.bridalia.tilawahquran.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;

/**
 * What a user does on a reciter screen, on the host's part of Android.
 * Each screen's test names the screen; its list is the bundled track, a remote file, the live stream
 * and the remote playlist's two tracks.
 */
public abstract class ScreenTest {

	/**
	 * The screen keeps its shuffle and repeat modes in this preferences file, and the tests read
	 * PLAYLIST_MODE and REPEAT_MODE from it.
	 */
	private static final String PREFS_NAME = "com.bridalia.tilawahquran.di.AudioActivity";
	static final int BUNDLED = 0, REMOTE = 1, LIVE = 2;

	protected AppHost host;
	protected Application app;
	protected ActivityController<? extends SherlockListActivity> controller;
	protected SherlockListActivity screen;

	/** The screen under test. */
	protected abstract Class<? extends SherlockListActivity> screenClass();

	/** The file name the screen saves its playlist under. */
	protected String playlistFile() {
		// Built from the class name: Audio103342 gives "Audio103342_playlist.json". The refresh
		// test waits for this file to appear.
		return screenClass().getSimpleName() + "_playlist.json";
	}

	@Before
	public void open() {
		host = new AppHost();
		app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(screenClass()).setup();
		screen = controller.get();
		// Each wait fails the test with an AssertionError if the list or the service's playlist is
		// not ready in time.
		host.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 5, 10000);
		host.waitFor(() -> service().getPlaylist() != null, 5000);
	}

	ListView list() {
		return screen.getListView();
	}

	/**
	 * Each call goes through AppHost.binder, which returns the one AudioService instance AppHost
	 * created. Every call therefore sees the same service the screen is bound to.
	 */
	AudioService service() {
		return (AudioService) ((ServiceBinder) host.binder(AudioService.class)).getService();
	}

	View view(int id) {
		return screen.findViewById(id);
	}

	String text(int id) {
		return String.valueOf(((TextView) view(id)).getText());
	}

	void click(int id) {
		view(id).performClick();
		host.settle(200);
	}

	void menu(int id) {
		shadowOf(screen).clickMenuItem(id);
		host.settle(200);
	}

	/** Long-presses a row and picks the context menu item with this title. */
	void contextMenu(int position, int titleRes) {
		// The menu is built by calling onCreateContextMenu with a row view and an
		// AdapterContextMenuInfo for the position, the same data a real long-press supplies. The
		// item whose title equals the string resource is then picked, and if titles repeat, the
		// last match wins.
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		View row = list().getAdapter().getView(position, null, list());
		screen.onCreateContextMenu(menu, list(),
				new AdapterView.AdapterContextMenuInfo(row, position, position));
		MenuItem chosen = null;
		for (int i = 0; i < menu.size(); i++) {
			if (app.getString(titleRes).equals(String.valueOf(menu.getItem(i).getTitle()))) {
				chosen = menu.getItem(i);
			}
		}
		assertNotNull("no context menu item " + app.getString(titleRes), chosen);
		screen.onContextItemSelected(chosen);
		host.settle(200);
	}

	void play(int position) {
		shadowOf(list()).performItemClick(position);
		// Waits until the service is playing the tapped position, then settles so the screen's
		// controls can catch up.
		host.waitFor(() -> service().isPlaying() && service().getPlaylist().getCurrentIndex() == position, 5000);
		host.settle(300);
	}

	SharedPreferences prefs() {
		return screen.getSharedPreferences(PREFS_NAME, 0);
	}

	/**
	 * Caches the remote track through the cache service joined to the screen by its connection, then runs
	 * the screen's refresh of its tracks' cache states on the host's network (mobile data, no Wi-Fi).
	 */
	CacheItem remoteTrackAfterCacheRefresh(ServiceConnection connection, Runnable refresh) {
		// The cache instance comes from its binder, so the test can start the download and check
		// isCached directly. onServiceConnected, called with a null component, hands the same
		// binder to the screen's connection.
		AudioCacheService cache = (AudioCacheService) ((ServiceBinder) host.binder(AudioCacheService.class)).getService();
		connection.onServiceConnected(null, host.binder(AudioCacheService.class));
		host.settle(200);
		String uri = service().getPlaylist().getItem(REMOTE).getId();
		// The download must be accepted on the host's network, and the refresh runs only once the
		// item is cached.
		assertTrue(cache.download(uri, false, false));
		host.waitFor(() -> cache.getItem(uri).isCached(), 10000);
		refresh.run();
		host.settle(500);
		return cache.getItem(uri);
	}

	@Test
	public void opensWithItsTrackList() {
		assertEquals("Tilawah Quran", String.valueOf(screen.getSupportActionBar().getTitle()));
		assertNotNull(view(R.id.play));
		assertNotNull(view(R.id.seekbar));
		View row = list().getAdapter().getView(BUNDLED, null, list());
		assertEquals(service().getPlaylist().getItem(BUNDLED).getTitle(), ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals(5, list().getAdapter().getCount());
	}

	@Test
	public void playsATappedTrack() {
		play(REMOTE);
		String title = service().getPlaylist().getItem(REMOTE).getTitle();
		assertTrue(text(R.id.track_title), text(R.id.track_title).contains(title));
		assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
	}

	@Test
	public void pausesStopsAndMovesToPreviousAndNext() {
		play(BUNDLED);
		click(R.id.pause);
		assertEquals(PlayerState.Paused, service().getState());
		click(R.id.next);
		host.waitFor(() -> service().getPlaylist().getCurrentIndex() == REMOTE, 5000);
		click(R.id.prev);
		host.waitFor(() -> service().getPlaylist().getCurrentIndex() == BUNDLED, 5000);
		click(R.id.stop);
		host.waitFor(() -> service().isIdle(), 5000);
	}

	@Test
	public void seeksWithTheSeekBar() {
		play(REMOTE);
		SeekBar seekBar = (SeekBar) view(R.id.seekbar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seekBar);
		// The seek bar is driven through its listener in the order a drag produces: start, a user
		// change, then stop, at half the maximum. The service position must then be at least 29000
		// ms, half of TRACK_DURATION less one second of slack.
		seekBar.setProgress(seekBar.getMax() / 2);
		listener.onProgressChanged(seekBar, seekBar.getMax() / 2, true);
		listener.onStopTrackingTouch(seekBar);
		host.settle(300);
		assertTrue(String.valueOf(service().getPosition()), service().getPosition() >= AppHost.TRACK_DURATION / 2 - 1000);
	}

	@Test
	public void shuffleIsToggledAndKept() {
		click(R.id.indicator_shuffle_box);
		assertEquals(PlaylistMode.SHUFFLE.name(), prefs().getString("PLAYLIST_MODE", null));
		menu(R.id.shuffle_mode_off);
		assertEquals(PlaylistMode.SEQUENTIAL.name(), prefs().getString("PLAYLIST_MODE", null));
	}

	@Test
	public void repeatCyclesOffOneAllAndIsKept() {
		// Each click on the repeat indicator moves OFF to ONE_TRACK, then ALL_TRACKS, then back to
		// OFF, and each step is written to the preferences at once. The menu item then sets the
		// playlist's mode directly.
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK.name(), prefs().getString("REPEAT_MODE", null));
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS.name(), prefs().getString("REPEAT_MODE", null));
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF.name(), prefs().getString("REPEAT_MODE", null));
		menu(R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, service().getPlaylist().getRepeatMode());
	}

	Dialog trackInfo(int position) {
		contextMenu(position, R.string.audio_context_menu_track_info);
		// The dialog counts as ready only once it shows its title field. The settle after it lets
		// background tag reading finish.
		host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null, 10000);
		host.settle(500);
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int id) {
		return String.valueOf(((TextView) dialog.findViewById(id)).getText());
	}

	@Test
	public void showsABundledTracksTags() {
		Dialog dialog = trackInfo(BUNDLED);
		assertEquals(service().getPlaylist().getItem(BUNDLED).getTitle(), text(dialog, R.id.title_text));
	}

	@Test
	public void showsARemoteFilesTags() {
		String uri = service().getPlaylist().getUri(REMOTE);
		// The artist tag is registered under the remote URI with null headers, and the dialog's
		// artist field must then come to show it.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(uri, null), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Mishary Alafasy");
		Dialog dialog = trackInfo(REMOTE);
		host.waitFor(() -> text(dialog, R.id.artist_text).contains("Mishary Alafasy"), 5000);
	}

	@Test
	public void showsALiveStreamsStatus() {
		Dialog dialog = trackInfo(LIVE);
		// The 128 checked for is one of the values AppHost passes to the remote host when it
		// starts it.
		host.waitFor(() -> text(dialog, R.id.shoutcast_text).contains("128"), 10000);
	}

	@Test
	public void showsNoStatusWhenTheStatusPageIsUnreachable() {
		// With the proxy on port 1 the status page cannot be reached. The dialog must still open
		// with the status field hidden, and the finally block restores the proxy.
		System.setProperty("http.proxyPort", "1");
		try {
			Dialog dialog = trackInfo(LIVE);
			assertTrue(dialog.isShowing());
			assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
		} finally {
			AppHost.restoreRemoteHost();
		}
	}

	@Test
	public void refusesATrackNoLongerInTheList() {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		// The item is added straight to a new menu, so it carries no AdapterContextMenuInfo and no
		// list position. The screen must answer with the could-not-get-item toast.
		screen.onContextItemSelected(menu.add(1, 99, 0, R.string.audio_context_menu_ringtone));
		assertEquals(app.getString(R.string.error_could_not_get_selected_item), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setsRingtoneNotificationAndAlarmSound() {
		contextMenu(BUNDLED, R.string.audio_context_menu_ringtone);
		// Each sound type is set from a context menu and checked through RingtoneManager's default
		// for that type.
		host.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null, 10000);
		contextMenu(REMOTE, R.string.audio_context_menu_notification_sound);
		host.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION) != null, 10000);
		contextMenu(BUNDLED, R.string.audio_context_menu_alarm_sound);
		host.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM) != null, 10000);
	}

	@Test
	public void refusesALiveStreamAsRingtone() {
		contextMenu(LIVE, R.string.audio_context_menu_ringtone);
		assertEquals(app.getString(R.string.unable_to_set_live_stream, app.getString(R.string.ringtone)), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesATrack() {
		contextMenu(REMOTE, R.string.audio_context_menu_share);
		Intent shared = shadowOf(screen).getNextStartedActivity();
		assertNotNull(shared);
		// A chooser wraps the send intent in EXTRA_INTENT, and the test accepts either shape.
		Intent send = shared.hasExtra(Intent.EXTRA_INTENT) ? (Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT) : shared;
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(String.valueOf(send.getStringExtra(Intent.EXTRA_TEXT)).contains(service().getPlaylist().getUri(REMOTE)));
	}

	@Test
	public void sharesTheStationFromTheActionBar() throws Exception {
		play(BUNDLED);
		screen.invalidateOptionsMenu();
		host.settle(200);
		// the share action's chooser holds the intent the screen handed to ActionBarSherlock's ShareActionProvider
		Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
		get.setAccessible(true);
		Object chooser = get.invoke(null, screen, "share_history.xml");
		Method getIntent = chooser.getClass().getMethod("getIntent");
		getIntent.setAccessible(true);
		Intent station = (Intent) getIntent.invoke(chooser);
		assertEquals(Intent.ACTION_SEND, station.getAction());
		assertTrue(station.getStringExtra(Intent.EXTRA_TEXT), station.getStringExtra(Intent.EXTRA_TEXT).contains(service().getNowPlayingText()));
	}

	@Test
	public void refreshExpandsSavesAndIsLoadedOnTheNextStart() {
		menu(R.id.refresh);
		File saved = new File(app.getFilesDir(), playlistFile());
		host.waitFor(saved::exists, 10000);
		// The first activity goes through pause, stop and destroy, and the broadcast record is
		// cleared. A PLAYLIST_LOADED seen afterwards therefore belongs to the second start reading
		// the saved file.
		controller.pause().stop().destroy();
		shadowOf(app).clearBroadcastIntents();
		controller = Robolectric.buildActivity(screenClass()).setup();
		screen = controller.get();
		host.waitFor(() -> {
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				// Matching only the suffix lets one check serve every screen, since each manager's
				// broadcast carries its own owner prefix.
				if (i.getAction().endsWith(".PlaylistManager.broadcast.PLAYLIST_LOADED")) {
					return true;
				}
			}
			return false;
		}, 10000);
		host.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 5, 10000);
	}

	@Test
	public void showsTheAboutDialog() {
		menu(R.id.about);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.app_version));
	}

	@Test
	public void goesToTheCurrentTrack() {
		play(LIVE);
		list().setSelection(0);
		menu(R.id.goto_current_track);
		// The test accepts either a selection or a smooth scroll that lands on the live row.
		assertTrue(list().getSelectedItemPosition() == LIVE || shadowOf(list()).getSmoothScrolledPosition() == LIVE);
	}
}
