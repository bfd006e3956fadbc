/*
 * Runs only ScreenTest's inherited tests, on the Audio103340 screen that screenClass() names.
 */
package com.bridalia.tilawahquran.playback;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a user does on Audio103340's screen. */
@RunWith(RobolectricTestRunner.class)
public class Audio103340Test extends ScreenTest {

	@Override
	protected Class<? extends SherlockListActivity> screenClass() {
		return Audio103340.class;
	}
}
