package com.bridalia.tilawahquran.playback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static checks of the device's network connection.
 */
final class NetworkStatus {
	
	/**
	 * The application context whose connectivity service is asked.
	 */
	private static Context context;
	
	private NetworkStatus() {
	}
	
	/**
	 * Sets the context whose connectivity service the checks ask.
	 * 
	 * @param c a context of the application
	 */
	static void init(Context c) {
		NetworkStatus.context = c.getApplicationContext();
	}
	
	/**
	 * Returns the active network, or null if there is none.
	 */
	private static NetworkInfo getActiveNetwork() {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
	
	/**
	 * Returns true if the device is connected to a network.
	 */
	static boolean isConnected() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}
	
	/**
	 * Returns true if files may be downloaded without being asked: the device is connected
	 * to a network and is not roaming.
	 */
	static boolean canDownload() {
		NetworkInfo info = getActiveNetwork();
		// A roaming connection counts as connected for isConnected but not for downloading.
		return info != null && info.isConnected() && !info.isRoaming();
	}
}
