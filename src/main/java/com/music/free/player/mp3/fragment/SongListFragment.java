/*
 * Lists AppState's saved songs with a SongListAdapter that highlights the title cached under
 * "playlist_song_name", and opens a play / edit tag / cancel dialog when a row is tapped. Playing
 * stops any running PlayMusicService or PlayListMusicService, gives the whole list to AppState
 * with the chosen position and title, marks playlist playback as active and opens
 * MusicPlayerFragment2. Edit tag stores the list and position and opens EditTagFragment. The
 * static adapter lets updateSelectedSong refresh the highlight from outside without a reference to
 * the fragment.
 */
package com.music.free.player.mp3.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.adapter.SongListAdapter;
import com.music.free.player.mp3.model.SongDetail;
import com.music.free.player.mp3.service.PlayListMusicService;
import com.music.free.player.mp3.service.PlayMusicService;
import com.music.free.player.mp3.database.AppState;

import java.util.List;
import java.util.Map;

public class SongListFragment extends Fragment {

    private String logTag = "Musify";
    private boolean debugMode = AppState.debugMode;

    /**
     * Static so updateSelectedSong can reach it; each newly built view replaces it with a fresh
     * adapter.
     */
    private static SongListAdapter adapter = null;
    private static ListView listView = null;
    private Typeface typeface = null;
    /**
     * Read once when the views are built and handed to the adapter as the initial selection.
     */
    private String currentSongName = null;

    private Context context = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_playlist, container, false);
        setupViews(view);
        return view;
    }

    /**
     * Does nothing until setupViews has created an adapter, and re-reads the cache on every call,
     * so the title may be null if the key was never set.
     */
    public static void updateSelectedSong() {

        if (adapter != null) {

            Map<String, String> cachedMap = AppState.getStringCache();
            if (cachedMap != null) {
                String currentSongName = cachedMap.get("playlist_song_name");
                adapter.setSelectedTitle(currentSongName);
            }
        }
    }

    private void setupViews(View view) {

        AppState.advanceInteractionCount(true);

        // The cast requires the host activity to be MainActivity, otherwise it throws
        // ClassCastException.
        final MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setAdVisibility(false);

        typeface = AppState.getTypeface();
        context = getActivity().getApplicationContext();

        ImageView music_imageview = (ImageView) getActivity().findViewById(R.id.music_imageview);
        ImageView country_imageview = (ImageView) getActivity().findViewById(R.id.country_imageview);

        if (music_imageview != null)
            music_imageview.setVisibility(View.VISIBLE);
        if (country_imageview != null)
            country_imageview.setVisibility(View.GONE);

        AppState.getAddSongView().setVisibility(View.GONE);

        TextView pageView = (TextView) getActivity().findViewById(R.id.page_name_textview);
        pageView.setTypeface(typeface);
        pageView.setText(getResources().getString(R.string.songs));

        // A missing cache leaves currentSongName null, and the adapter receives that null.
        Map<String, String> cachedMap = AppState.getStringCache();
        if (cachedMap != null) {
            currentSongName = cachedMap.get("playlist_song_name");
        }

        listView = (ListView) view.findViewById(R.id.playlist_listview);

        // Final so the item listener and action dialog index the same list instance the adapter
        // displays.
        final List<SongDetail> songs = AppState.getSavedSongs();
        if (songs != null) {
            adapter = new SongListAdapter(context, songs, currentSongName);
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long idValue) {

                if (debugMode)
                    Log.v(logTag, "Selected Item Position : " + position);
                Log.v(logTag, "Song Model Size : " + songs.size());

                // The position maps straight onto songs because the adapter was built from this
                // same list.
                showSongActions(songs, position);
            }
        });
    }

    private void showSongActions(final List<SongDetail> songs, final int position) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_song_action_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // This local shadows the field, re-reading the typeface from AppState for the dialog's
        // buttons.
        Typeface typeface = AppState.getTypeface();

        Button playSongButton = (Button) dialog.findViewById(R.id.play_song_button);
        Button editTagButton = (Button) dialog.findViewById(R.id.edit_tag_button);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);

        playSongButton.setTypeface(typeface);
        editTagButton.setTypeface(typeface);
        cancelButton.setTypeface(typeface);

        playSongButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // Stop Player Service
                dialog.dismiss();

                // These checks read the flags before they are overwritten further down. Moving the
                // stop calls after setSongPlaying and setPlaylistPlaying would change which services
                // get stopped.
                if (AppState.isSongPlaying() || AppState.isSongPaused()) {

                    PlayMusicService.stopAndRelease();
                    context.stopService(new Intent(context, PlayMusicService.class));
                }

                if (AppState.isPlaylistPlaying() || AppState.isPlaylistPaused()) {

                    PlayListMusicService.releasePlayer();
                    context.stopService(new Intent(context, PlayListMusicService.class));
                }

                // Looked up by position in the list captured when the views were built.
                String songName = songs.get(position).getTitle();
                Log.v(logTag, "Song Name : " + songName);

                // The whole list is stored, not just one song, together with the chosen position
                // below.
                AppState.setSongs(songs);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // Both values are stored as strings: position 3 with title "Intro" caches "3" and
                // "Intro", and a null title becomes "null".
                AppState.putCachedString("playlist_song_position", "" + position);
                AppState.putCachedString("playlist_song_name", "" + songName);

                // Records which screen started playback, under the "from_playlist" key.
                AppState.putCachedString("from_playlist", "MusicSongList");

                // Playback is marked as going through the playlist path, not the single-song path.
                AppState.setSongPlaying(false);
                AppState.setPlaylistPlaying(true);

                // Fragments are removed after the transaction is begun and before the player
                // fragment is added and committed.
                MainActivity.removeFragments(fragmentManager);

                MusicPlayerFragment2 playListFragment = new MusicPlayerFragment2();
                if (playListFragment != null) {

                    fragmentTransaction.add(R.id.frame_container, playListFragment, "PlayPlayList");
                    fragmentTransaction.show(playListFragment);
                    fragmentTransaction.commit();
                }
            }
        });

        editTagButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();

                // Edit tag also hands over the full list and position, with "from_edittag" marking
                // this screen as the origin.
                AppState.setSongs(songs);

                AppState.putCachedString("playlist_song_position", "" + position);
                AppState.putCachedString("from_edittag", "MusicSong");

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                MainActivity.removeFragments(fragmentManager);

                EditTagFragment editTagFragment = new EditTagFragment();
                if (editTagFragment != null) {

                    fragmentTransaction.add(R.id.frame_container, editTagFragment, "EditTag");
                    fragmentTransaction.show(editTagFragment);
                    fragmentTransaction.commit();
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
