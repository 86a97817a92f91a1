package com.music.free.player.mp3;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.service.PlayListMusicService;
import com.music.free.player.mp3.service.PlayMusicService;

import java.util.List;

/**
 * Each received broadcast registers a call-state listener. The listener pauses playback when a
 * call rings and resumes it when the phone goes idle, but resumes only while a task of this app is
 * running.
 */
public class CallReceiver extends BroadcastReceiver {

	/**
	 * Application TAG
	 */
	private String TAG = "Musify";

	/**
	 * Debug Flag
	 */
	private boolean debug = AppState.logEnabled;

	/**
	 * Application Context Object
	 */
	private Context context = null;

	/**
	 * To Check the Current Activity is Running or Not
	 * 
	 * @return
	 */
	public boolean isActivityRunning() {

		// Without a context, which only onReceive stores, this returns false. Otherwise it returns
		// true when any running task's base activity has this package name, compared ignoring
		// case. Integer.MAX_VALUE asks for every task.
		if (context != null) {

			/**
			 * Activity Manager to get the Running Task Info
			 */
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(context.ACTIVITY_SERVICE);

			/**
			 * Running Task List
			 */
			List<ActivityManager.RunningTaskInfo> tasks = activityManager
					.getRunningTasks(Integer.MAX_VALUE);

			/*
			 * Iterate through Running Task List and check the current one is
			 * belong to this application
			 */
			for (ActivityManager.RunningTaskInfo task : tasks) {

				/**
				 * Check the Base Activity PackageName equals the Current
				 * Application PackageName to ensure that it is running.
				 */
				if (context.getPackageName().equalsIgnoreCase(
						task.baseActivity.getPackageName()))
					return true;
			}
		}

		return false;
	}

	/**
	 * Call State Listener
	 */
	private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {

			case TelephonyManager.CALL_STATE_IDLE:

				/**
				 * Call State Idle
				 */
				try {

					if (debug)
						Log.v(TAG, "CallReceiver.CALL_STATE_IDLE Called");

					if (debug)
						Log.v(TAG, "Is Activity Running : " + isActivityRunning());

					/**
					 * Check the Current Activity is Running or Not
					 */
					if (isActivityRunning()) {

						// A paused playlist resumes first. Otherwise single-track playback resumes
						// only when it was paused, and nothing else resumes.
						if (AppState.isPlaylistPaused()) {

							/**
							 * To Resume Playlist Music
							 */
							PlayListMusicService.setPaused(false);

						} else if (AppState.isSongPaused()) {

							/**
							 * To Resume Music
							 */
							PlayMusicService.setPlaybackPaused(false);
						}
					}
				}

				catch (Exception e) {
					if (debug)
						Log.v(TAG, "Exception from Call Receiver : "
								+ e.getLocalizedMessage());
				}

				break;

			// The playlist check comes first, so at most one of the two services is paused.
			case TelephonyManager.CALL_STATE_RINGING:

				/**
				 * Call State Ringing
				 */
				try {
					if (debug)
						Log.v(TAG, "CallReceiver.CALL_STATE_RINGING Called");

					/**
					 * Check Music is Playing from Playlist or Normal
					 */
					if (AppState.isPlaylistPlaying()) {

						/**
						 * Pause Current Playlist Music
						 */
						PlayListMusicService.setPaused(true);
					}

					else if (AppState.isSongPlaying()) {

						/**
						 * Pause Current Music
						 */
						PlayMusicService.setPlaybackPaused(true);
					}
				}

				catch (Exception e) {
					if (debug)
						Log.v(TAG, "Exception from Call Receiver : "
								+ e.getLocalizedMessage());
				}

				break;

			// Off-hook only logs, so playback paused while ringing stays paused until the state
			// returns to idle.
			case TelephonyManager.CALL_STATE_OFFHOOK:

				/**
				 * Current State Offhook
				 */
				try {
					if (debug)
						Log.v(TAG, "CallReceiver.CALL_STATE_OFFHOOK Called");

				}

				catch (Exception e) {
					if (debug)
						Log.v(TAG, "Exception from Call Receiver : "
								+ e.getLocalizedMessage());
				}

				break;
			}
		}
	};

	/**
	 * OnReceive
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		if (debug)
			Log.v(TAG, "CallReceiver.OnReceive Called");

		/**
		 * Get Application Context Object from Passed Parameter
		 */
		this.context = context;

		/**
		 * Telephony Manager
		 */
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		/**
		 * Application Listen for Call State Change
		 */
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}
}
