/*
 * Runs ScreenTest's shared tests on Audio103342 and adds a cache check. A remote track cached
 * through CacheServiceConnection must stay cached after refreshPlaylistView runs without Wi-Fi.
 */
package com.bridalia.tilawahquran.playback;

import static org.junit.Assert.assertTrue;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a user does on Audio103342's screen. */
@RunWith(RobolectricTestRunner.class)
public class Audio103342Test extends ScreenTest {

	@Override
	protected Class<? extends SherlockListActivity> screenClass() {
		return Audio103342.class;
	}

	@Test
	public void keepsACachedTrackOffWifi() {
		Audio103342 activity = (Audio103342) screen;
		assertTrue(remoteTrackAfterCacheRefresh(new CacheServiceConnection(activity), activity::refreshPlaylistView).isCached());
	}
}
