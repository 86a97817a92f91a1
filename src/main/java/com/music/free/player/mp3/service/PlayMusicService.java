package com.music.free.player.mp3.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.VisualizerView;
import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.database.MusifyDatabase;
import com.music.free.player.mp3.model.Playlist;
import com.music.free.player.mp3.model.Song;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Streams the songs of the current playlist and drives the player views.
 */
public class PlayMusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {

    // Debugging tag.
    private String logTag = "Musify";
    // Flag to control debug logging.
    private boolean debugLogging = AppState.logEnabled;
    // Set while the user skips to another song, so that a completion during the
    // switch starts the newly selected one. onPrepared() clears it once that song starts.
    private boolean skipRequested = false;
    // Current position of the song.
    private int currentIndex;

    // The songs that can be played, set from outside.
    private List<Song> playlist;
    // True if shuffle is enabled.
    private boolean shuffleEnabled = false;

    // True if the equalizer is shown.
    private boolean equalizerShown = false;
    // True if the visualizer is shown.
    private boolean visualizerShown = false;

    // Views used to show the information of the current song playing.
    private ImageView artworkView;
    private TextView songTitleText;
    /**
     * Static so the static progressUpdater and setPlaybackPaused() can reach it. bindViews()
     * writes these fields through this., which sets the shared value.
     */
    private static SeekBar seekBar;
    // Hold the button used to toggle play and pause mode or play or pause the current song.
    private static ImageButton playButton;
    private static TextView elapsedText = null;
    private static TextView durationText = null;
    private static TextView trackCountText = null;

    // Manages repeat mode at the following number is the equivalent code for the following modes :
    // 0 : Play through.
    // 1 : Repeat current song.
    // 2 : Repeat all the songs.
    private int repeatMode = 0;

    // These are used for repeat and shuffle.
    private ImageView repeatButton;
    private ImageView shuffleButton;
    // Button that turns the visualizer view on and off.
    private ImageView visualizerButton;
    private VisualizerView visualizerView;

    private ImageView equalizerButton;
    private Equalizer equalizer;
    private LinearLayout equalizerContainer;

    // Flag to determine if playback should resume or no.
    private static boolean resumable = true;

    // Captures the wave form shown by the visualizer view.
    private static Visualizer visualizer;

    // Static player is used to implement high level play button commands form MainActivity.
    private static MediaPlayer mediaPlayer;

    // Handler used to update the progress of the song.
    public final static Handler handler = new Handler();

