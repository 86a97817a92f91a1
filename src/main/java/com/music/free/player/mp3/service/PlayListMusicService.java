/*
 * Bound service that streams a list of songs through one static MediaPlayer and drives the player
 * screen's views, visualizer and equalizer. A client binds through LocalBinder, then calls
 * bindViews, setSongs and setCurrentIndex before playCurrentSong, which resets the player, sets
 * the stream URL and calls prepareAsync. onPrepared starts playback, the progress loop and the
 * visible list's refresh. onCompletion releases the player, picks the next index from the shuffle
 * and repeat settings and calls playCurrentSong again. The player, visualizer, seekbar, play
 * button, time and track-count labels, handler and progressUpdater are static, so static setPaused
 * and releasePlayer act on whatever the latest instance set up.
 */
package com.music.free.player.mp3.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.VisualizerView;
import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.database.MusifyDatabase;
import com.music.free.player.mp3.fragment.AlbumDetailsFragment;
import com.music.free.player.mp3.fragment.ArtistDetailsFragment;
import com.music.free.player.mp3.fragment.PlaylistSearchFragment;
import com.music.free.player.mp3.fragment.SmartPlaylistFragment;
import com.music.free.player.mp3.fragment.SongListFragment;
import com.music.free.player.mp3.model.SongDetail;

import java.io.IOException;
import java.util.List;
import java.util.Random;

