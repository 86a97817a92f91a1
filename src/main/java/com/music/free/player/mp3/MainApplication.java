/*
 * Keeps the running Application in a static field and, at startup, uses reflection to clear a
 * hidden menu-key flag on ViewConfiguration and to load AsyncTask, ignoring any failure.
 */
package com.music.free.player.mp3;

import android.app.Application;
import android.view.ViewConfiguration;

import com.music.free.player.mp3.database.LoadingDialog;

import java.lang.reflect.Field;

/**
 * Main Application Class
 * 
 */
public class MainApplication extends Application {

	/**
	 * Application Instance
	 */
	private static MainApplication instance = null;

	 public static String cachedValue = null;

	 private static boolean initialized = false;

	private static LoadingDialog helper = null;

	/**
	 * onCreate
	 */
	@Override
	public void onCreate() {

		super.onCreate();

		/**
		 * Application Instance
		 */
		instance = this;

		// Any exception here, such as the field not existing, is swallowed so startup carries on.
		try {

			ViewConfiguration config = ViewConfiguration.get(this);

			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");

			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}

			// Class.forName initializes AsyncTask on the calling thread, here the main thread.
			Class.forName("android.os.AsyncTask");

		} catch (Exception e) {
		}
	}
}
