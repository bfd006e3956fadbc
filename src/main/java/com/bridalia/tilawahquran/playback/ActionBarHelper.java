package com.bridalia.tilawahquran.playback;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets up and themes the action bar of the screens, and handles the options
 * the screens leave to it (About, Home).
 */
final class ActionBarHelper {

    /** The id of the about dialog in the screens' onCreateDialog. */
    private static final int ABOUT_DIALOG = 0;

    /** Returns the theme of the activity, which styles its action bar. */
    static int getThemeId(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        }
        catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }

    /**
     * Shows home as up when asked to, or when the app has a button grid
     * to go up to.
     */
    static void setupActionBar(ActionBar bar, boolean homeAsUp, int buttonGridLayoutId) {
        bar.setDisplayHomeAsUpEnabled(homeAsUp || buttonGridLayoutId != 0);
    }

    /** Sets the station name as the title and the theme's action bar background. */
    static void applyTheme(Activity activity, ActionBar bar, int themeId) {
        bar.setTitle(getStationName(activity, themeId));
        updateActionBar(bar, themeId);
    }

    /** Sets the theme's action bar background again (when the screen is started). */
    static void updateActionBar(ActionBar bar, int themeId) {
        Context context = bar.getThemedContext();

        TypedArray theme = context.obtainStyledAttributes(themeId, new int[] { R.attr.actionBarStyle });
        int styleId = theme.getResourceId(0, 0);
        theme.recycle();

        if (styleId != 0) {
            TypedArray style = context.obtainStyledAttributes(styleId, new int[] { R.attr.background });
            Drawable background = style.getDrawable(0);
            style.recycle();
            if (background != null) {
                bar.setBackgroundDrawable(background);
            }
        }
    }

    /** Returns the name of the station, the screen's title in the action bar of the theme. */
    static String getStationName(Activity activity, int themeId) {
        return activity.getTitle().toString();
    }

    /** Handles the About and Home options; returns true if the item was one of them. */
    static boolean handleOptionItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                return true;
            case R.id.about:
                activity.showDialog(ABOUT_DIALOG);
                return true;
            default:
                return false;
        }
    }
}
