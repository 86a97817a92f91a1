/*
 * Shows the now-playing screen for a song list held in AppState and hands playback to
 * PlayListMusicService. onCreateView inflates the layout and runs initViews. initViews finds the
 * views, ties the volume seek bar to the music stream, and reads the song index from AppState's
 * string cache. If a list is present, it binds and starts the service, and the connection callback
 * gives the service the list, the views and the index, then starts playing. If no list is present,
 * it clears the stored fragments and opens a list screen chosen by the cached "from_playlist"
 * value. Clicks go to the service once it is connected, and user ratings are written through
 * MusifyDatabase.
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
import com.music.free.player.mp3.database.MusifyDatabase;
import com.music.free.player.mp3.model.SongDetail;
import com.music.free.player.mp3.service.PlayListMusicService;

import java.util.List;
import java.util.Map;

public class MusicPlayerFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Set in initViews from AppState.getSongs(). Null sends initViews down the toast-and-navigate
     * branch. Otherwise the same list is passed to the service on connect and again after a rating
     * change.
     */
    private List<SongDetail> songList = null;

    private String logTag = "Musify";

    private boolean debug = AppState.logEnabled;

    private SeekBar songSeekBar = null;

    private SeekBar volumeSeekBar = null;
    private Typeface typeface;
    private TextView songNameTextView = null;

    private TextView startTimeTextView = null;

    private TextView endTimeTextView = null;

    private TextView positionTextView = null;

    private ImageButton previousButton = null;

    private ImageButton playButton = null;

    private ImageButton nextButton = null;

    private ImageView songImageView = null;

    private ImageView repeatImageView = null;

    private ImageView shuffleImageView = null;

    private VisualizerView visualizerView = null;

    private ImageView visualizerImageView = null;

    private ImageView equalizerImageView = null;

    private LinearLayout equalizerLayout = null;

    /**
     * Index into songList taken from the cached "playlist_song_position" string. It stays 0 when
     * the cache has no value or holds the literal "null".
     */
    private int currentPosition = 0;

    private AudioManager audioManager = null;

    private RatingBar ratingBar = null;

    private Context context;

    /**
     * Null until onServiceConnected runs; onClick checks it before calling any service method.
     */
    private PlayListMusicService musicService;

    /**
     * Binding happens only in initViews after songList and every view field are assigned, so this
     * callback reads fully set fields.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlayListMusicService.LocalBinder binder = (PlayListMusicService.LocalBinder) service;

            musicService = binder.getService();
            // The list is set before the index and before playCurrentSong, so index
            // currentPosition is looked up in this list.
            musicService.setSongs(songList);
            // The service gets the screen's views and the host activity here, before playback
            // begins.
            musicService.bindViews(songNameTextView, songImageView,
                    songSeekBar, playButton, startTimeTextView, endTimeTextView,
                    repeatImageView, shuffleImageView, visualizerView,
                    visualizerImageView, getActivity(), equalizerImageView,
                    equalizerLayout, positionTextView, ratingBar);
            // For example, a cached position of "2" makes the service start with the third song.
            musicService.setCurrentIndex(currentPosition);
            musicService.playCurrentSong();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    };


    /**
     * Requires the host activity to be a MainActivity, since it is cast without a check. The
     * activity layout must also contain page_name_textview, which is used without a null check.
     * This runs on every onCreateView, so each new view binds and starts the service again.
     */
    private void initViews(View view) {
        AppState.advanceInteractionCount(true);
        ((MainActivity) getActivity()).setAdVisibility(true);

        typeface = AppState.getTypeface();

        // The application context is used for the service binding and the toast, so neither is
        // tied to the activity's lifetime.
        context = getActivity().getApplicationContext();
        AppState.getAddSongView().setVisibility(View.GONE);
        AppState.getAnimationView().setVisibility(View.VISIBLE);
        MainActivity.startPlayAnimation();
        // The country icon may be absent from the activity layout, so it is hidden only when
        // found.
        ImageView imageView = (ImageView) getActivity().findViewById(R.id.country_imageview);
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }

        songNameTextView = (TextView) view
                .findViewById(R.id.song_name_textview);
        songNameTextView.setTypeface(typeface);

        startTimeTextView = (TextView) view
                .findViewById(R.id.start_time_textview);
        startTimeTextView.setTypeface(typeface);

        endTimeTextView = (TextView) view.findViewById(R.id.end_time_textview);
        endTimeTextView.setTypeface(typeface);

        songImageView = (ImageView) view.findViewById(R.id.song_imageview);

        positionTextView = (TextView) view
                .findViewById(R.id.song_position_textview);
        positionTextView.setTypeface(typeface);

        visualizerView = (VisualizerView) view
                .findViewById(R.id.visualizerview);

        // A single color tint is read once and applied to all four toggle icons below.
        int colorToUse = AppState.getColor();

        repeatImageView = (ImageView) view
                .findViewById(R.id.repeat_imageview);
        repeatImageView.setOnClickListener(this);
        repeatImageView.setColorFilter(colorToUse);

        visualizerImageView = (ImageView) view
                .findViewById(R.id.visualizer_imageview);
        visualizerImageView.setOnClickListener(this);
        visualizerImageView.setColorFilter(colorToUse);

        equalizerImageView = (ImageView) view
                .findViewById(R.id.equalizer_imageview);
        equalizerImageView.setOnClickListener(this);
        equalizerImageView.setColorFilter(colorToUse);

        shuffleImageView = (ImageView) view
                .findViewById(R.id.shuffle_imageview);
        shuffleImageView.setOnClickListener(this);
        shuffleImageView.setColorFilter(colorToUse);

        ImageView plusImageView = (ImageView) view
                .findViewById(R.id.plus_imageview);
        plusImageView.setOnClickListener(this);

        ImageView minusImageView = (ImageView) view
                .findViewById(R.id.minus_imageview);
        minusImageView.setOnClickListener(this);

        // Image Buttons
        previousButton = (ImageButton) view
                .findViewById(R.id.previous_image_button);
        previousButton.setOnClickListener(this);

        playButton = (ImageButton) view.findViewById(R.id.play_image_button);
        playButton.setOnClickListener(this);

        nextButton = (ImageButton) view.findViewById(R.id.next_image_button);
        nextButton.setOnClickListener(this);

        // Equalizer
        equalizerLayout = (LinearLayout) view
                .findViewById(R.id.equalizer_linearlayout);

        // Setting audio manager
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        // SeekBar
        songSeekBar = (SeekBar) view
                .findViewById(R.id.song_seekbar);

        volumeSeekBar = (SeekBar) view.findViewById(R.id.volume_seekbar);
        // The seek bar's range matches the music stream: 0 to the device's maximum, starting at
        // the current level.
        volumeSeekBar.setMax(audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // This also fires for programmatic setProgress calls, so the plus and minus
                // buttons change the real volume through this listener. The flag value 0 requests
                // no system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        progress, 0);
            }
        });

        // Song Position
        Map<String, String> stringMap = AppState.getStringCache();
        // When the cache itself is null, currentPosition keeps its earlier value, which is 0 on a
        // new fragment.
        if (stringMap != null) {
            String position = stringMap.get("playlist_song_position");
            if (position != null && !position.equals("null")) {
                // Integer.parseInt throws NumberFormatException for a non-numeric string.
                currentPosition = Integer.parseInt(position);
            } else {
                currentPosition = 0;
            }
        }

        if (debug) {
            Log.v(logTag, "Current Position : " + currentPosition);
        }

        // Page Name
        TextView pageNameTextView = (TextView) getActivity().findViewById(
                R.id.page_name_textview);
        pageNameTextView.setTypeface(typeface);
        pageNameTextView.setText(getResources()
                .getString(R.string.now_playing));

        ratingBar = (RatingBar) view.findViewById(R.id.song_rating_bar);
        ratingBar.setVisibility(View.VISIBLE);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // Math.round turns a half-star rating into a whole number, for example 3.5 to 4
                // and 2.4 to 2.
                int myRating = Math.round(rating);
                Log.v(logTag, "Rating : " + myRating);
                Log.v(logTag, "From User : " + fromUser);
                // Only touches by the user are stored, so setRating calls made in code never write
                // to the database.
                if (fromUser) {
                    updateRating(myRating);
                }
            }
        });

        // Intent
        songList = AppState.getSongs();

        if (songList != null) {
            if (debug) {
                Log.v(logTag, "SongList Size : " + songList.size());
            }

            // currentPosition must be within 0 and size-1 for this get call. A null entry just
            // leaves the title text unset.
            SongDetail songDetail = songList
                    .get(currentPosition);

            if (songDetail != null) {
                String songName = songDetail.getTitle();

                songNameTextView.setText(songName);
            }

            Intent intent = new Intent(getActivity(),
                    PlayListMusicService.class);

            // BIND_AUTO_CREATE creates the service if needed, and the connection callback then
            // starts playback. startService also marks it as started, so it keeps running after
            // this fragment unbinds.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            context.startService(intent);
        } else {
            Toast.makeText(context,
                    "Sorry this song is not playing", Toast.LENGTH_LONG)
                    .show();

            FragmentManager fragmentManager = getActivity()
                    .getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The transaction is begun first, and the stored fragments are cleared before the
            // replacement list screen is added.
            MainActivity.removeFragments(fragmentManager); //Remove all the stored fragments

            // With a null cache no screen is added. A "from_playlist" value that matches none of
            // the five names also adds nothing. A missing value falls back to PlaylistFragment.
            if (stringMap != null) {
                String from = stringMap.get("from_playlist");
                if (from != null) {
                    if (from.equals("CustomPlayList")) {
                        PlaylistSearchFragment playlistSearchFragment = new PlaylistSearchFragment();
                        if (playlistSearchFragment != null) {
                            fragmentTransaction
                                    .add(R.id.frame_container,
                                            playlistSearchFragment,
                                            "PlaylistDetails");
                            fragmentTransaction
                                    .show(playlistSearchFragment);
                            fragmentTransaction.commit();
                        }
                    } else if (from.equals("SmartPlayList")) {
                        SmartPlaylistFragment smartPlaylistFragment = new SmartPlaylistFragment();
                        if (smartPlaylistFragment != null) {
                            fragmentTransaction
                                    .add(R.id.frame_container,
                                            smartPlaylistFragment,
                                            "SmartPlaylistDetails");
                            fragmentTransaction
                                    .show(smartPlaylistFragment);
                            fragmentTransaction.commit();
                        }
                    } else if (from.equals("MusicSongList")) {
                        SongListFragment songListFragment = new SongListFragment();
                        if (songListFragment != null) {
                            fragmentTransaction
                                    .add(R.id.frame_container,
                                            songListFragment,
                                            "MusicSong");
                            fragmentTransaction
                                    .show(songListFragment);
                            fragmentTransaction.commit();
                        }
                    } else if (from.equals("MusicArtistList")) {
                        ArtistDetailsFragment artistDetailsFragment = new ArtistDetailsFragment();
                        if (artistDetailsFragment != null) {
                            fragmentTransaction
                                    .add(R.id.frame_container,
                                            artistDetailsFragment,
                                            "MusicArtistDetails");
                            fragmentTransaction
                                    .show(artistDetailsFragment);
                            fragmentTransaction.commit();
                        }
                    } else if (from.equals("MusicAlbumList")) {
                        AlbumDetailsFragment albumDetailsFragment = new AlbumDetailsFragment();
                        if (albumDetailsFragment != null) {
                            fragmentTransaction
                                    .add(R.id.frame_container,
                                            albumDetailsFragment,
                                            "MusicAlbumDetails");
                            fragmentTransaction
                                    .show(albumDetailsFragment);
                            fragmentTransaction.commit();
                        }
                    }
                } else {
                    PlaylistFragment playlistFragment = new PlaylistFragment();
                    if (playlistFragment != null) {
                        fragmentTransaction
                                .add(R.id.frame_container,
                                        playlistFragment,
                                        "MusicPlaylist");
                        fragmentTransaction
                                .show(playlistFragment);
                        fragmentTransaction.commit();
                    }
                }
            }
        }
    }

    /**
     * Looks up the song through the cached "playlist_song_position" (0 when absent or "null")
     * rather than through currentPosition. MusifyDatabase.updateRating returns a count, and the
     * in-memory SongDetail changes only when that count is positive. The list is then given to the
     * service again so it holds the current ratings.
     */
    private void updateRating(int rating) {
        if (songList != null) {
            Map<String, String> stringMap = AppState.getStringCache();
            if (stringMap != null) {
                String songPosition = stringMap.get("playlist_song_position");
                int currentIndex = 0;
                if (songPosition != null && !songPosition.equals("null")) {
                    currentIndex = Integer.parseInt(songPosition);
                }

                SongDetail songDetail = songList.get(currentIndex);
                if (songDetail != null) {
                    int isUpdated = MusifyDatabase.updateRating(
                            songDetail.getId(), songDetail.getPlaylistId(),
                            rating, context);
                    if (isUpdated > 0) {
                        songDetail.setRating(rating);
                    }
                }

                if (musicService != null) {
                    musicService.setSongs(songList);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // Passing false leaves attaching the view to the fragment manager. The container is only
        // used for layout parameters.
        View view = inflater.inflate(R.layout.fragment_music_player,
                container, false);

        // The background is set before initViews, which may already bind the service.
        view.setBackgroundColor(Color.WHITE);
        initViews(view);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Until the service has connected, only the volume buttons act.
        if (musicService == null && id != R.id.minus_imageview && id != R.id.plus_imageview) {
            return;
        }

        switch (id) {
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

            // Reads the stream's real volume rather than the seek bar. For example, volume 5 sets
            // progress 4, and the listener then sets the stream to 4. At 0 nothing changes.
            case R.id.minus_imageview: {
                int currentVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                if (debug) {
                    Log.v(logTag, "Current Volume : " + currentVolume);
                }

                if (currentVolume > 0) {
                    volumeSeekBar.setProgress(currentVolume - 1);
                }
            }
            break;

            // For example, with a maximum of 15, volume 14 sets progress 15. At 15 the button has
            // no effect.
            case R.id.plus_imageview: {
                int currentVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                if (debug) {
                    Log.v(logTag, "Current Volume : " + currentVolume);
                }

                if (currentVolume < audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                    volumeSeekBar.setProgress(currentVolume + 1);
                }
            }
            break;

            // The previous, play and next buttons only forward to the service, which updates the
            // views it was given in bindViews.
            case R.id.previous_image_button:
                musicService.playPrevious();

                break;

            case R.id.play_image_button:
                musicService.togglePlayPause();

                break;

            case R.id.next_image_button:
                musicService.playNext();

                break;
        }
    }

}
