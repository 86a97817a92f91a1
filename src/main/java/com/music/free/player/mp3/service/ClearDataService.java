/*
 * Service that ties app cleanup to the task being removed: onCreate registers a CallReceiver, and
 * onTaskRemoved unregisters it and closes the MusifyDatabase connections through closeAll. Binding
 * is refused, and the system is asked not to restart it.
 */
package com.music.free.player.mp3.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.music.free.player.mp3.CallReceiver;
import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.database.MusifyDatabase;

public class ClearDataService extends Service {

    private CallReceiver receiver;
    private String logTag = "Musify";
    /**
     * Copied once when the instance is built, so later changes to AppState.logEnabled don't reach
     * this service.
     */
    private boolean debug = AppState.logEnabled;

    @Override
    public IBinder onBind(Intent intent) {
        if (debug) {
            Log.v(logTag, "onBind: Service Started.");
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (debug) {
            Log.v(logTag, "onCreate(): Service Started.");
        }

        receiver = new CallReceiver();
        IntentFilter mIntentFilter = new IntentFilter();

        registerReceiver(receiver, mIntentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the system kills the process, the service stays stopped until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (debug) {
            Log.v(logTag, "onTaskRemoved called");
        }

        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
                // Runs only after unregisterReceiver succeeds; when that throws because the
                // receiver is not registered, the catch is reached and closeAll is skipped.
                MusifyDatabase.closeAll();
            }
        } catch (IllegalArgumentException e) {
            if (debug) {
                Log.v(logTag, "Error is : " + e.getMessage());
            }
            receiver = null;
        }

        super.onTaskRemoved(rootIntent);
    }

}
