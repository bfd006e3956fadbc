/*
 * Runs ScreenTest's shared screen tests on Audio103310 and adds one more. After the remote track
 * is cached and the screen refreshes its cache states on mobile data, the track must still be
 * cached.
 */
package com.bridalia.tilawahquran.playback;

import static org.junit.Assert.assertTrue;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a user does on Audio103310's screen. */
@RunWith(RobolectricTestRunner.class)
public class Audio103310Test extends ScreenTest {

	@Override
	protected Class<? extends SherlockListActivity> screenClass() {
		return Audio103310.class;
	}

	@Test
	public void keepsACachedTrackOffWifi() {
		Audio103310 activity = (Audio103310) screen;
		assertTrue(remoteTrackAfterCacheRefresh(new Audio103310$CacheServiceConnection(activity), activity::refreshPlaylistView).isCached());
	}
}
