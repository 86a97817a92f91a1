package com.music.free.player.mp3.database;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog with a message, shown while a request or a song loads. Touches outside it are
 * ignored.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCanceledOnTouchOutside(false);
    }
}
