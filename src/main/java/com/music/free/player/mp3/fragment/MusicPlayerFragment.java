/*
 * Builds the now-playing screen and connects it to PlayMusicService, which plays the tracks.
 * onCreateView calls initViews, which wires the views and reads the start index from the cached
 * "position" string. If AppState has tracks, initViews binds and starts the service; once it
 * connects, serviceConnection hands it the playlist, the views and the index, and starts playback.
 * Button clicks then go to the stored musicService, while the plus and minus buttons step the
 * volume seek bar, whose listener sets the music stream volume. When AppState has no track list,
 * the screen is swapped for a SearchFragment.
 */
package com.music.free.player.mp3.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.VisualizerView;
import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.model.Song;
import com.music.free.player.mp3.service.PlayMusicService;

import java.util.List;
import java.util.Map;

public class MusicPlayerFragment extends Fragment implements View.OnClickListener {
    /**
     * Stays null until onServiceConnected runs, so onClick and the more-options listener check it
     * before calling the service; onServiceDisconnected does not reset it.
     */
    private PlayMusicService musicService = null;
    private Context context = null;
    private List<Song> songs = null;
    private SeekBar songSeekBar = null;
    private SeekBar volumeSeekBar = null;
    private TextView songNameTextView = null;
    private TextView startTextView = null;
    private TextView endTextView = null;
    private TextView songPositionTextView = null;
    private ImageButton previousButton = null;
    private ImageButton playButton = null;
    private ImageButton nextButton = null;
    private ImageView songImageView = null;
    private ImageView currentRepeatImageView = null;
    private ImageView shuffleImageView = null;
    private ImageView visualizerImageView = null;
    private LinearLayout equalizerLinearLayout;
    private ImageView equalizerImageView = null;
    /**
     * Index into songs of the track to start with; it comes from the cached "position" string and
     * is passed to the service once it connects.
     */
    private int currentPosition = 0;
    private String logTag = "Musify";
    private boolean debug = AppState.debugMode;
    private VisualizerView visualizerView;
    private AudioManager audioManager = null;
    private Typeface typeface;

