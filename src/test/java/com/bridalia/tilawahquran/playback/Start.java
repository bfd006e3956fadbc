/*
 * Opens the app's screens as a launch would and prints what each shows, for reading by eye rather
 * than asserting. The names come from -Dscreen, or all four when it is empty. Each name is
 * resolved to a class in this package, built and taken through setup. The run then waits until the
 * list adapter has rows and lets the UI settle. Last, print reads the action bar title, every row
 * and the player controls.
 */
package com.bridalia.tilawahquran.playback;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the screen named by -Dscreen (each of the four in turn when none) as its launcher
 * entry would, on the host's part of Android, and prints what it shows.
 * Run: mvn -q test -Dtest=Start -Dscreen=Audio103310
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String screen = System.getProperty("screen", "");
		String[] screens = screen.isEmpty()
				? new String[] { "Audio103310", "Audio103340", "Audio103342", "Audio103347" }
				: new String[] { screen };
		for (String name : screens) {
			AppHost host = new AppHost();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(Start.class.getPackage().getName() + "." + name);
			SherlockListActivity activity = (SherlockListActivity) Robolectric.buildActivity(cls).setup().get();
			// With an empty adapter nothing would be printed as a row, so the wait lasts until at
			// least one row exists.
			host.waitFor(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() > 0, 10000);
			host.settle(1500);
			print(activity);
		}
	}

	static void print(SherlockListActivity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getSupportActionBar().getTitle());
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built anew with a null convert view, so the output does not depend on
			// which rows the ListView has on screen.
			View row = adapter.getView(i, null, list);
			System.out.println("  " + (i + 1) + ". " + text(row, android.R.id.text1) + " | " + text(row, android.R.id.text2));
		}
		// The player views are looked up in the whole decor view, outside the list.
		System.out.println("  now playing: " + text(activity.getWindow().getDecorView(), R.id.track_title));
		View controls = activity.getWindow().getDecorView();
		SeekBar seekBar = (SeekBar) controls.findViewById(R.id.seekbar);
		System.out.println("  controls: play " + shown(controls, R.id.play) + ", pause " + shown(controls, R.id.pause)
				+ ", time " + text(controls, R.id.time_current) + " / " + text(controls, R.id.time_total)
				+ ", seek " + (seekBar == null ? "-" : seekBar.getProgress() + "/" + seekBar.getMax()));
	}

	/**
	 * "-" marks a view that is absent or is not a TextView. The shown method below uses "-" only
	 * for absent views and otherwise reports visibility.
	 */
	static String text(View parent, int id) {
		View view = parent.findViewById(id);
		return view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "-";
	}

	static String shown(View parent, int id) {
		View view = parent.findViewById(id);
		return view == null ? "-" : view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}
}
