/*
 * Shows the songs of one saved playlist and lets the user search, edit, clear or delete it, or
 * pick a song to play or retag. initViews reads the playlist id and the selected title from
 * AppState's string cache and keeps only the saved songs whose playlist id matches. It feeds them
 * to a PlaylistSongAdapter that the search box filters as the user types. Tapping a row opens an
 * action dialog that writes the song list and cached keys to AppState before handing the screen to
 * MusicPlayerFragment2 or EditTagFragment. Clear and delete go through showConfirmDialog, which
 * changes the database through MusifyDatabase and reloads AppState's lists. The adapter, list and
 * search view are static, so updateSongName can refresh the highlighted title from outside an
 * instance.
 */
package com.music.free.player.mp3.fragment;

import android.app.Dialog;
import android.app.SearchManager;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.adapter.PlaylistSongAdapter;
import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.database.MusifyDatabase;
import com.music.free.player.mp3.model.SongDetail;
import com.music.free.player.mp3.service.PlayListMusicService;
import com.music.free.player.mp3.service.PlayMusicService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlaylistSearchFragment extends Fragment {
    /**
     * Static so that the static updateSongName can reach the adapter of the most recently built
     * screen; it stays null until initViews has run once.
     */
    private static PlaylistSongAdapter adapter = null;
    private static ListView playlistListView = null;
    private static SearchView searchView = null;
    private String logTag = "Musify";
    private boolean debug = AppState.debugMode;
    private Context context = null;
    private String selectedSongName = null;
    private Typeface typeface;

    // Update Song Name
    public static void updateSongName() {
        // Passes the title cached under "playlist_song_name" to the adapter. With no adapter or no
        // cache it does nothing, and a missing key passes null.
        if (adapter != null) {
            Map<String, String> stringMap = AppState.getStringCache();
            if (stringMap != null) {
                String songName = stringMap.get("playlist_song_name");
                adapter.setSelectedTitle(songName);
            }
        }
    }

    // Initialize Views
    private void initViews(View view) {
        AppState.advanceInteractionCount(true);
        // Hide Ads
        MainActivity mainActivity = (MainActivity) getActivity();
        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        mainActivity.setAdVisibility(false);
        // Get Typeface And Application Context
        typeface = AppState.getTypeface();
        context = getActivity().getApplicationContext();
        ImageView earthImageView = (ImageView) getActivity().findViewById(R.id.music_imageview);
        ImageView countryImageView = (ImageView) getActivity().findViewById(R.id.country_imageview);
        if (earthImageView != null) {
            earthImageView.setVisibility(View.VISIBLE);
        }
        AppState.getAddSongView().setVisibility(View.GONE);
        if (countryImageView != null) {
            countryImageView.setVisibility(View.GONE);
        }
        // Set Fragment Title
        TextView pageNameTextView = (TextView) getActivity().findViewById(R.id.page_name_textview);
        pageNameTextView.setTypeface(typeface);
        pageNameTextView.setText(getResources().getString(R.string.playlist));
        // Get String Cache
        Map<String, String> stringMap = AppState.getStringCache();
        // "0" is used only when the cache is null. If the cache lacks "playlist_name_id", the id
        // becomes null and the loop below matches no song, because equalsIgnoreCase(null) returns
        // false.
        String playListId = "0";
        if (stringMap != null) {
            playListId = stringMap.get("playlist_name_id");
            selectedSongName = stringMap.get("playlist_song_name");
            if (debug) {
                Log.v(logTag, "PlayList Id : " + playListId);
            }
        }
        // Get Views
        playlistListView = (ListView) view.findViewById(R.id.playlist_listview);
        // Get Songs Of This Playlist
        List<SongDetail> tempSongList = new ArrayList<>();
        List<SongDetail> songDetails = AppState.getSavedSongs();
        if (songDetails != null && songDetails.size() > 0) {
            for (SongDetail songDetail : songDetails) {
                // Membership is by playlist id, compared without case, so "ab1" and "AB1" match;
                // songs of other playlists are skipped.
                if (songDetail.getPlaylistId().equalsIgnoreCase(playListId)) {
                    tempSongList.add(songDetail);
                }
            }
        }
        // Show Playlist Song List
        adapter = new PlaylistSongAdapter(context, tempSongList, selectedSongName);
        playlistListView.setAdapter(adapter);
        playlistListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (debug) {
                    Log.v(logTag, "Selected Item Position : " + position);
                }
                // Show Song Action
                showSongActionDialog(position);
            }
        });
        // Get Search View
        searchView = (SearchView) view.findViewById(R.id.item_search_view);
        // Get Default SearchView Manager
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        // The searchable info comes from the host activity's component. setIconified(false) shows
        // the field expanded, and the focus is cleared right after, so the box starts open but
        // unfocused.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setFocusable(false);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        searchView.clearFocus();
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    // Each change is lower-cased with the default locale before filtering, so
                    // "Rock" becomes "rock". This includes the empty string sent when the cancel
                    // text calls setQuery("", false).
                    adapter.filter(newText.toLowerCase(Locale.getDefault()));
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so SearchView takes no default
                // action; filtering has already happened while typing.
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);
        // Clear Search Query
        TextView cancelTextView = (TextView) view.findViewById(R.id.cancel_textview);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setQuery("", false);
                searchView.clearFocus();
            }
        });
        // Finish Editing
        final LinearLayout textViewLinearLayout = (LinearLayout) view.findViewById(R.id.textview_linearlayout);
        final TextView doneTextView = (TextView) view.findViewById(R.id.done_textview);
        int color = AppState.getColor();
        doneTextView.setTextColor(color);
        doneTextView.setTypeface(typeface);
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves delete mode: the edit row returns, Done hides, and
                // AppState.loadSavedSongs reloads the saved songs after any deletions.
                textViewLinearLayout.setVisibility(View.VISIBLE);
                doneTextView.setVisibility(View.GONE);
                adapter.disableDeleteMode();
                AppState.loadSavedSongs(context);
            }
        });
        // Edit Saved Song
        TextView editTextView = (TextView) view.findViewById(R.id.edit_textview);
        editTextView.setTextColor(color);
        editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the edit row for Done and turns on delete mode, the reverse of the Done
                // handler above.
                textViewLinearLayout.setVisibility(View.GONE);
                doneTextView.setVisibility(View.VISIBLE);
                adapter.enableDeleteMode();
            }
        });
        // Clear All Saved Song
        TextView clearTextView = (TextView) view.findViewById(R.id.clear_textview);
        clearTextView.setTextColor(color);
        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildCount counts the row views currently in the list, so with no rows shown
                // no confirmation appears.
                if (playlistListView.getChildCount() > 0) {
                    String confirmTitle = getResources().getString(R.string.clear_playlist_alert);
                    showConfirmDialog(confirmTitle, true);
                }
            }
        });
        // Delete Playlist
        TextView deleteTextView = (TextView) view.findViewById(R.id.delete_textview);
        deleteTextView.setTextColor(color);
        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the whole playlist always goes through the confirmation dialog with
                // clearAll false.
                String confirmTitle = getResources().getString(R.string.delete_playlist_alert);
                showConfirmDialog(confirmTitle, false);
            }
        });
    }

    // Show Song Action
    private void showSongActionDialog(final int position) {
        // Builds a dialog with no title bar that touching outside does not close; position is
        // captured for both the play and edit-tag actions.
        final Dialog songActionDialog = new Dialog(getActivity());
        songActionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        songActionDialog.setContentView(R.layout.custom_song_action_dialog);
        songActionDialog.setCanceledOnTouchOutside(false);
        songActionDialog.show();
        // Get Font Style
        Typeface typeface = AppState.getTypeface();
        // Get Button
        Button playSongButton = (Button) songActionDialog.findViewById(R.id.play_song_button);
        Button editTagButton = (Button) songActionDialog.findViewById(R.id.edit_tag_button);
        Button cancelButton = (Button) songActionDialog.findViewById(R.id.cancel_button);
        // Set Font Style
        playSongButton.setTypeface(typeface);
        editTagButton.setTypeface(typeface);
        cancelButton.setTypeface(typeface);
        // Click On Song Option
        playSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songActionDialog.dismiss();
                // Release player
                if (AppState.isSongPlaying() || AppState.isSongPaused()) {
                    PlayMusicService.stopAndRelease();
                    context.stopService(new Intent(context, PlayMusicService.class));
                }
                if (AppState.isPlaylistPlaying() || AppState.isPlaylistPaused()) {
                    PlayListMusicService.releasePlayer();
                    context.stopService(new Intent(context, PlayListMusicService.class));
                }
                // Get Tracks
                List<SongDetail> songDetailList = adapter.getItems();
                // Save Songs
                AppState.setSongs(songDetailList);
                // Remove Any Fragments
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Play Song
                AppState.putCachedString("playlist_song_position", "" + position);
                AppState.putCachedString("playlist_song_name", "" + songDetailList.get(position).getTitle());
                AppState.putCachedString("from_playlist", "CustomPlayList");
                // With these values, the next play from here stops PlayListMusicService.
                // PlayMusicService is stopped only while a single song is paused.
                AppState.setSongPlaying(false);
                AppState.setPlaylistPlaying(true);
                // Remove All Fragment
                MainActivity.removeFragments(fragmentManager);
                // Start PlayList Fragment
                MusicPlayerFragment2 playerFragment = new MusicPlayerFragment2();
                if (playerFragment != null) {
                    fragmentTransaction.add(R.id.frame_container, playerFragment, "PlayPlayList");
                    fragmentTransaction.show(playerFragment);
                    fragmentTransaction.commit();
                }
            }
        });
        editTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songActionDialog.dismiss();
                // Get Tracks
                List<SongDetail> songDetailList = adapter.getItems();
                // Save Song
                AppState.setSongs(songDetailList);
                // Caches the row position and marks the origin as "PlaylistDetails" under
                // "from_edittag". An EditTagFragment tagged "EditTag" is then added the same way
                // as the player above.
                AppState.putCachedString("playlist_song_position", "" + position);
                AppState.putCachedString("from_edittag", "PlaylistDetails");
                // Remove Any Fragments
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Remove All Fragment
                MainActivity.removeFragments(fragmentManager);
                // Start Edit Tag Fragment
                EditTagFragment tagFragment = new EditTagFragment();
                if (tagFragment != null) {
                    fragmentTransaction.add(R.id.frame_container, tagFragment, "EditTag");
                    fragmentTransaction.show(tagFragment);
                    fragmentTransaction.commit();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songActionDialog.dismiss();
            }
        });
        songActionDialog.show();
    }

    // On Create View
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_playlist_music_search, container, false);
        initViews(root);
        return root;
    }

    // Show Delete Confirm Dialog
    public void showConfirmDialog(String alertMessage, final boolean clearAll) {
        // With clearAll true, confirming deletes this playlist's songs and keeps the screen. With
        // false, it deletes the songs, then the playlist itself, and opens PlaylistFragment.
        final Dialog deleteConfirmDialog = new Dialog(getActivity());
        deleteConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteConfirmDialog.setContentView(R.layout.custom_option_alert_dialog);
        deleteConfirmDialog.setCanceledOnTouchOutside(false);
        deleteConfirmDialog.show();
        // Get Typeface
        Typeface typefaceLight = AppState.getTypeface();
        // Get Alert Message TextView
        TextView alertTextView = (TextView) deleteConfirmDialog.findViewById(R.id.alert_message_textview);
        Button yesButton = (Button) deleteConfirmDialog.findViewById(R.id.yes_button);
        Button noButton = (Button) deleteConfirmDialog.findViewById(R.id.no_button);
        yesButton.setTypeface(typefaceLight);
        // Show Alert Message
        alertTextView.setText(alertMessage);
        alertTextView.setTypeface(typefaceLight);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clearAll) {
                    // The playlist id is read again from the cache at confirm time. With no cache,
                    // the database is left alone, yet the list is still cleared and the saved
                    // songs reloaded.
                    Map<String, String> stringMap = AppState.getStringCache();
                    if (stringMap != null) {
                        String playListId = stringMap.get("playlist_name_id");
                        if (debug) {
                            Log.v(logTag, "PlayList Id : " + playListId);
                        }
                        // Delete Playlist Song
                        MusifyDatabase.deletePlaylistSongs(playListId, context);
                    }
                    // Clear Song List
                    adapter.clearItems();
                    // Reloading after the delete means the next screen built by initViews filters
                    // the reloaded saved-song list.
                    AppState.loadSavedSongs(context);
                } else {
                    Map<String, String> stringMap = AppState.getStringCache();
                    if (stringMap != null) {
                        String playListId = stringMap.get("playlist_name_id");
                        if (debug) {
                            Log.v(logTag, "PlayList Id : " + playListId);
                        }
                        // Delete Playlist Song
                        MusifyDatabase.deletePlaylistSongs(playListId, context);
                        // Delete Playlist
                        MusifyDatabase.deletePlaylist(playListId, context);
                    }
                    // Clear Song List
                    adapter.clearItems();
                    AppState.loadSavedSongs(context);
                    // Update Playlist
                    AppState.loadPlaylists(context);
                    // Remove Any Fragments
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Remove All Fragment
                    MainActivity.removeFragments(fragmentManager);
                    // Start Playlist Fragment
                    PlaylistFragment playListFragment = new PlaylistFragment();
                    if (playListFragment != null) {
                        fragmentTransaction.add(R.id.frame_container, playListFragment, "MusicPlaylist");
                        fragmentTransaction.show(playListFragment);
                        fragmentTransaction.commit();
                    }
                }
                // Both branches end by closing the dialog; in the delete branch this runs after
                // the fragment transaction has been committed.
                deleteConfirmDialog.dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteConfirmDialog.dismiss();
            }
        });
        deleteConfirmDialog.show();
    }
}
