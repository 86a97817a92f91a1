/*
 * Builds the artist screen from AppState's saved songs. It collects each distinct artist name,
 * sorts the names and lays them out with a one-character header row before each run of names that
 * share a first character. One list of Category objects holds both headers and artists, and it
 * backs both the adapter and the click handler. Tapping an artist row stores its name in
 * AppState's string cache under "artist_name" and opens an ArtistDetailsFragment in
 * frame_container.
 */
package com.music.free.player.mp3.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.adapter.AlbumListAdapter;
import com.music.free.player.mp3.model.Category;
import com.music.free.player.mp3.model.SongDetail;
import com.music.free.player.mp3.database.AppState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class ArtistListFragment extends Fragment {

    private String logTag = "Musify";
    private boolean debugMode = AppState.debugMode;

    /**
     * Header and artist rows in display order; an entry's index equals its ListView position,
     * which the click listener relies on.
     */
    private List<Category> items = null;
    /**
     * Static, so the adapter and list view built by the newest instance are shared by every
     * ArtistListFragment.
     */
    private static AlbumListAdapter adapter = null;
    private static ListView listView = null;
    private Typeface typeface = null;
    private Context context = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_playlist, container, false);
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
        context = getActivity().getApplicationContext();

        // These views belong to the activity layout, not this fragment, and may be absent, hence
        // the null checks; page_name_textview below is not checked, so it must exist.
        ImageView music_imageview = (ImageView) getActivity().findViewById(R.id.music_imageview);
        ImageView country_imageview = (ImageView) getActivity().findViewById(R.id.country_imageview);

        if (music_imageview != null)
            music_imageview.setVisibility(View.VISIBLE);

        AppState.getAddSongView().setVisibility(View.GONE);
        if (country_imageview != null)
            country_imageview.setVisibility(View.GONE);

        TextView pageView = (TextView) getActivity().findViewById(R.id.page_name_textview);
        pageView.setTypeface(typeface);
        pageView.setText(getResources().getString(R.string.artist));

        items = new ArrayList<Category>();

        listView = (ListView) view.findViewById(R.id.playlist_listview);

        // When AppState has no saved songs, no adapter is set and the list stays empty, but the
        // click listener is still attached.
        List<SongDetail> songs = AppState.getSavedSongs();
        if (songs != null) {
            // List.contains keeps first-seen names unique at a linear cost per song, before the
            // sort puts them in order.
            List<String> artists = new ArrayList<String>();

            if (songs != null) {
                for (SongDetail song : songs) {
                    String artist = song.getArtist();

                    if (!artists.contains(artist))
                        artists.add(artist);
                }
            }

            // Natural String order is case-sensitive and digits sort before letters, so all
            // digit-initial names form one run under a single "#" header.
            Collections.sort(artists);

            // Starting from null makes the first non-empty artist always get a header.
            String prevLetter = null;

            Pattern pattern = Pattern.compile("[0-9]");
            for (String artist : artists) {

                // Empty names get neither a header nor a row.
                if (artist.length() > 0) {
                    // Case is kept, so "A" and "a" get separate headers: sorted ["2Pac", "50
                    // Cent", "Adele", "abba"] yields "#", "2Pac", "50 Cent", "A", "Adele", "a",
                    // "abba".
                    String letter = artist.substring(0, 1);

                    // Artists starting with a digit are grouped under "#"
                    if (pattern.matcher(letter).matches()) {
                        letter = "#";
                    }

                    if (!letter.equals(prevLetter)) {
                        Category category = new Category(letter, true);
                        items.add(category);
                    }

                    Category category = new Category(artist, false);
                    items.add(category);

                    prevLetter = letter;
                }
            }

            adapter = new AlbumListAdapter(context, items);
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long idValue) {
                // Header rows are ignored, so only artist rows navigate.
                Category category = items.get(position);

                if (category != null && !category.isHeader()) {

                    if (debugMode) {
                        Log.v(logTag, "Selected Item Position : " + position);
                        Log.v(logTag, "Selected Item : " + category.getName());
                    }

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    MainActivity.removeFragments(fragmentManager);

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    // String concatenation turns a null name into the text "null".
                    AppState.putCachedString("artist_name", "" + category.getName());

                    ArtistDetailsFragment artistDetailsFragment = new ArtistDetailsFragment();
                    if (artistDetailsFragment != null) {

                        fragmentTransaction.add(R.id.frame_container, artistDetailsFragment, "MusicArtistDetails");
                        fragmentTransaction.show(artistDetailsFragment);
                        fragmentTransaction.commit();

                    }
                }
            }
        });
    }
}
