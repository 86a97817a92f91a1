/*
 * Shows the music menu, which has four rows for playlists, songs, artists and albums. The icons
 * are tinted with AppState's color and the labels use its typeface. The fragment is the single
 * click listener for all four rows, and onClick picks the next screen from the clicked view's id.
 * Each choice passes the fragment manager to MainActivity.removeFragments and then adds the chosen
 * fragment to frame_container under its own tag.
 */
package com.music.free.player.mp3.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.database.AppState;

/**
 * Implementing OnClickListener lets one handler serve all four menu rows, told apart by view id.
 */
public class MusicMenuFragment extends Fragment implements OnClickListener {

    private Typeface typeface = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {

        AppState.advanceInteractionCount(true);

        // The cast requires the host activity to be MainActivity, otherwise it throws
        // ClassCastException.
        final MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setAdVisibility(false);

        typeface = AppState.getTypeface();

        // These views come from the activity layout and may be missing, hence the null checks;
        // page_name_textview below is used unchecked and must exist.
        ImageView music_imageview = (ImageView) getActivity().findViewById(R.id.music_imageview);
        ImageView country_imageview = (ImageView) getActivity().findViewById(R.id.country_imageview);

        if (music_imageview != null)
            music_imageview.setVisibility(View.VISIBLE);

        // getAddSongView() is dereferenced without a check, so it must be set before this screen
        // is built.
        AppState.getAddSongView().setVisibility(View.GONE);
        if (country_imageview != null)
            country_imageview.setVisibility(View.GONE);

        TextView pageView = (TextView) getActivity().findViewById(R.id.page_name_textview);
        pageView.setTypeface(typeface);
        pageView.setText(getResources().getString(R.string.music));

        // These lookups are in the inflated fragment_music layout and are used without null
        // checks, so every one of these ids must exist there.
        ImageView playlist_imageview = (ImageView) view.findViewById(R.id.playlist_imageview);
        ImageView songs_imageview = (ImageView) view.findViewById(R.id.songs_imageview);
        ImageView artist_imageview = (ImageView) view.findViewById(R.id.artist_imageview);
        ImageView album_imageview = (ImageView) view.findViewById(R.id.album_imageview);

        // Read once and applied to all four icons, so the menu matches the current theme color
        // each time it is built.
        int color = AppState.getColor();

        playlist_imageview.setColorFilter(color);
        songs_imageview.setColorFilter(color);
        artist_imageview.setColorFilter(color);
        album_imageview.setColorFilter(color);

        TextView playlist_textview = (TextView) view.findViewById(R.id.playlist_textview);
        TextView songs_textview = (TextView) view.findViewById(R.id.songs_textview);
        TextView artist_textview = (TextView) view.findViewById(R.id.artist_textview);
        TextView album_textview = (TextView) view.findViewById(R.id.album_textview);

        playlist_textview.setTypeface(typeface);
        songs_textview.setTypeface(typeface);
        artist_textview.setTypeface(typeface);
        album_textview.setTypeface(typeface);

        RelativeLayout playlist_relativelayout = (RelativeLayout) view.findViewById(R.id.playlist_relativelayout);
        RelativeLayout songs_relativelayout = (RelativeLayout) view.findViewById(R.id.songs_relativelayout);
        RelativeLayout artist_relativelayout = (RelativeLayout) view.findViewById(R.id.artist_relativelayout);
        RelativeLayout album_relativelayout = (RelativeLayout) view.findViewById(R.id.album_relativelayout);

        // Every row routes to onClick below, which switches on the row's id.
        playlist_relativelayout.setOnClickListener(this);
        songs_relativelayout.setOnClickListener(this);
        artist_relativelayout.setOnClickListener(this);
        album_relativelayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // The transaction is begun first, removeFragments runs next, and the transaction is
        // committed only inside the matching case.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        MainActivity.removeFragments(fragmentManager);

        // A view id outside these four cases leaves the transaction uncommitted and adds nothing,
        // although removeFragments has already run.
        switch (view.getId()) {
            case R.id.playlist_relativelayout:

                PlaylistFragment playlistFragment = new PlaylistFragment();
                if (playlistFragment != null) {
                    // Each screen gets its own tag ("MusicPlaylist", "MusicSong", "MusicArtist",
                    // "MusicAlbum"), so the fragment manager can find it by tag later.
                    fragmentTransaction.add(R.id.frame_container, playlistFragment, "MusicPlaylist");
                    fragmentTransaction.show(playlistFragment);
                    fragmentTransaction.commit();
                }

                break;

            case R.id.songs_relativelayout:

                SongListFragment songListFragment = new SongListFragment();
                if (songListFragment != null) {

                    fragmentTransaction.add(R.id.frame_container, songListFragment, "MusicSong");
                    fragmentTransaction.show(songListFragment);
                    fragmentTransaction.commit();
                }

                break;

            case R.id.artist_relativelayout:

                ArtistListFragment artistListFragment = new ArtistListFragment();
                if (artistListFragment != null) {

                    // ArtistListFragment builds its artist list from AppState's saved songs when
                    // its view is created.
                    fragmentTransaction.add(R.id.frame_container, artistListFragment, "MusicArtist");
                    fragmentTransaction.show(artistListFragment);
                    fragmentTransaction.commit();
                }

                break;

            case R.id.album_relativelayout:

                AlbumListFragment albumListFragment = new AlbumListFragment();
                if (albumListFragment != null) {

                    fragmentTransaction.add(R.id.frame_container, albumListFragment, "MusicAlbum");
                    fragmentTransaction.show(albumListFragment);
                    fragmentTransaction.commit();
                }

                break;
        }
    }
}
