package com.bridalia.tilawahquran.playback;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs on Audio103342's screen. */
@RunWith(RobolectricTestRunner.class)
public class Audio103342Test extends ScreenTest {

	@Override
	protected Class<? extends SherlockListActivity> screenClass() {
		return Audio103342.class;
	}
}