public class PlayListMusicService extends Service implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Static so the static setPaused, releasePlayer and progressUpdater can reach it; null between
     * releasePlayer or onUnbind and the next createPlayer.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Created by setupVisualizer on each createPlayer; releasePlayer and onUnbind release it but
     * leave the field set.
     */
    private static Visualizer visualizer;
    /**
     * The caller's list as given to setSongs. playNext and onCompletion read songs.size()
     * directly, so setSongs must run before they can be reached.
     */
    private List<SongDetail> songs;
    /**
     * Zero-based position in songs; the track counter shows it plus one.
     */
    private int currentIndex;

    private TextView titleView;
    private ImageView artView;
    /**
     * Static, so they hold the views from the latest bindViews call, which static code such as
     * progressUpdater and setPaused writes to.
     */
    private static SeekBar seekBar;
    private static ImageButton playButton;

    private ImageView shuffleButton,repeatButton,visualizerToggleButton,equalizerToggleButton;
    private static TextView elapsedTimeView = null ;
    private static TextView durationView = null ;
    private static TextView trackCountView = null ;
    /**
     * Cast to MainActivity in playCurrentSong, onError and onPrepared, so bindViews must be given
     * a MainActivity.
     */
    private FragmentActivity activity;
    private VisualizerView visualizerView;

    private Equalizer equalizer;
    private LinearLayout equalizerLayout;
    private RatingBar ratingBar;

    private String logTag = "Musify";
    private boolean debug = AppState.logEnabled;

    private Context appContext;
    private boolean songChanged = false;
    /**
     * Flipped by toggleShuffle and read only by onCompletion.
     */
    private boolean shuffling = false;
    /**
     * Track which panel covers the artwork; toggleVisualizer and toggleEqualizer read each other's
     * flag to restore the right view.
     */
    private boolean equalizerVisible = false;
    private boolean visualizerVisible = false;
    private int repeatMode = 0;//0 = none, 1 = single, 2 = All
    /**
     * Static and starts true. Pausing with togglePlayPause sets it false, and setPaused does
     * nothing while it is false, so setPaused(false) cannot resume a song the user paused.
     */
    private static boolean playing = true;

    /**
     * MEDIA PLAYER FUNCTIONS
     */

    public void createPlayer() {
        // All three listeners are this service. setupVisualizer and setupEqualizer must run after
        // the player exists because they attach to the player's audio session.
        mediaPlayer = new MediaPlayer();
        // Plays on the music stream, so the media volume controls it.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // Each new player is handed to AppState, so AppState gets every replacement.
        AppState.setMediaPlayer(mediaPlayer);
        setupVisualizer();
        // equalizerLayout is null until bindViews, so the call from onCreate skips the equalizer
        // and bindViews builds it.
        if (equalizerLayout != null) {
            setupEqualizer();
        }
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * Stores the player screen's views; playCurrentSong, the toggles and progressUpdater use them
     * without null checks, so this must run before any of those. The static fields set through
     * this are shared by every instance.
     */
    public void bindViews(TextView title, ImageView art,
            SeekBar seek, ImageButton btnPlay,
                          TextView elapsed, TextView duration,
                          ImageView repeat, ImageView shuffle,
                          VisualizerView visualizer, ImageView visualizerBtn, FragmentActivity act, ImageView equalizerBtn, LinearLayout equalizerLayout, TextView trackCountView, RatingBar ratingBar) {
        this.titleView = title;
        this.artView = art;
        this.seekBar = seek;
        this.playButton = btnPlay;
        this.elapsedTimeView = elapsed;
        this.durationView = duration;
        this.repeatButton = repeat;
        this.shuffleButton = shuffle;
        this.visualizerView = visualizer;
        this.visualizerToggleButton = visualizerBtn;
        this.activity = act;
        this.equalizerToggleButton = equalizerBtn;
        this.equalizerLayout = equalizerLayout;
        // setupEqualizer uses only equalizerLayout and the player, so running it before the last
        // two assignments changes nothing for it.
        setupEqualizer();
        this.trackCountView = trackCountView;
        this.ratingBar = ratingBar;
    }

    /**
     * The list is kept as given; playCurrentSong writes new play counts onto these same SongDetail
     * objects.
     */
    public void setSongs(List<SongDetail> songList) {
        this.songs = songList;
    }

    /**
     * Starts loading songs[currentIndex] only; playback begins in onPrepared, and onError hides
     * the progress indicator if loading fails there.
     */
    public void playCurrentSong() {
        if ((activity != null)) {
            // releasePlayer and onUnbind leave the player null, and playNext, playPrevious and
            // onCompletion release before calling here, so this builds a new one.
            if (mediaPlayer == null) {
                createPlayer();
            }

            ((MainActivity) activity).showProgress();

            if (debug) {
                Log.v(logTag, "Current Positioin : " + currentIndex);
            }
            // A null list or an index at or past the end skips loading.
            if (songs != null && currentIndex < songs.size()) {
                SongDetail song = songs.get(currentIndex);
                if (song != null) {

                    String title = song.getTitle();
                    titleView.setText(title);
                    // Human count: index 2 of 5 songs shows "3 of 5".
                    trackCountView.setText((currentIndex+1) + " of " + songs.size());

                    float rating = song.getRating();
                    ratingBar.setRating(rating);

                    // A play is counted when loading starts, before preparation succeeds, and
                    // saved under the song id and playlist id.
                    int currentPlayCount = song.getPlayCount();
                    currentPlayCount ++;
                    song.setPlayCount(currentPlayCount);
                    MusifyDatabase.updatePlayCount(song.getId(),song.getPlaylistId(),currentPlayCount,appContext);

                    AppState.putCachedString("playlist_song_position", "" + currentIndex);
                    AppState.putCachedString("playlist_song_name", "" + title);

                    String streamUrl = song.getStreamUrl();
                    String apiKey = AppState.getApiKey();

                    Log.v(logTag, "PlayListMusicService.Client Id set : " + (apiKey != null));

                    // The API key goes on as the client_id query parameter, so a URL ending in
                    // /stream becomes /stream?client_id= followed by the key.
                    String localStreamUrl = streamUrl + "?client_id=" + apiKey;

                    // Attached on every song, so the bar from the latest bindViews gets this
                    // service as its listener.
                    seekBar.setOnSeekBarChangeListener(this);
                    elapsedTimeView.setText("0:00");
                    durationView.setText("" + formatTime(song.getDuration()));
                    seekBar.setProgress(0);
                    // The bar is a percentage from 0 to 100, the scale computeProgress and
                    // progressToPosition use.
                    seekBar.setMax(100);

                    try {
                        // reset moves the player to the idle state, where setDataSource is
                        // allowed; prepareAsync returns at once, and the result arrives in
                        // onPrepared or onError.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(localStreamUrl);
                        mediaPlayer.prepareAsync();
                    } catch (IllegalArgumentException e) {
                        Log.v(logTag, "IllegalArgumentException : " + e.getMessage());
                        e.printStackTrace();
                    } catch (SecurityException e) {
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
    }

    /**
     * Acts only while the player reports a positive duration: a playing song is paused and playing
     * cleared; otherwise it is started and playing set.
     */
    public void togglePlayPause() {
        if ((mediaPlayer != null)) {
            if (mediaPlayer.isPlaying() && mediaPlayer.getDuration()>0) {
                mediaPlayer.pause();
                playing = false;
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.btn_play);
                    // Each pause, start and release sets the same four AppState flags before
                    // calling MainActivity.startPlayAnimation(). Pause sets playlist playing false
                    // and playlist paused true; start does the reverse; release sets all four
                    // false.
                    AppState.setSongPlaying(false);
                    AppState.setPlaylistPlaying(false);
                    AppState.setSongPaused(false);
                    AppState.setPlaylistPaused(true);
                    MainActivity.startPlayAnimation();
                }
            } else {
                if(mediaPlayer.getDuration()>0) {
                    mediaPlayer.start();
                    playing = true;
                    playButton.setImageResource(R.drawable.btn_pause);
                    AppState.setSongPlaying(false);
                    AppState.setPlaylistPlaying(true);
                    AppState.setSongPaused(false);
                    AppState.setPlaylistPaused(false);
                    MainActivity.startPlayAnimation();
                }
            }
        }
    }

    /**
     * Stops at index 0. songChanged makes a completion during the switch play the new index instead
     * of advancing; onPrepared clears it once that song has started.
     */
    public void playPrevious() {
        if (currentIndex != 0) {
            currentIndex = currentIndex - 1;
            setCurrentIndex(currentIndex);
            songChanged = true;
            releasePlayer();
            playCurrentSong();
        }
    }

    /**
     * Does nothing on the last song; unlike onCompletion under repeat all, this never wraps to 0.
     */
    public void playNext() {
        if (currentIndex != songs.size() - 1) {
            currentIndex = currentIndex + 1;
            setCurrentIndex(currentIndex);
            songChanged = true;
            releasePlayer();
            playCurrentSong();
        }
    }

    /**
     * Static, so callers can pause or resume without the binder; it acts on the current static
     * player and play button.
     */
    public static void setPaused(boolean paused) {
        if (mediaPlayer != null && playing) {
            if (paused) {
                mediaPlayer.pause();
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.btn_play);
                    AppState.setSongPlaying(false);
                    AppState.setPlaylistPlaying(false);
                    AppState.setSongPaused(false);
                    AppState.setPlaylistPaused(true);
                    MainActivity.startPlayAnimation();
                }
            } else {
                mediaPlayer.start();
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.btn_pause);
                    AppState.setSongPlaying(false);
                    AppState.setPlaylistPlaying(true);
                    AppState.setSongPaused(false);
                    AppState.setPlaylistPaused(false);
                    MainActivity.startPlayAnimation();
                }
            }
        }
    }

    /**
     * Only flips the flag and restyles the button; onCompletion reads shuffling when a song ends.
     * On gives a white icon over a background tinted with AppState's colour, off the reverse.
     */
    public void toggleShuffle(){
        int color = AppState.getColor();
        if(shuffling){
            shuffling = false;
            android.widget.Toast.makeText(getApplicationContext(), "Shuffle is OFF", android.widget.Toast.LENGTH_SHORT).show();
            shuffleButton.setColorFilter(color);
            Drawable d = getResources().getDrawable(R.drawable.imageview_shape);
            d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            shuffleButton.setBackgroundDrawable(d);

        }else{
            shuffling = true;
            android.widget.Toast.makeText(getApplicationContext(), "Shuffle is ON", android.widget.Toast.LENGTH_SHORT).show();
            shuffleButton.setColorFilter(Color.WHITE);
            Drawable d = getResources().getDrawable(R.drawable.imageview_shape);
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            shuffleButton.setBackgroundDrawable(d);
        }
    }

    /**
     * Cycles repeatMode 0, 1, 2 and back to 0. Modes 1 and 2 show the repeat_one and repeat icons
     * white on the tinted background; mode 0 shows the repeat icon in the app colour on white.
     */
    public void toggleRepeat(){
        int color = AppState.getColor();
        if(repeatMode==0){
            if(debug){
                Log.v(logTag,"Repeat of Current Song");
            }
            repeatMode = 1;

            Drawable repeatImage = getResources().getDrawable(R.drawable.repeat_one);
            repeatButton.setImageDrawable(repeatImage);

            repeatButton.setColorFilter(Color.WHITE);
            Drawable d = getResources().getDrawable(R.drawable.imageview_shape);
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            repeatButton.setBackgroundDrawable(d);

        }else if(repeatMode==1){
            if(debug){
                Log.v(logTag,"Repeat of All Song");
            }
            repeatMode = 2;

            Drawable repeatImage = getResources().getDrawable(R.drawable.repeat);
            repeatButton.setImageDrawable(repeatImage);

            repeatButton.setColorFilter(Color.WHITE);
            Drawable d = getResources().getDrawable(R.drawable.imageview_shape);
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            repeatButton.setBackgroundDrawable(d);

        }else if(repeatMode==2){
            if(debug){
                Log.v(logTag,"Repeat off");
            }
            repeatMode = 0;

            Drawable repeatImage = getResources().getDrawable(R.drawable.repeat);
            repeatButton.setColorFilter(color);
            Drawable d = getResources().getDrawable(R.drawable.imageview_shape);
            d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            repeatButton.setBackgroundDrawable(d);
            repeatButton.setImageDrawable(repeatImage);
        }
    }

    /**
     * Both values are cut to whole seconds before dividing: 45,500 ms of 180,900 ms gives 45 / 180
     * * 100 = 25. A duration under one second makes the divisor 0, giving NaN (intValue 0) while
     * the position is also under a second, else infinity (Integer.MAX_VALUE).
     */
    private static int computeProgress(long position, long duration) {
        Double progress = (double) 0;
        progress = (((double) ((int)(position / 1000)) / (int)(duration / 1000)) * 100);
        return progress.intValue();
    }

    /**
     * Hours appear only when non-zero, minutes are never padded and seconds always have two
     * digits: 65,000 ms gives 1:05 and 3,725,000 ms gives 1:2:05.
     */
    private static String formatTime(long millis) {
        int hours = (int) (millis / (3600 * 1000));
        int remaining = (int) (millis % (3600 * 1000));

        int minutes = (int) (remaining / (60 * 1000));
        int seconds = (int) ((remaining % (60 * 1000)) / 1000);

        String output;
        if (hours > 0) {
            output = "" + hours + ":";
        } else {
            output = "";
        }

        output += minutes + ":";

        if (seconds < 10) {
            output += "0" + seconds;
        } else {
            output += seconds;
        }

        return output;
    }

    /**
     * The first tick comes after 100 ms; from then on progressUpdater reposts itself while a
     * player exists.
     */
    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * The four AppState flags are cleared and the animation updated before the player is touched,
     * so that part runs even when mediaPlayer is null. A released MediaPlayer can't be reused, so
     * the field is nulled, which also stops a running progressUpdater tick from reposting.
     */
    public static void releasePlayer() {
        AppState.setSongPlaying(false);
        AppState.setSongPaused(false);
        AppState.setPlaylistPlaying(false);
        AppState.setPlaylistPaused(false);
        MainActivity.startPlayAnimation();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }

        if(visualizer != null){
            visualizer.release();
        }

        handler.removeCallbacks(progressUpdater);
        mediaPlayer = null;
    }

    /**
     * Helper Functions
     */

    private int progressToPosition (int progress, int duration) {
        // Duration is cut to whole seconds, scaled by the percentage, truncated and turned back
        // into ms: progress 25 of 180,900 ms gives 180 * 0.25 = 45, so 45,000 ms.
        return (int) ((duration / 1000) * (progress / 100.0)) * 1000;
    }

    /**
     * Attaches a Visualizer to the player's audio session with the largest allowed capture size
     * and half the maximum capture rate, asking for waveform data only (the true, false flags) and
     * passing it to visualizerView. Any exception leaves visualizer null and playback goes on.
     */
    private void setupVisualizer(){
        if(mediaPlayer != null) {
            try {
                visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                visualizer.setDataCaptureListener(
                        new Visualizer.OnDataCaptureListener() {
                            public void onWaveFormDataCapture(Visualizer visualizer,
                                                              byte[] bytes, int samplingRate) {
                                // visualizerView stays null until bindViews, while capture starts
                                // as soon as the player exists.
                                if(visualizerView!=null){
                                    visualizerView.setWaveform(bytes);
                                }
                            }

                            public void onFftDataCapture(Visualizer visualizer,
                                                         byte[] bytes, int samplingRate) {
                            }
                        }, Visualizer.getMaxCaptureRate() / 2, true, false);
                visualizer.setEnabled(true);
            }catch (Exception ex){
                visualizer = null;
            }
        }
    }

    /**
     * Needs the player; with none it does nothing. The layout is cleared first so a rebuild
     * doesn't stack a second set of rows. A null layout makes the first addView throw, which lands
     * in the catch.
     */
    private void setupEqualizer(){
        if(mediaPlayer!=null) {
            if(equalizerLayout!=null) {
                equalizerLayout.removeAllViews();
            }
            try{

                // Priority 0 on the player's session. The layout gets a header, then for each band
                // a frequency label and a row of min dB, bar, max dB. An exception sets equalizer
                // to null, and any rows already added stay in place. An earlier equalizer is
                // released first.
                if (equalizer != null) {
                    equalizer.release();
                }
                equalizer = new Equalizer(0,mediaPlayer.getAudioSessionId());
                equalizer.setEnabled(true);

                TextView eqTextView = new TextView(this);
                eqTextView.setText("Equalizer:");
                eqTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                eqTextView.setGravity(Gravity.CENTER);
                equalizerLayout.addView(eqTextView);

                short amountBand = equalizer.getNumberOfBands();
                // Band levels are in millibels, so dividing by 100 gives whole dB on the labels: a
                // range of -1500 to 1500 shows as -15 dB and 15 dB.
                final short minEQLevel = equalizer.getBandLevelRange()[0];
                final short maxEqLevel = equalizer.getBandLevelRange()[1];

                for(short i=0;i<amountBand;i++){
                    TextView eqFreq = new TextView(this);
                    eqFreq.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    eqFreq.setGravity(Gravity.CENTER_HORIZONTAL);
                    // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz: 60000 shows
                    // as 60 Hz.
                    eqFreq.setText((equalizer.getCenterFreq(i)/1000) + " Hz");

                    equalizerLayout.addView(eqFreq);

                    LinearLayout tmp = new LinearLayout(this);
                    tmp.setOrientation(LinearLayout.HORIZONTAL);

                    TextView min = new TextView(this);
                    min.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    min.setText(minEQLevel / 100 + " dB");

                    TextView max = new TextView(this);
                    max.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    max.setText(maxEqLevel / 100 + " dB");

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Weight 1 gives the bar all the row width the two labels leave.
                    layoutParams.weight = 1;

                    SeekBar bar = new SeekBar(this);
                    bar.setLayoutParams(layoutParams);
                    bar.setMax(maxEqLevel - minEQLevel);
                    // The bar runs from 0 to (max - min), so the level is shifted by the minimum
                    bar.setProgress(equalizer.getBandLevel(i) - minEQLevel);

                    // A final copy of the loop counter, since the anonymous listener can only
                    // capture final locals.
                    final short band = i;
                    bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            // Undoes the shift: with a -1500 to 1500 range, progress 1500 sets
                            // level 0. The equalizer field is read when the bar moves, so it
                            // drives whichever instance is current.
                            equalizer.setBandLevel(band, (short) (minEQLevel + progress));
                        }
                    });

                    tmp.addView(min);
                    tmp.addView(bar);
                    tmp.addView(max);

                    equalizerLayout.addView(tmp);

                }

            }catch (Exception ex){
                equalizer = null;
            }
        }
    }

    /**
     * Static so the static releasePlayer can cancel updates; the no-argument constructor binds it
     * to the Looper of the thread that initialises the class.
     */
    public static final Handler handler = new Handler();
    /**
     * Each tick reads position and duration in milliseconds and writes both time labels and the
     * seekbar percentage; once mediaPlayer is null nothing reposts it and the loop ends.
     */
    public static Runnable progressUpdater = new Runnable() {

        public void run() {
            if (mediaPlayer != null) {
                long duration = mediaPlayer.getDuration(); // in milliseconds
                long position = mediaPlayer.getCurrentPosition();
                elapsedTimeView.setText("" + formatTime(position));
                durationView.setText("" + formatTime(duration));

                int progress = computeProgress(position,duration);
                seekBar.setProgress(progress);
                // Rescheduling this runnable updates the seekbar
                // every 100 milliseconds
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Checks fragments by tag in a fixed order (PlaylistDetails, SmartPlaylistDetails,
     * MusicArtistDetails, MusicAlbumDetails, MusicSong) and refreshes only the first visible one
     * through its static method. Called from onPrepared each time a song starts.
     */
    private void refreshLibraryView(){

        FragmentManager fm = activity.getSupportFragmentManager();

        Fragment songListDetails = fm.findFragmentByTag("PlaylistDetails");
        Fragment playlistDetail = fm.findFragmentByTag("SmartPlaylistDetails");
        Fragment playlistSongFragment = fm.findFragmentByTag("MusicSong");
        Fragment artistFragment = fm.findFragmentByTag("MusicArtistDetails");
        Fragment albumFragment = fm.findFragmentByTag("MusicAlbumDetails");

        if(songListDetails!=null && songListDetails.isVisible()){
            PlaylistSearchFragment.updateSongName();
        }else if(playlistDetail!=null && playlistDetail.isVisible()){
            SmartPlaylistFragment.refreshSelectedSong();
        }else if(artistFragment!=null && artistFragment.isVisible()){
            ArtistDetailsFragment.refreshPlaylistSong();
        }else if(albumFragment!=null && albumFragment.isVisible()){
            AlbumDetailsFragment.refreshPlaylistSong();
        }else if(playlistSongFragment!=null && playlistSongFragment.isVisible()){
            SongListFragment.updateSelectedSong();
        }
    }

    /**
     * Listener
     */

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (debug) {
            Log.v(logTag, "onCompletion Called");
        }
        // Releasing first means every branch below goes through playCurrentSong, which builds a
        // new player.
        releasePlayer();

        // With shuffle on, repeat modes 0 and 2 run the same random pick, so songs keep coming;
        // mode 1 replays the current song.
        if(shuffling){ //shuffle is on
            if(repeatMode==0){
                int randomIndex = currentIndex;
                Random random = new Random();
                // With one song the loop is skipped and the same index plays again; with more it
                // redraws until the index differs from the current one.
                while(randomIndex==currentIndex && songs.size() > 1){
                    randomIndex = random.nextInt(songs.size());
                }
                if(debug){
                    Log.v(logTag,"Shuffle Song Position : "+randomIndex);
                }
                setCurrentIndex(randomIndex);
                playCurrentSong();
            }else if(repeatMode==1){ //repeat current song
                playCurrentSong();
            }else if(repeatMode==2){
                int randomIndex = currentIndex;
                Random random = new Random();
                while(randomIndex==currentIndex && songs.size() > 1){
                    randomIndex = random.nextInt(songs.size());
                }
                if(debug){
                    Log.v(logTag,"Shuffle Song Position : "+randomIndex);
                }

                setCurrentIndex(randomIndex);
                playCurrentSong();
            }
        }else{ //shuffle is off

            // Shuffle off: repeat one replays, repeat all advances and wraps from the last index
            // to 0, and mode 0 advances and stops after the last song.
            if(repeatMode==1){ //repeat current song
                playCurrentSong();
            }else if(repeatMode==2){
                //repeat all
                if(currentIndex == songs.size() -1){
                    currentIndex = 0;
                    playCurrentSong();
                }else  if(currentIndex != songs.size() - 1) {
                    currentIndex = currentIndex + 1;
                    setCurrentIndex(currentIndex);
                    playCurrentSong();
                }
            }else if(songChanged){
                // Mode 0 only: a switch from playNext or playPrevious is pending, so the index it
                // already chose plays instead of advancing again.
                playCurrentSong();
                songChanged = false;
            }else{
                if (currentIndex != songs.size() - 1) {
                    currentIndex = currentIndex + 1;
                    setCurrentIndex(currentIndex);
                    playCurrentSong();
                }
            }
        }
    }

    /**
     * Returning true marks the error handled, so MediaPlayer does not go on to call onCompletion.
     * The player is released and not restarted; the next playCurrentSong builds a new one.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (debug) {
            Log.v(logTag, "onError Called");
        }

        if (activity != null) {
            ((MainActivity) activity).hideProgress();
        }

        if (debug) {
            Log.v(logTag, "Error what : " + what);
            Log.v(logTag, "Error extra : " + extra);
            Log.v(logTag, String.format("Error(%s%s)", what, extra));
        }


        releasePlayer();
        return true;
    }

    /**
     * Runs once prepareAsync finishes. Clearing songChanged lets this song's natural end advance
     * normally, and startProgressUpdates restarts the loop that releasePlayer cancelled.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        ((MainActivity) activity).hideProgress();
        mp.start();
        songChanged = false;
        startProgressUpdates();
        AppState.setSongPlaying(false);
        AppState.setPlaylistPlaying(true);
        AppState.setSongPaused(false);
        AppState.setPlaylistPaused(false);
        MainActivity.startPlayAnimation();

        refreshLibraryView();

    }

    /**
     * The player exists from the start, so bindViews can build the equalizer on its session;
     * appContext is the context playCurrentSong passes to the database.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        currentIndex = 0;
        appContext = getApplicationContext();
        createPlayer();
    }

    /**
     * For clients in the same process: they cast the IBinder from onBind and call getService to
     * use this instance directly.
     */
    public class LocalBinder extends Binder {
        public PlayListMusicService getService() {
            return PlayListMusicService.this;
        }
    }

    /**
     * Every client gets the same binder.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    /**
     * Converts the released bar percentage to milliseconds with progressToPosition, seeks there
     * and restarts the progress loop.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
        if (mediaPlayer != null) {
            int duration = mediaPlayer.getDuration();
            int position = progressToPosition(seekBar.getProgress(), duration);
            mediaPlayer.seekTo(position);
            startProgressUpdates();
        }
    }

    /**
     * Stops the progress loop while the user drags, so ticks don't move the thumb;
     * onStopTrackingTouch restarts it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar.setProgress(progress);
    }

    /**
     * Unlike releasePlayer, this leaves the AppState flags and the progress callback as they are.
     * Returning false means the system calls onBind, not onRebind, when a client binds again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Null, as after releasePlayer: the progress loop ends and playCurrentSong makes a new one.
            mediaPlayer = null;
        }

        if(visualizer!=null){
            visualizer.release();
        }

        return false;
    }

    /**
     * releasePlayer also cancels progress updates and clears the AppState flags.
     */
    @Override
    public void onDestroy() {
        if (debug) {
            Log.v(logTag, "PlayMusicService OnDestroy Called");
        }
        releasePlayer();
    }

    /**
     * Bind/Unbind
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Turning it on shows waveform and art and hides the equalizer panel without clearing
     * equalizerVisible; turning it off shows the panel instead of the art if equalizerVisible is
     * still set, otherwise the art.
     */
    public void toggleVisualizer(){
        int color = AppState.getColor();
        if(visualizerVisible){
            visualizerVisible = false;
            visualizerView.setVisibility(View.GONE);
            visualizerToggleButton.setColorFilter(color);
            if(equalizerVisible){
                artView.setVisibility(View.GONE);
                equalizerLayout.setVisibility(View.VISIBLE);
            }else{
                artView.setVisibility(View.VISIBLE);
                equalizerLayout.setVisibility(View.GONE);
            }

            Drawable d = getResources().getDrawable(R.drawable.imageview_shape);
            d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            visualizerToggleButton.setBackgroundDrawable(d);
        }else{
            visualizerVisible = true;
            visualizerView.setVisibility(View.VISIBLE);
            artView.setVisibility(View.VISIBLE);
            visualizerToggleButton.setColorFilter(Color.WHITE);

            equalizerLayout.setVisibility(View.GONE);

            Drawable d = getResources().getDrawable(R.drawable.imageview_shape);
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            visualizerToggleButton.setBackgroundDrawable(d);
        }
    }

    /**
     * Turning it on hides art and waveform behind the panel; turning it off brings the art back,
     * and the waveform only if visualizerVisible is set.
     */
    public void toggleEqualizer(){
        int color = AppState.getColor();
        if(equalizerVisible){
            equalizerVisible = false;
            equalizerToggleButton.setColorFilter(color);
            equalizerLayout.setVisibility(View.GONE);
            artView.setVisibility(View.VISIBLE);

            if(visualizerVisible){
                visualizerView.setVisibility(View.VISIBLE);
            }else{
                visualizerView.setVisibility(View.GONE);
            }


            Drawable d = getResources().getDrawable(R.drawable.imageview_shape);
            d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            equalizerToggleButton.setBackgroundDrawable(d);
        }else{
            equalizerVisible = true;

            // Built only when empty, so toggling again keeps the existing bars and the levels set
            // on them.
            if(equalizerLayout != null && equalizerLayout.getChildCount()==0) {
                setupEqualizer();
            }
            equalizerToggleButton.setColorFilter(Color.WHITE);
            equalizerLayout.setVisibility(View.VISIBLE);

            artView.setVisibility(View.GONE);
            visualizerView.setVisibility(View.GONE);

            Drawable d = getResources().getDrawable(R.drawable.imageview_shape);
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            equalizerToggleButton.setBackgroundDrawable(d);
        }
    }
}