    // Initialize Views
    private void initViews(View view) {
        // Runs the whole setup from onCreateView; views and audioManager are assigned before the
        // listeners and the service connection that use them.
        AppState.advanceInteractionCount(true);
        // Show Ads
        MainActivity mainActivity = (MainActivity) getActivity();
        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        mainActivity.setAdVisibility(true);
        // Get Typeface
        typeface = AppState.getTypeface();
        // Get Application Context
        context = getActivity().getApplicationContext();
        AppState.getAnimationView().setVisibility(View.VISIBLE);
        AppState.getAddSongView().setVisibility(View.VISIBLE);
        // Start Animation
        MainActivity.startPlayAnimation();
        ImageView countryImageView = (ImageView) getActivity().findViewById(R.id.country_imageview);
        if (countryImageView != null) {
            countryImageView.setVisibility(View.GONE);
        }
        // Get Views
        songNameTextView = (TextView) view.findViewById(R.id.song_name_textview);
        songNameTextView.setTypeface(typeface);
        startTextView = (TextView) view.findViewById(R.id.start_time_textview);
        startTextView.setTypeface(typeface);
        endTextView = (TextView) view.findViewById(R.id.end_time_textview);
        endTextView.setTypeface(typeface);
        songImageView = (ImageView) view.findViewById(R.id.song_imageview);
        songPositionTextView = (TextView) view.findViewById(R.id.song_position_textview);
        songPositionTextView.setTypeface(typeface);
        visualizerView = (VisualizerView) view.findViewById(R.id.visualizerview);
        // Get Color
        int bgColor = AppState.getColor();
        // Get ImageView
        currentRepeatImageView = (ImageView) view.findViewById(R.id.repeat_imageview);
        currentRepeatImageView.setOnClickListener(this);
        currentRepeatImageView.setColorFilter(bgColor);
        visualizerImageView = (ImageView) view.findViewById(R.id.visualizer_imageview);
        visualizerImageView.setOnClickListener(this);
        visualizerImageView.setColorFilter(bgColor);
        equalizerImageView = (ImageView) view.findViewById(R.id.equalizer_imageview);
        equalizerImageView.setOnClickListener(this);
        equalizerImageView.setColorFilter(bgColor);
        shuffleImageView = (ImageView) view.findViewById(R.id.shuffle_imageview);
        shuffleImageView.setOnClickListener(this);
        shuffleImageView.setColorFilter(bgColor);
        ImageView plusImageView = (ImageView) view.findViewById(R.id.plus_imageview);
        plusImageView.setOnClickListener(this);
        ImageView minusImageView = (ImageView) view.findViewById(R.id.minus_imageview);
        minusImageView.setOnClickListener(this);
        previousButton = (ImageButton) view.findViewById(R.id.previous_image_button);
        previousButton.setOnClickListener(this);
        playButton = (ImageButton) view.findViewById(R.id.play_image_button);
        playButton.setOnClickListener(this);
        nextButton = (ImageButton) view.findViewById(R.id.next_image_button);
        nextButton.setOnClickListener(this);
        equalizerLinearLayout = (LinearLayout) view.findViewById(R.id.equalizer_linearlayout);
        // Get Audio Manager
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Get SeekBar
        songSeekBar = (SeekBar) view.findViewById(R.id.song_seekbar);
        volumeSeekBar = (SeekBar) view.findViewById(R.id.volume_seekbar);
        // The bar mirrors the music stream: with a max of 15 and a current volume of 7, it spans 0
        // to 15 and sits at 7. The progress is set before the listener is attached, so this first
        // sync does not write the volume back.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int volume, boolean fromUser) {
                // fromUser is ignored, so both drags and the plus and minus steps in onClick reach
                // setStreamVolume; flag 0 asks for no system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Get String Cache
        Map<String, String> stringMap = AppState.getStringCache();
        if (stringMap != null) {
            // A missing key and the literal text "null" both mean the first track. Any other value
            // must be a decimal integer string, so "3" gives index 3. If the cache itself is null,
            // currentPosition keeps 0.
            String position = stringMap.get("position");
            if (position == null || position.equals("null")) {
                currentPosition = 0;
            } else {
                currentPosition = Integer.parseInt(position);
            }
        }
        if (debug) {
            Log.v(logTag, "Current Position : " + currentPosition);
        }
        // Set Fragment Title
        TextView pageNameTextView = (TextView) getActivity().findViewById(R.id.page_name_textview);
        pageNameTextView.setTypeface(typeface);
        pageNameTextView.setText(getResources().getString(R.string.now_playing));
        // Get RatingBar
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.song_rating_bar);
        ratingBar.setVisibility(View.GONE);
        // Play Current Song
        songs = AppState.getTracks();
        if (songs != null) {
            // With an empty list, or an index at or past its end, nothing is bound or started and
            // no message appears; only a null list takes the else branch.
            if (songs != null && songs.size() > 0 && currentPosition < songs.size()) {
                Song currentSong = songs.get(currentPosition);
                if (currentSong != null) {
                    String songName = currentSong.getTitle();
                    songNameTextView.setText(songName);
                }
                Intent intent = new Intent(getActivity(), PlayMusicService.class);
                // Binding delivers the LocalBinder to serviceConnection, and startService keeps
                // the service running on its own after the binding ends; both calls use the
                // application context.
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                context.startService(intent);
            }
        } else {
            // Reached only when AppState has no track list at all. The user is told, the fragment
            // manager goes to MainActivity.removeFragments, and a SearchFragment tagged
            // "SearchMusic" is added in the transaction begun above.
            Toast.makeText(context, "Sorry this song is not playing", Toast.LENGTH_LONG).show();
            // Remove Any Fragments
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Remove All Fragment
            MainActivity.removeFragments(fragmentManager);
            // Start Search Fragment
            SearchFragment searchFragment = new SearchFragment();
            if (searchFragment != null) {
                fragmentTransaction.add(R.id.frame_container, searchFragment, "SearchMusic");
                fragmentTransaction.show(searchFragment);
                fragmentTransaction.commit();
            }
        }
        // Show More Option
        ImageView addSongView = AppState.getAddSongView();
        if (addSongView != null) {
            // The add-song view belongs to AppState and is shared between screens, so each run of
            // initViews replaces its click listener with one that uses this fragment's service.
            addSongView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This uses the service instance set in onServiceConnected, once there is one.
                    if (musicService != null) {
                        musicService.showCurrentSongOptions();
                    }
                }
            });
        }
    }

    // ServiceConnection
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only for the binder that PlayMusicService returns from a local bind.
            PlayMusicService.LocalBinder localBinder = (PlayMusicService.LocalBinder) service;
            musicService = localBinder.getService();
            // The playlist and views reach the service before the index is set, so currentPosition
            // indexes the same songs list this screen reads its title from; playCurrentSong runs
            // last.
            musicService.setPlaylist(songs);
            musicService.bindViews(
                    songNameTextView, songImageView,
                    songSeekBar, playButton,
                    startTextView, endTextView,
                    currentRepeatImageView, shuffleImageView,
                    visualizerView, visualizerImageView,
                    getActivity(), equalizerImageView,
                    equalizerLinearLayout, songPositionTextView
            );
            musicService.setCurrentIndex(currentPosition);
            musicService.playCurrentSong();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds the returned root to container.
        View root = inflater.inflate(R.layout.fragment_music_player, container, false);
        // Change Background
        root.setBackgroundColor(Color.WHITE);
        // Initialize View
        initViews(root);
        return root;
    }

    // Do Action On Button Click
    @Override
    public void onClick(View v) {
        // The service-backed buttons act on the instance stored when the connection came up.
        // Until the service has connected, only the volume buttons act.
        if (musicService == null && v.getId() != R.id.minus_imageview && v.getId() != R.id.plus_imageview) {
            return;
        }
        // Each case maps one control id registered in initViews to one service call, except the
        // two volume cases, which step the volume seek bar.
        switch (v.getId()) {
            case R.id.repeat_imageview:
                musicService.toggleRepeat();
                break;
            case R.id.visualizer_imageview:
                musicService.toggleVisualizer();
                break;
            case R.id.equalizer_imageview:
                musicService.toggleEqualizer();
                break;
            case R.id.shuffle_imageview:
                musicService.toggleShuffle();
                break;
            case R.id.minus_imageview:
                // Lowers the volume by one step through the seek bar, so its listener applies the
                // change and the bar stays in sync; 5 becomes 4, and at 0 nothing changes.
                int currentVolume1 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (debug) {
                    Log.v(logTag, "Current Volume : " + currentVolume1);
                }
                if (currentVolume1 > 0) {
                    volumeSeekBar.setProgress(currentVolume1 - 1);
                }
                break;
            case R.id.plus_imageview:
                int currentVolume2 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (debug) {
                    Log.v(logTag, "Current Volume : " + currentVolume2);
                }
                // Raises the volume by one step up to the stream maximum; with a max of 15, 14
                // becomes 15, and 15 stays.
                if (currentVolume2 < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                    volumeSeekBar.setProgress(currentVolume2 + 1);
                }
                break;
            case R.id.previous_image_button:
                musicService.playPrevious();
                break;
            case R.id.play_image_button:
                musicService.togglePlayPause();
                break;
            case R.id.next_image_button:
                musicService.playNext();
                break;
            default:
                break;
        }
    }
}
