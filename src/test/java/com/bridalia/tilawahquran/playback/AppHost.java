package com.bridalia.tilawahquran.playback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.AudioHostStub;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of Android under Robolectric: Robolectric records startService and bindService but
 * runs no service. This hands each started intent to its service (created once, then onStartCommand),
 * answers bindService with the service's own binder, idles the loopers, and gives ShadowMediaPlayer
 * media info for every data source it is asked to play.
 */
public class AppHost {

	/** Duration the media player reports for every data source. */
	public static final int TRACK_DURATION = 60000;

	/** The stand-in for the reciters' remote audio host, one per JVM. */
	private static AudioHostStub remoteHost;
	/**
	 * Picked by the system, because start is given port 0.
	 */
	private static int remotePort;

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
	private int startId = 1;

	public AppHost() {
		startRemoteHost();
		// Every data source reports 60000 ms, so tests can rely on one fixed track length.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_DURATION, 0));
		// Code that checks for mounted external storage proceeds.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Created up front so bindService can hand out its binder.
		Service service = service(AudioService.class, new Intent(app, AudioService.class));
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(new Intent(app, AudioService.class)));
	}

	/** Starts the remote host's stand-in once and points the JVM's proxy setting at it. */
	static synchronized void startRemoteHost() {
		if (remoteHost == null) {
			try {
				remoteHost = new AudioHostStub(new File("stubs/www"), "radio.tilawah.example:8000", 100, 128, "Surah Yasin");
				remotePort = remoteHost.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// Runs on every construction, undoing any proxy change left by an earlier test.
		restoreRemoteHost();
	}

	/** Points the JVM's proxy setting at the remote host's stand-in (again, after a test made it unreachable). */
	static void restoreRemoteHost() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(remotePort));
	}

	/** The running instance of a service, created on first use. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls, Intent intent) {
		Service service = services.get(cls);
		if (service == null) {
			// Created once per class and reused, as Android keeps one instance; later intents only
			// get onStartCommand.
			service = Robolectric.buildService(cls, intent).create().get();
			services.put(cls, service);
		}
		return (T) service;
	}

	/** Hands the started intents to their services and idles the main looper once. */
	public void pump() {
		Intent intent;
		while ((intent = shadowApp.getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				// Each delivery gets a new start id, as on a device.
				service(cls, intent).onStartCommand(intent, 0, startId++);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// Runs posted work such as broadcasts and callbacks to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pumps until the condition holds, or fails after the timeout. */
	public void waitFor(BooleanSupplier condition, long timeoutMillis) {
		// With a 5000 ms timeout, pumping goes on about 5 s in 20 ms steps. The condition is
		// checked before the clock, so a timeout of 0 still checks it once.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			pump();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait without failing.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Pumps for a while, letting background work finish. */
	public void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			pump();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * Creates the service on first use, like service().
	 */
	public IBinder binder(Class<? extends Service> cls) {
		return service(cls, new Intent(app, cls)).onBind(new Intent(app, cls));
	}
}