    // Updates the progress bar of the song.
    public static Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            // The loop ends when the player is null. stopAndRelease() sets it to null and also
            // removes any pending run.
            if (mediaPlayer != null) {

                // Display the time information in the PlayMusicService layout.
                long duration = mediaPlayer.getDuration();
                long currentPosition = mediaPlayer.getCurrentPosition();

                // The text views and seek bar are static and assigned in bindViews(). They are
                // used without null checks, so bindViews() must run before updates start.
                elapsedText.setText("" + formatTime(currentPosition));
                durationText.setText("" + formatTime(duration));

                // Update progress bar of current song.
                int progress = calculateProgress(currentPosition, duration);
                seekBar.setProgress(progress);

                // Reposts itself every 100 ms. Each extra post starts another loop, which is why
                // callers remove the callback before posting again.
                handler.postDelayed(this, 100);
            }
        }
    };
    private Context appContext;
    private final IBinder binder = new LocalBinder();
    private Dialog playlistDialog = null;
    private LinearLayout playlistContainer = null;
    private FragmentActivity activity;

    /**
     * Returns the percentage of the current time in the song.
     * Both times are reduced to whole seconds before dividing.
     *
     * @return percentage of current time in SeekBar
     */
    private static int calculateProgress(long currentTime, long duration) {
        // Both values are truncated to whole seconds. For example, 61500 ms of 240000 ms gives 61
        // / 240 * 100 = 25.4, returned as 25.
        long currentSeconds = (int) (currentTime / 1000);
        long durationSeconds = (int) (duration / 1000);
        double progress = 0;

        // With a duration under 1000 ms the divisor is 0. A current second of 0 then gives NaN,
        // which intValue() turns into 0. A positive current second gives Infinity, which becomes
        // Integer.MAX_VALUE.
        progress = (((double) currentSeconds / durationSeconds)) * 100;
        // No rounding when converting to an integer, so the
        // percentage on the SeekBar is a bit inaccurate.

        return Double.valueOf(progress).intValue();
    } // calculateProgress()

    /**
     * Formats a time in milliseconds as [h:]m:ss.
     *
     * @return variable representing the current time
     */
    private static String formatTime(long milliseconds) {
        String output = null;

        // Hours appear only when at least one full hour has passed. Minutes are not padded, but
        // seconds are. For example, 3725000 ms gives "1:2:05" and 125000 ms gives "2:05".
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        output = "";
        if (hours > 0) {
            output = hours + ":";
        }

        output += minutes + ":";

        // Single digit seconds need a zero padding for two digits.
        // 5 seconds should appear as 05 seconds.
        if (seconds < 10)
            output += "0" + seconds;
        else
            output += "" + seconds;

        return output;
    } // formatTime()


    /**
     * Pauses or resumes playback, unless the user paused it.
     */
    public static void setPlaybackPaused(boolean paused) {
        // Does nothing once the user paused with togglePlayPause(). External pause or resume calls
        // cannot restart a song the user paused.
        if ((mediaPlayer != null) && resumable) {
            if (paused) {
                mediaPlayer.pause();

                if (playButton != null) {
                    playButton.setImageResource(R.drawable.btn_play);

                    // Update the state to paused.
                    AppState.setSongPlaying(false);
                    AppState.setPlaylistPlaying(false);
                    AppState.setSongPaused(true);
                    AppState.setPlaylistPaused(false);
                    MainActivity.startPlayAnimation();
                }
            } else {
                mediaPlayer.start();

                if (playButton != null) {
                    playButton.setImageResource(R.drawable.btn_pause);

                    // Update the state to playing.
                    AppState.setSongPlaying(true);
                    AppState.setPlaylistPlaying(false);
                    AppState.setSongPaused(false);
                    AppState.setPlaylistPaused(false);
                    MainActivity.startPlayAnimation();
                }
            }
        }
    } // setPlaybackPaused()

    /**
     * This method converts the progress from the seekbar to milliseconds.
     */
    private int progressToPosition(int progress, int mDuration) {
        int position = 0;
        double secondsInDuration = mDuration / 1000;
        double percentage = progress / 100.0;

        // The duration is cut to whole seconds before scaling, and the product is cut again before
        // returning to milliseconds. For example, 245678 ms at 50 gives 245 s times 0.5 = 122.5,
        // then 122, then 122000 ms. Seeks therefore land on whole seconds.
        position = (int) (secondsInDuration * percentage) * 1000;
        return position;
    } // progressToPosition()

    /**
     * This method shows a dialog with a specific message.
     * If close is true, the given dialog is dismissed as well when OK is pressed.
     */
    private void showAlertDialog(Context context, String message, final Dialog dialog, final boolean close) {

        final Dialog alertDialog = new Dialog(context);

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.custom_alert_dialog);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        Typeface typeface = AppState.getTypeface();

        TextView messageTextview = (TextView) alertDialog.findViewById(R.id.alert_message_textview);
        Button okButton = (Button) alertDialog.findViewById(R.id.ok_button);
        // set the font of button.
        okButton.setTypeface(typeface);
        messageTextview.setText(message);
        messageTextview.setTypeface(typeface);

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                // The given dialog is closed only on OK, and only when close is true.
                if (close) {
                    dialog.dismiss();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * This method adds the song of the row to the playlist with the given id
     * and tells the user the result.
     */
    private void addSongToPlaylist(LinearLayout row, long id, Dialog dialog) {
        // The row tag holds the song set in addFolderRow().
        Song song = (Song) row.getTag();
        String playlistId = id + "";
        long response = MusifyDatabase.insertSong(song, playlistId, appContext);

        // A response of 0 is shown as the song already being in the playlist. Any other value is
        // shown as added, and the list dialog then closes with the alert.
        if (response == 0) {
            // song exists in playlist database.
            String message = getResources().getString(R.string.song_exists_message);
            showAlertDialog(activity, message, dialog, false);
        } else {
            String message = getResources().getString(R.string.song_added_message);
            showAlertDialog(activity, message, dialog, true);
        }
    }

    /**
     * This method asks whether the current playing song
     * should be added to a playlist.
     */
    private void showAddToPlaylistDialog(final Song song) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.custom_add_to_playlist_alert_dialog);

        // Set dialog width to fill up the blank space.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button addToPlaylistButton = (Button) dialog.findViewById(R.id.add_to_playlist_button);
        addToPlaylistButton.setTypeface(AppState.getTypeface());

        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        cancelButton.setTypeface(AppState.getTypeface());

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        addToPlaylistButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showAddSongDialog(song);
            }
        });

        dialog.show();
    }

    /**
     * This method adds a playlist folder row to the dialog.
     *
     * @param name
     */
    private void addFolderRow(String name, final Song song, long id) {
        // Get the application font.
        Typeface typeface = AppState.getTypeface();

        final LinearLayout row = (LinearLayout) View.inflate(activity, R.layout.custom_billboard_detail_listview_row, null);
        row.setTag(song);

        // Update the text of the textview.
        TextView nameTextview = (TextView) row.findViewById(R.id.name_textview);
        nameTextview.setText(name);
        nameTextview.setTextSize(20);
        // The playlist id is kept as a Long on the text view and unboxed on click. The song is
        // kept on the row itself.
        nameTextview.setTag(Long.valueOf(id));
        nameTextview.setTypeface(typeface);

        // Set an OnClickListener on the row - that way the user will see
        // the touch response of the LinearLayout rather than the TextView.
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearRowBackgrounds();
                // Change the background color of the selected row.
                row.setBackgroundColor(PlayMusicService.this.getResources().getColor(R.color.sky_blue));

                TextView nameTextview = (TextView) row.findViewById(R.id.name_textview);
                long id = (Long) nameTextview.getTag();

                if (debugLogging)
                    Log.v(logTag, "Selected Folder Id : " + id);
                // Add the song to the selected playlist.
                addSongToPlaylist(row, id, playlistDialog);
            }
        });

        playlistContainer.addView(row);
    } // addFolderRow()

    /**
     * This method shows the dialog listing the playlists the song can be
     * added to, with a button to create a new playlist.
     */
    private void showAddSongDialog(final Song song) {

        // Replaced on each call. addFolderRow() and clearRowBackgrounds() act on the list opened
        // last.
        playlistDialog = new Dialog(activity);
        playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playlistDialog.setCanceledOnTouchOutside(false);
        playlistDialog.setContentView(R.layout.custom_add_to_playlist_dialog);

        // Set dialog size to fill up the blank space.
        playlistDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Set the color of image.
        int color = AppState.getColor();

        ImageView addImageView = (ImageView) playlistDialog.findViewById(R.id.add_imageview);
        addImageView.setColorFilter(color);

        Button cancelButton = (Button) playlistDialog.findViewById(R.id.cancel_button);
        cancelButton.setTextColor(color);
        cancelButton.setTypeface(AppState.getTypeface());

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistDialog.dismiss();
            }
        });

        addImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // show the Playlist Dialog.
                showCreatePlaylistDialog(song);
            }
        });

        // New rows from showCreatePlaylistDialog() are added to this container.
        playlistContainer = (LinearLayout) playlistDialog.findViewById(R.id.add_song_linearlayout);
        List<Playlist> playlistList = AppState.getPlaylists();

        // Check if there are playlists in the list.
        if (playlistList != null) {
            for (Playlist currentPlaylist : playlistList) {
                String playlistName = currentPlaylist.getName();
                long playlistId = currentPlaylist.getId();

                // Only add playlists that have a name.
                if (playlistName != null) {
                    // Rows use the playlist id, not the position, so selecting a row adds the song
                    // to that id.
                    addFolderRow(playlistName, song, playlistId);
                }
            } // for()
        } // if()

        playlistDialog.show();
    } // showAddSongDialog()

    /**
     * Resets the highlight of the previous song row and highlights the
     * current song row in the SearchMusic song list.
     */
    private void updateRowHighlight(int currentIndex, int LASTPosition) {
        if (debugLogging) {
            Log.v(logTag, "Last Position : " + LASTPosition);
            Log.v(logTag, "Current Position : " + currentIndex);
        }

        String tag = "SearchMusic";
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);


        if (fragment != null && fragment.isVisible()) {
            LinearLayout outLayout = (LinearLayout) fragment.getView().findViewById(R.id.song_list_linearlayout);

            if (outLayout != null && outLayout.getChildCount() > 0) {
                RelativeLayout row = null;
                ImageView musicImage;
                TextView userTextView;
                ImageView songLikeImageView;
                ImageView songPlayImageView;
                ImageView addPlaylistImageView;

                // Update the song to the previous background to show it is not selected
                row = (RelativeLayout) outLayout.getChildAt(LASTPosition);

                if (row != null) {
                    // get the image view
                    musicImage = (ImageView) row.findViewById(R.id.play_music_imageview);
                    userTextView = (TextView) row.findViewById(R.id.song_user_textview);
                    songLikeImageView = (ImageView) row.findViewById(R.id.song_like_imageview);
                    songPlayImageView = (ImageView) row.findViewById(R.id.song_play_imageview);
                    addPlaylistImageView = (ImageView) row.findViewById(R.id.add_playlist_imageview);

                    int color = AppState.getColor();
                    // the previous row background is set to WHITE.
                    row.setBackgroundColor(Color.WHITE);
                    songLikeImageView.setColorFilter(color);

                    // song play button
                    songPlayImageView.setColorFilter(color);
                    // user name text color
                    userTextView.setTextColor(Color.BLACK);
                    // Song Add Button.
                    addPlaylistImageView.setColorFilter(color);

                    // stop the animation if it is started
                    Animation animation = musicImage.getAnimation();
                    // The icon is hidden only when an animation was set on it.
                    if (animation != null) {
                        animation.cancel();
                        musicImage.setVisibility(ImageView.GONE);
                    }

                    // refresh the UI.
                    outLayout.invalidate();
                }

                // Rows are matched to songs by child index. An index with no child returns null
                // and is skipped.
                row = (RelativeLayout) outLayout.getChildAt(currentIndex);
                if (row != null) {
                    // get the image
                    musicImage = (ImageView) row.findViewById(R.id.play_music_imageview);
                    userTextView = (TextView) row.findViewById(R.id.song_user_textview);
                    songLikeImageView = (ImageView) row.findViewById(R.id.song_like_imageview);
                    songPlayImageView = (ImageView) row.findViewById(R.id.song_play_imageview);
                    addPlaylistImageView = (ImageView) row.findViewById(R.id.add_playlist_imageview);

                    // Set the current song background to the theme color.
                    row.setBackgroundColor(AppState.getColor());
                    // Change the color of the image.
                    songLikeImageView.setColorFilter(Color.WHITE);
                    // song play button
                    songPlayImageView.setColorFilter(Color.WHITE);
                    // user name text color
                    userTextView.setTextColor(Color.WHITE);
                    // Song Add Button.
                    addPlaylistImageView.setColorFilter(Color.WHITE);

                    // Set the visibility of the song to VISIBLE.
                    musicImage.setVisibility(ImageView.VISIBLE);
                    // Set the image resource to the animation drawable.
                    musicImage.setImageResource(R.drawable.animation);
                    // Set the animation drawable to a variable.
                    final AnimationDrawable animationDrawable = (AnimationDrawable) musicImage.getDrawable();
                    // Set the color filter mode on the animation the image as well.
                    final PorterDuff.Mode FILTER_MODE = PorterDuff.Mode.SRC_ATOP;
                    // Start the animation of the music once the view is ready.
                    musicImage.post(new Runnable() {
                        @Override
                        public void run() {
                            animationDrawable.setColorFilter(Color.WHITE, FILTER_MODE);
                            animationDrawable.start();
                        }
                    });

                    // refresh the UI.
                    outLayout.invalidate();
                }
            }
        }
    } // updateRowHighlight()

    /**
     * This method clears all the background color of the rows in the folder.
     */
    private void clearRowBackgrounds() {
        if (playlistContainer != null) {
            int totalRows = playlistContainer.getChildCount();
            // With a single row nothing is reset.
            if (totalRows > 1) {
                LinearLayout row = null;

                for (int rowNumber = 0; rowNumber < totalRows; rowNumber++) {
                    row = (LinearLayout) playlistContainer.getChildAt(rowNumber);
                    if (row != null) {
                        row.setBackgroundColor(Color.WHITE);
                    }
                } // for()
            } // if()
        } // if()
    } // clearRowBackgrounds()

    /**
     * This method displays a dialog to allow the user to create a playlist.
     *
     * @param song
     */
    private void showCreatePlaylistDialog(final Song song) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.custom_create_playlist_folder_dialog);

        // Set dialog width to fill up the blank space.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final EditText folderNameEditText = (EditText) dialog.findViewById(R.id.folder_name_edittext);

        Button saveButton = (Button) dialog.findViewById(R.id.save_button);
        // Apply a font.
        saveButton.setTypeface(AppState.getTypeface());

        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        // Apply a font.
        cancelButton.setTypeface(AppState.getTypeface());

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                String folderName = folderNameEditText.getText().toString();
                // Store the playlist in the database and then also return the playlist folder's id.
                String operator = "Online";
                long id = MusifyDatabase.insertPlaylist(folderName, appContext, operator);

                // A positive id is a new playlist, which is appended to the open list. Any other
                // value is shown as an existing name.
                if (id > 0) {
                    // playlist does not exists.
                    addFolderRow(folderName, song, id);
                } else {
                    // playlist already exists
                    String message = getResources().getString(R.string.playlist_exists_message);
                    AppState.showAlert(activity, message, false);
                }
            }
        });

        dialog.show();
    } // showCreatePlaylistDialog()

    private void setupVisualizer() {
        if (mediaPlayer != null) {
            // The visualizer is not supported on every device.
            try {
                // Attach the visualizer to the audio session of the media player.
                visualizer = new Visualizer(mediaPlayer.getAudioSessionId());

                // set the capture size of visualiser.
                int captureSize = Visualizer.getCaptureSizeRange()[1];
                visualizer.setCaptureSize(captureSize);

                // The capture rate is in milliHertz, and half the maximum is used. Only the
                // waveform is requested (true), not the FFT (false).
                visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                    // Only the wave form is used.
                    @Override
                    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int i) {
                    }

                    // Pass the wave form to the visualizer view.
                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        if (visualizerView != null)
                            visualizerView.setWaveform(bytes);
                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, false);

                // Enable the visualiser with audio capturing
                visualizer.setEnabled(true);
            } catch (Exception e) {
                // Clearing the field makes the null checks in stopAndRelease() and onUnbind() skip
                // the release.
                visualizer = null;
            }
        }
    }

    private void setupEqualizer() {

        // Needs a live player, because the equalizer attaches to its audio session. The first
        // constructor argument is the priority, set to 0.
        if (mediaPlayer != null) {

            // Reset the linear layout container.
            if (equalizerContainer != null) {
                equalizerContainer.removeAllViews();
            }

            // The equalizer is not supported on every device.
            try {
                // Attach the equalizer to the audio session of the media player.
                // An earlier equalizer is released first.
                if (equalizer != null) {
                    equalizer.release();
                }
                equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
                equalizer.setEnabled(true);

                TextView eqTextView = new TextView(this);
                eqTextView.setText("Equalizer:");
                eqTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                eqTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                eqTextView.setTextColor(Color.BLACK);

                // The label is added only after the Equalizer was created. If the constructor
                // throws, the container stays empty, and toggleEqualizer() tries setup again the
                // next time it is shown.
                equalizerContainer.addView(eqTextView);

                short bands = equalizer.getNumberOfBands();

                final short minEQLevel = equalizer.getBandLevelRange()[0];
                final short maxEQLevel = equalizer.getBandLevelRange()[1];

                for (short i = 0; i < bands; i++) {
                    TextView freqTextView = new TextView(this);
                    freqTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    freqTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                    // getCenterFreq() returns milliHertz, so dividing by 1000 gives Hz.
                    freqTextView.setText((equalizer.getCenterFreq(i) / 1000) + " Hz");
                    freqTextView.setTextColor(Color.BLACK);

                    equalizerContainer.addView(freqTextView);
                /* this is the linear layout single horizontal row container. */
                    LinearLayout tmpLayout = new LinearLayout(this);
                    tmpLayout.setOrientation(LinearLayout.HORIZONTAL);
                /* this is the min db text view on the left of the seekbar */
                    TextView minDbTextView = new TextView(this);
                    minDbTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Millibels divided by 100 give whole decibels, so -1500 is shown as -15 dB.
                    minDbTextView.setText((minEQLevel / 100) + " dB");
                    minDbTextView.setTextColor(Color.BLACK);
                    /* this is the max db text view on the right of the seekbar */
                    TextView maxDbTextView = new TextView(this);
                    maxDbTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    maxDbTextView.setText((maxEQLevel / 100) + " dB");
                    maxDbTextView.setTextColor(Color.BLACK);
                 /* seek bar is the seek bar of each equalizer band */
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 1;
                    // This local shadows the static player seek bar. Only the band slider is
                    // configured here.
                    SeekBar seekBar = new SeekBar(this);
                    seekBar.setLayoutParams(layoutParams);
                    // Band levels are in millibels, so the slider runs from 0 to max minus min.
                    // For a range of -1500 to 1500 the max is 3000, and a level of 0 shows as
                    // progress 1500.
                    seekBar.setMax(maxEQLevel - minEQLevel);
                    // The progress counts from the minimum band level.
                    seekBar.setProgress(equalizer.getBandLevel(i) - minEQLevel);

                    // implement the on seek bar change listener work
                    final short bandIndex = i;
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                            // Converts back from slider offset to a band level. For example,
                            // progress 2000 with a minimum of -1500 sets 500 mB.
                            equalizer.setBandLevel(bandIndex, (short) (minEQLevel + i));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                    seekBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

                    tmpLayout.addView(minDbTextView);
                    tmpLayout.addView(seekBar);
                    tmpLayout.addView(maxDbTextView);
                    equalizerContainer.addView(tmpLayout);
                }
            } catch (Exception e) {
                equalizer = null;
            }
        }
    } // setupEqualizer()

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize the position and the app.
        currentIndex = 0;
        appContext = getApplicationContext();

        // Initialize the media player.
        initPlayer();
    } // onCreate()

    @Override
    public void onDestroy() {
        if (debugLogging)
            Log.v(logTag, "PlayMusicService OnDestroy Called");

        stopAndRelease();
    }

    /**
     * Assigns the static player and attaches a new visualizer to its audio session. Every new
     * player gets its own visualizer.
     */
    public void initPlayer() {
        // This function defines the music library by using the Media Player
        mediaPlayer = new MediaPlayer();
        // Define the audio type as the music.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Set the listeners to decide
        // when the player is prepared ,
        // if the error occurs and when the player is completed.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);

        setupVisualizer();
        // A new player has a new audio session, so the equalizer shown is built again on it.
        if (equalizerContainer != null) {
            setupEqualizer();
        }
    } // initPlayer()

    /**
     * No bounds check here. playCurrentSong() ignores an index outside the list.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * Binds the player views and the activity to the service.
     */
    public void bindViews(TextView songTitle, ImageView artworkView, SeekBar mSeekBar,
                          ImageButton mPlayButton, TextView elapsedText, TextView durationText,
                          ImageView repeatButton, ImageView shuffleButton,
                          VisualizerView visualizerView, ImageView visualizerButton, FragmentActivity activity,
                          ImageView equalizerButton, LinearLayout equalizerContainer, TextView trackCountText) {
        // Set the references of song title, image view and the button.
        this.songTitleText = songTitle;
        this.artworkView = artworkView;

        // These assignments write static fields shared by all instances.
        this.seekBar = mSeekBar;
        this.playButton = mPlayButton;

        // Update the references of elapsedText and durationText.
        this.elapsedText = elapsedText;
        this.durationText = durationText;
        // Update the references of shuffle and repeat.
        this.repeatButton = repeatButton;
        this.shuffleButton = shuffleButton;

        // Initialize the reference of the views.
        this.visualizerView = visualizerView;
        this.visualizerButton = visualizerButton;
        this.activity = activity;

        this.equalizerButton = equalizerButton;

        this.equalizerContainer = equalizerContainer;
        // Builds the equalizer views as soon as the container is known. This needs the player
        // created in onCreate().
        setupEqualizer();

        this.trackCountText = trackCountText;
    } // bindViews()

    /**
     * Sets the list of songs to be played.
     */
    public void setPlaylist(List<Song> globalPlaylist) {
        playlist = globalPlaylist;
    }

    /**
     * play current song.
     */
    public void playCurrentSong() {
        // Without a bound activity nothing happens. bindViews() sets it, and the cast to
        // MainActivity below depends on it.
        if (activity != null) {
            if (mediaPlayer == null) {
                // Replaces a player released by stopAndRelease().
                initPlayer();
            }

            ((MainActivity) activity).showProgress();

            // The index is cached before the bounds check, so an out-of-range index is stored too.
            if (debugLogging)
                Log.v(logTag, "Current Positioin : " + currentIndex);

            // Store the position of the current song that is played.
            AppState.putCachedString("position", currentIndex + "");

            // An index past the end, or a null playlist, skips loading. The progress shown above
            // is then not hidden here.
            if (playlist != null && currentIndex < playlist.size()) {
                // get the current song from the list
                Song song = playlist.get(currentIndex);

                if (song != null) {
                    // Get required variables.
                    String songTitle = song.getTitle();
                    songTitleText.setText(songTitle);

                    // Shows a 1-based position. Index 0 of 12 reads "1 of 12".
                    trackCountText.setText((currentIndex + 1) + " of " + playlist.size());

                    // Save the current song playing information.
                    AppState.putCachedString("play_song", songTitle);

                    String streamURL = song.getStreamUrl();
                    Log.v(logTag, "Stream URL : " + streamURL);

                    String clientId = AppState.getApiKey();
                    // The key is always appended with "?", so the stream URL is expected to carry
                    // no query of its own.
                    streamURL += "?" + "client_id=" + clientId;

                    // Change the Seekbar listener.
                    seekBar.setOnSeekBarChangeListener(this);

                    elapsedText.setText("0:00");
                    durationText.setText("" + formatTime(song.getDuration()));

                    // Progress and max are both percentages, matching calculateProgress() and
                    // progressToPosition().
                    seekBar.setProgress(0);
                    // A percentage based SeekBar - 100 for 100%.
                    seekBar.setMax(100);

                    try {
                        // The reused player must be reset before a new data source can be set.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(streamURL);
                        // Streams are prepared asynchronously; playback starts in onPrepared().
                        // A source that could not be set is not prepared.
                        mediaPlayer.prepareAsync();
                    } catch (IllegalArgumentException e) {
                        Log.v(logTag, "IllegalArgumentException : " + e.getMessage());
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        // Security Exception.
                        Log.v(logTag, "SecurityException : " + e.getMessage());
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        Log.v(logTag, "IllegalStateException : " + e.getMessage());
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.v(logTag, "IOException : " + e.getMessage());
                        e.printStackTrace();
                    }

                }
            }
        }
    } // playCurrentSong()

    /**
     * toggle between Play and Pause mode.
     */
    public void togglePlayPause() {
        if (mediaPlayer != null) {
            // Acts only while the player reports a positive duration. Before that, presses are
            // ignored.
            if (mediaPlayer.isPlaying() && mediaPlayer.getDuration() > 0) {
                mediaPlayer.pause();
                // Blocks setPlaybackPaused() from resuming until the user presses play again.
                resumable = false;
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.btn_play);

                    // WHEN the song is PAUSED.
                    AppState.setSongPlaying(false);
                    AppState.setPlaylistPlaying(false);
                    AppState.setSongPaused(true);
                    AppState.setPlaylistPaused(false);
                    MainActivity.startPlayAnimation();
                }
            } else if (mediaPlayer.getDuration() > 0) {
                mediaPlayer.start();
                // Re-enables external pause and resume.
                resumable = true;

                playButton.setImageResource(R.drawable.btn_pause);
                // When the song is played.
                AppState.setSongPlaying(true);
                AppState.setPlaylistPlaying(false);
                AppState.setSongPaused(false);
                AppState.setPlaylistPaused(false);
                MainActivity.startPlayAnimation();
            }
        }
    } // togglePlayPause()

    /**
     * Skips play to previous song.
     */
    public void playPrevious() {
        // At index 0 nothing happens, so the player keeps its state.
        if ((currentIndex) == 0) {
            // do nothing
        } else {
            currentIndex--;
            setCurrentIndex(currentIndex);
            skipRequested = true;
            // Released before playing so playCurrentSong() sees a null player and re-creates it
            // along with a new visualizer. The flag is set first so a completion during the switch
            // plays the newly selected index instead of advancing past it.
            stopAndRelease();
            playCurrentSong();
        }
    } // playPrevious()

    /**
     * Plays next song.
     */
    public void playNext() {
        // Needs a non-null playlist. At the last index nothing happens; there is no wrap-around
        // here.
        if ((currentIndex) == playlist.size() - 1) {
            // do nothing
        } else {
            currentIndex++;
            setCurrentIndex(currentIndex);
            skipRequested = true;
            // Same order as in playPrevious(): set the flag, release, then play the new index on a
            // fresh player.
            stopAndRelease();
            playCurrentSong();
        }
    } // playNext()

    /**
     * Toggle the shuffle between on and off mode.
     */
    public void toggleShuffle() {

        int color = AppState.getColor();

        // Only the flag and button change here. The flag is read when a song completes.
        if (shuffleEnabled) {
            // If shuffle is on - turn it off
            shuffleEnabled = false;
            Toast.makeText(getApplicationContext(), "Shuffle is OFF", Toast.LENGTH_SHORT).show();

            // Change the color of the button.
            shuffleButton.setColorFilter(color);
            // Change the background to white.
            Drawable drawable = getResources().getDrawable(R.drawable.imageview_shape);
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            shuffleButton.setBackgroundDrawable(drawable);

        } else {
            // If shuffle is off - turn it on
            shuffleEnabled = true;
            Toast.makeText(getApplicationContext(), "Shuffle is ON", Toast.LENGTH_SHORT).show();

            // Change the color and background of the button
            shuffleButton.setColorFilter(Color.WHITE);

            // Change the background to the theme color.
            Drawable drawable = getResources().getDrawable(R.drawable.imageview_shape);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            shuffleButton.setBackgroundDrawable(drawable);
        }
    } // toggleShuffle()

    /**
     * Toggles the REPEAT mode.
     */
    public void toggleRepeat() {
        int color = AppState.getColor();
        // Cycles 0 to 1 to 2 and back to 0. Each step sets the icon and background to match the
        // new mode.
        if (repeatMode == 0) {
            if (debugLogging)
                Log.v(logTag, "Repeat of Current Song");

            repeatMode = 1;
            Drawable drawable = getResources().getDrawable(R.drawable.repeat_one);
            repeatButton.setImageDrawable(drawable);
            repeatButton.setColorFilter(Color.WHITE);
            // Change Background color of button if repeat is in repeat current song mode.
            drawable = getResources().getDrawable(R.drawable.imageview_shape);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            repeatButton.setBackgroundDrawable(drawable);
        } else if (repeatMode == 1) {
            if (debugLogging)
                Log.v(logTag, "Repeat of All Song");

            repeatMode = 2;

            Drawable drawable = getResources().getDrawable(R.drawable.repeat);
            repeatButton.setImageDrawable(drawable);
            repeatButton.setColorFilter(Color.WHITE);
            // Change Background color of button in repeat all songs mode.
            drawable = getResources().getDrawable(R.drawable.imageview_shape);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            // set the background drawable of repeat button.
            repeatButton.setBackgroundDrawable(drawable);
        } else if (repeatMode == 2) {
            if (debugLogging)
                Log.v(logTag, "Repeat off");

            repeatMode = 0;

            // Change the drawable.
            Drawable drawable = getResources().getDrawable(R.drawable.repeat);

            // change the button back to its original state.
            repeatButton.setColorFilter(color);
            // Reset the background color of the button.
            Drawable shapeDrawable = getResources().getDrawable(R.drawable.imageview_shape);
            shapeDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            repeatButton.setBackgroundDrawable(shapeDrawable);
            // Change the source of the repeat button.
            repeatButton.setImageDrawable(drawable);
        }

    } // toggleRepeat()

    /**
     * Shows or hides the visualizer view.
     */
    public void toggleVisualizer() {

        int color = AppState.getColor();

        // Hiding the visualizer brings back whichever of the equalizer or the artwork was showing
        // before.
        if (visualizerShown) {
            visualizerShown = false;
            visualizerView.setVisibility(View.GONE);
            // Set the color of the visualizer button.
            visualizerButton.setColorFilter(color);

            // Show either the equalizer or the artwork.
            if (equalizerShown) {
                artworkView.setVisibility(View.GONE);
                equalizerContainer.setVisibility(View.VISIBLE);
            } else {
                artworkView.setVisibility(View.VISIBLE);
                equalizerContainer.setVisibility(View.GONE);
            }

            // Set the shape of view.
            Drawable drawable = getResources().getDrawable(R.drawable.imageview_shape);
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            visualizerButton.setBackgroundDrawable(drawable);
        } else {
            // Showing the visualizer hides the equalizer area but leaves equalizerShown unchanged.
            visualizerShown = true;
            visualizerView.setVisibility(View.VISIBLE);

            // Artwork View on.
            artworkView.setVisibility(View.VISIBLE);

            visualizerButton.setColorFilter(Color.WHITE);

            // This hide the equalizer layout if it is visible and visualizer button is selected.
            equalizerContainer.setVisibility(View.GONE);

            // Set the shape of view.
            Drawable drawable = getResources().getDrawable(R.drawable.imageview_shape);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            visualizerButton.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Shows or hides the equalizer layout.
     */
    public void toggleEqualizer() {

        int color = AppState.getColor();

        // The equalizer and visualizer share one area. Showing the equalizer hides the visualizer
        // but keeps visualizerShown, so hiding the equalizer brings the visualizer back.
        if (equalizerShown) {
            equalizerShown = false;
            equalizerButton.setColorFilter(color);

            // hide the equalizer layout.
            equalizerContainer.setVisibility(View.GONE);

            // show the artwork.
            artworkView.setVisibility(View.VISIBLE);

            // restore the visibility of the visualizer view
            if (visualizerShown)
                visualizerView.setVisibility(View.VISIBLE);
            else
                visualizerView.setVisibility(View.GONE);

            // Set the shape of view.
            Drawable drawable = getResources().getDrawable(R.drawable.imageview_shape);
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            equalizerButton.setBackgroundDrawable(drawable);
        } else {
            // Setup runs only on an empty container, so bands are not added twice. It retries when
            // an earlier setup failed.
            equalizerShown = true;

            // Only setup the equalizer when the container has no children.
            if (equalizerContainer != null && equalizerContainer.getChildCount() == 0)
                setupEqualizer();

            equalizerButton.setColorFilter(Color.WHITE);
            // show the equalizer layout.
            equalizerContainer.setVisibility(View.VISIBLE);

            // Hide the artwork.
            artworkView.setVisibility(View.GONE);
            // hide the visualizer.
            visualizerView.setVisibility(View.GONE);

            // Set the shape of view.
            Drawable drawable = getResources().getDrawable(R.drawable.imageview_shape);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            equalizerButton.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Starts progress updates for the seek bar.
     */
    public void startProgressUpdates() {
        // Each call adds a loop unless the callback was removed first.
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Offers to add the current song to a playlist.
     */
    public void showCurrentSongOptions() {
        Log.v(logTag, "Position : " + currentIndex);
        // Needs a non-null playlist and an index within it.
        Song song = playlist.get(currentIndex);
        if (song != null)
            showAddToPlaylistDialog(song);
    } // showCurrentSongOptions()

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Resets the playing state, stops the progress updates and
     * releases the media player and the visualizer.
     */
    public static void stopAndRelease() {

        // Resets the playing flags even when no player exists, since onCompletion() and onError()
        // also come through here.
        AppState.setSongPlaying(false);
        AppState.setPlaylistPlaying(false);
        AppState.setSongPaused(false);
        AppState.setPlaylistPaused(false);
        MainActivity.startPlayAnimation();

        // Drops a pending progress tick before the player is released and set to null.
        handler.removeCallbacks(progressUpdater);

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();

        }

        if (visualizer != null)
            visualizer.release();

        // Set to null after release so later calls know to create a new player.
        mediaPlayer = null;
    } // stopAndRelease()

    /**
     * Stops and releases the player and the visualizer.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Releases without a reset. Returning false below means onRebind() is not called for later
        // binds.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        if (visualizer != null)
            visualizer.release();

        // Set to null after release, as in stopAndRelease(), so later calls create a new player.
        mediaPlayer = null;

        return false;
    } // onUnbind()

    /**
     * Binder that gives access to this service.
     */
    public class LocalBinder extends Binder {
        public PlayMusicService getService() {
            return PlayMusicService.this;
        }
    } // LocalBinder()

    /**
     * Runs after a song ends. It releases the player first, so playCurrentSong() below always
     * builds a fresh one through initPlayer(). The index is saved before it changes so the old row
     * can be un-highlighted.
     */
    @Override
    public void onCompletion(MediaPlayer player) {

        if (debugLogging)
            Log.v(logTag, "onCompletion Called");

        // This leaves mediaPlayer null and stops the progress updates. Each branch below that
        // plays again relies on playCurrentSong() re-creating the player.
        stopAndRelease();

        // Keep track of the song to update the highlight of the rows.
        int lastPosition = currentIndex;
        // Check if shuffle is on or off - playing next repeat depends on shuffle.
        if (shuffleEnabled) {
            // With shuffle on, modes 0 and 2 both pick a random song, and mode 1 replays the same
            // index. Shuffle never stops at the end of the list.
            if (repeatMode == 0) {
                // If shuffle is on, PICK A RANDOM SONG from the playlist.
                Random rand = new Random();
                // The loop below redraws until the index differs from the current one, but only
                // while the list has more than one song. With one song the index stays the same.
                // With an empty list nextInt() is never called, and playCurrentSong() ignores the
                // index because it fails its bounds check.
                int shuffle = currentIndex;

                // makes sure not to pick the same song if possible
                while (shuffle == currentIndex && playlist.size() > 1) {
                    shuffle = rand.nextInt(playlist.size());
                }

                if (debugLogging)
                    Log.v(logTag, "Shuffle Song Position : " + shuffle);

                setCurrentIndex(shuffle);
                playCurrentSong();
                updateRowHighlight(currentIndex, lastPosition);
            } else if (repeatMode == 1) {
                // Repeat-one keeps currentIndex, so the same stream is prepared again from the
                // start.
                playCurrentSong();
                updateRowHighlight(currentIndex, lastPosition);
            } else if (repeatMode == 2) {
                // If shuffle is on, PICK A RANDOM SONG from the playlist.
                Random rand = new Random();
                int shuffle = currentIndex;

                // makes sure not to pick the same song if possible
                while (shuffle == currentIndex && playlist.size() > 1) {
                    shuffle = rand.nextInt(playlist.size());
                }

                if (debugLogging)
                    Log.v(logTag, "Shuffle Song Position : " + shuffle);

                setCurrentIndex(shuffle);
                playCurrentSong();
                updateRowHighlight(currentIndex, lastPosition);
            }
        } else {
            // repeat current song
            if (repeatMode == 1) {
                playCurrentSong();
                updateRowHighlight(currentIndex, lastPosition);
            } else if (repeatMode == 2) // repeat all songs.
            {
                // After the last song start again from the first one.
                if (currentIndex == playlist.size() - 1) {
                    // Repeat-all wraps from the last index to 0. For a 5-song list, index 4 goes
                    // to index 0.
                    currentIndex = 0;
                    playCurrentSong();
                    updateRowHighlight(currentIndex, lastPosition);
                } else if (currentIndex != playlist.size() - 1) {
                    currentIndex++;
                    setCurrentIndex(currentIndex);
                    playCurrentSong();
                    updateRowHighlight(currentIndex, lastPosition);
                }
            } else {
                // If shuffle is off, PLAY THROUGH.
                // A skipped song starts the newly selected one.
                if (skipRequested) {
                    // skipRequested is read only here, in play-through mode without shuffle. It
                    // holds only until the new song has started (onPrepared() clears it).
                    playCurrentSong();
                    skipRequested = false;
                } else {
                    // Play-through ends after the last index. No song is prepared, so the player
                    // stays released and null.
                    if (currentIndex == playlist.size() - 1) {
                        // do nothing after the last song
                    } else if (currentIndex != playlist.size() - 1)
                    {
                        currentIndex++;
                        setCurrentIndex(currentIndex);
                        playCurrentSong();
                    }
                }
                // Update the last song and highlight the current song.
                updateRowHighlight(currentIndex, lastPosition);
            }
        }
    } // onCompletion()

    /**
     * Hides the progress, logs the error and releases the player.
     *
     * @return boolean for success of error handling
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        if (debugLogging)
            Log.v(logTag, "onError Called");

        // Hide the loading progress of the activity.
        if (activity != null) {
            ((MainActivity) activity).hideProgress();
        }

        // what indicates the general type of error.
        // e.g. MEDIA_ERROR_UNKNOWN.
        // extra indicates the specfic type of error.
        // e.g. MEDIA_ERROR_IO.
        if (debugLogging) {
            Log.v(logTag, "Error what : " + what);
            Log.v(logTag, "Error extra : " + extra);
            Log.v(logTag, String.format("Error(%s%s)", what, extra));
        }

        stopAndRelease();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion() for it.
        return true;
    } // onError()

    /**
     * Starts playback once the stream is prepared.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        // Dismiss Loading Dialog.
        ((MainActivity) activity).hideProgress();
        // Start playback.
        player.start();
        skipRequested = false;
        // The progress loop starts only after preparation, when the duration is known.
        startProgressUpdates();

        // When music started playing.
        AppState.setSongPlaying(true);
        AppState.setPlaylistPlaying(false);
        AppState.setSongPaused(false);
        AppState.setPlaylistPaused(false);
        MainActivity.startPlayAnimation();
    } // onPrepared()

    /**
     * Applies the progress to the player seek bar.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        PlayMusicService.seekBar.setProgress(progress);

    }

    /**
     * Stops the progress updates while the user drags the seek bar.
     */
    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Stops the timed updates so they do not move the thumb while it is dragged.
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Seeks the player to the position chosen on the seek bar
     * and restarts the progress updates.
     *
     * @param seekBar
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removed again before startProgressUpdates() posts, so only one update loop runs.
        if (handler != null)
            handler.removeCallbacks(progressUpdater);

        if (mediaPlayer != null) {
            int mediaDuration = mediaPlayer.getDuration();
            int newPosition = (progressToPosition(seekBar.getProgress(), mediaDuration));
            // The progress is a percentage out of 100, converted by progressToPosition().
            mediaPlayer.seekTo(newPosition);
            startProgressUpdates();
        }
    }
} // PlayMusicService.
