package com.bridalia.tilawahquran.playback;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * An {@link IntentService} subclass that sets a track as the ringtone, the notification sound
 * or the alarm sound, on its own thread.
 * <p>
 * It stores the track on external storage (a bundled track from the playlist's asset folder,
 * a remote file by download), registers it with the MediaStore as a ringtone, notification or
 * alarm, makes it the default sound of that type with {@link RingtoneManager}, and broadcasts
 * RINGTONE_SET, or ERROR when the track can't be stored, registered or set.
 * </p>
 */
public class SetRingtoneService extends IntentService
{
	// EXTRAS OF THE INTENTS THIS SERVICE TAKES:
	//   AUDIO_ITEM     (the AudioItem to set)
	//   AUDIO_FOLDER   (the playlist's asset folder, for a bundled track)
	//   RINGTONE_TYPE  (RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM)
	public static final String EXTRA_AUDIO_ITEM = "com.bridalia.tilawahquran.di.SetRingtoneService.AUDIO_ITEM";
	public static final String EXTRA_AUDIO_FOLDER = "com.bridalia.tilawahquran.di.SetRingtoneService.AUDIO_FOLDER";
	public static final String EXTRA_RINGTONE_TYPE = "com.bridalia.tilawahquran.di.SetRingtoneService.RINGTONE_TYPE";

	// EVENTS WHICH THIS SERVICE BROADCASTS:
	//   RINGTONE_SET
	//   ERROR
	public static final String BROADCAST_RINGTONE_SET = "com.bridalia.tilawahquran.di.SetRingtoneService.RINGTONE_SET";
	public static final String BROADCAST_ERROR = "com.bridalia.tilawahquran.di.SetRingtoneService.ERROR";

	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// Any type other than notification or alarm is stored in the ringtones folder.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

		Intent broadcastIntent = new Intent();
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		Uri uri = null;
		try
		{
			// The entry must exist before store can write into it; if storing fails, the catch
			// below deletes it.
			uri = register(item, type);
			if(uri == null)
			{
				throw new IOException("the MediaStore did not register " + item.getUri());
			}
			store(item, folder, uri);
			// A SecurityException here leaves the stored track and its entry in place.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			broadcastIntent.setAction(BROADCAST_RINGTONE_SET);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			if(uri != null)
			{
				// the track wasn't stored: drop its entry
				getContentResolver().delete(uri, null, null);
			}
			broadcastIntent.setAction(BROADCAST_ERROR);
		}
		catch(SecurityException e)
		{
			// not allowed to write the system settings
			e.printStackTrace();
			broadcastIntent.setAction(BROADCAST_ERROR);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Copies the track into its MediaStore entry on external storage.
	 */
	private void store(AudioItem item, String folder, Uri entry) throws IOException
	{
		// For a bundled track with folder "recitations" and uri "track.mp3", the asset opened is
		// "recitations/track.mp3".
		String uri = item.getUri();
		InputStream in;
		if(item.isAsset())
		{
			in = getAssets().open((folder != null && !"".equals(folder)) ? folder + "/" + uri : uri);
		}
		else
		{
			in = new URL(uri).openStream();
		}
		try
		{
			OutputStream out = getContentResolver().openOutputStream(entry);
			try
			{
				byte buffer[] = new byte[8192];
				int count;
				while((count = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, count);
				}
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Registers the track with the MediaStore as a sound of the type, in the external storage's folder for such sounds.
	 * @return the track's content URI, or null if the MediaStore did not take it
	 */
	private Uri register(AudioItem item, int type)
	{
		String directoryType;
		if(type == RingtoneManager.TYPE_NOTIFICATION)
		{
			directoryType = Environment.DIRECTORY_NOTIFICATIONS;
		}
		else if(type == RingtoneManager.TYPE_ALARM)
		{
			directoryType = Environment.DIRECTORY_ALARMS;
		}
		else
		{
			directoryType = Environment.DIRECTORY_RINGTONES;
		}
		String uri = item.getUri();
		ContentValues values = new ContentValues();
		// The last path segment becomes the name; a uri without '/' is used whole, since
		// lastIndexOf gives -1.
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, uri.substring(uri.lastIndexOf('/') + 1));
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryType + "/");
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		// the recitations are MP3 files
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		// Exactly one of the three flags is true, matching the folder chosen above.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		// Null when the MediaStore refuses the entry; onHandleIntent turns that into an ERROR
		// broadcast.
		return getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}
}
