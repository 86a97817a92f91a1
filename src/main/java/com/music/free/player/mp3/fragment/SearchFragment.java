/*
 * Runs the search screen: it takes a query from the search box, downloads matching songs as JSON,
 * shows them as rows sorted by play count, and lets the user start playback or file a song into a
 * playlist folder. Control runs from setupViews to the submit listener, then to searchSongs, then
 * through the Volley response to showSongs. The song list held in songs is shared by everything
 * after that, because each row finds its song by the index stored on its views. The
 * add-to-playlist path goes from the confirm dialog to the folder picker, then to folder rows,
 * then to the database insert and a result message. The folder dialog and its row container are
 * fields, so folder rows can only be added after showFolderPicker has set them.
 */
package com.music.free.player.mp3.fragment;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.database.LoadingDialog;
import com.music.free.player.mp3.database.MusifyDatabase;
import com.music.free.player.mp3.model.Playlist;
import com.music.free.player.mp3.model.Song;
import com.music.free.player.mp3.service.PlayListMusicService;
import com.music.free.player.mp3.service.PlayMusicService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen fragment that holds the current search results and the state of the open folder picker
 * between callbacks.
 */
public class SearchFragment extends android.support.v4.app.Fragment {

    /**
     * Results of the last search. It stays null until the first submit and is replaced by an empty
     * list at the start of each search. Row positions index into this list.
     */
    private List<Song> songs = null;
    /**
     * Application context, not the activity. It is used for the search service, stopping services,
     * toasts and database calls, none of which need a screen.
     */
    private Context context;
    private String logTag = "Musify";
    /**
     * Read once when the fragment is built, so changing the debug flag later does not affect an
     * instance that already exists.
     */
    private boolean debugMode = AppState.debugMode;
    private Typeface typeface;
    private LinearLayout songListLayout;
    /**
     * The last submitted query. It is written into the string cache when a row is tapped, so the
     * same search can run again when the user returns.
     */
    private String searchQuery = null;
    /**
     * Index of the row whose song is playing, restored from the cache. A value of -1 means no row
     * is highlighted.
     */
    private int selectedPosition = -1;
    /**
     * Title cached along with the position. A row is highlighted only when both the index and the
     * title match, so a different result list at the same index is not marked.
     */
    private String selectedSongTitle = null;
    /**
     * The folder picker that is currently open. Its OK handlers may close it after a song has been
     * added.
     */
    private Dialog folderDialog = null;

    /**
     * Container of the folder rows inside folderDialog. It is replaced each time the picker opens,
     * and addFolderOption and clearFolderHighlights both work on it.
     */
    private LinearLayout folderListLayout = null;


    /**
     * On Create View get called to implement view layout
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return current view
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_music_search, container, false);
        setupViews(rootView);
        return rootView;
    }

    /**
     * initialize all views of current layout and set data also call search music service for searching songs through search term
     *
     * @param rootView
     */

    private void setupViews(View rootView) {

        // The true argument passed to advanceInteractionCount comes from the calling code. Its
        // meaning is defined by AppState.
        AppState.advanceInteractionCount(true);

        ((MainActivity) getActivity())
                .setAdVisibility(false);

        // The cast and the getActivity calls around this line need the fragment to be attached,
        // which is the case during onCreateView.
        context = getActivity().getApplicationContext();

        typeface = AppState.getTypeface();

        ImageView countryImageView =
                (ImageView) getActivity().findViewById(R.id.country_imageview);
        AppState.getAnimationView().setVisibility(View.VISIBLE);
        AppState.getAddSongView().setVisibility(View.GONE);
        MainActivity.startPlayAnimation();

        // The country image is in the activity layout and may be missing, so it is hidden only if
        // it is found.
        if (countryImageView != null) {
            countryImageView.setVisibility(View.GONE);
        }

        songListLayout = (LinearLayout) rootView.findViewById(R.id
                .song_list_linearlayout);

        TextView pageNameText =
                (TextView) getActivity().findViewById(R.id.page_name_textview);
        pageNameText.setTypeface(typeface);
        pageNameText.setText(getResources().getString(R.string.search));

        final SearchView searchView =
                (SearchView) rootView.findViewById(R.id.item_search_view);

        SearchManager searchManager =
                (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);

        // Links the search box to the activity's searchable configuration, so the system search
        // settings apply to it.
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getActivity()
                        .getComponentName()));
        searchView.setFocusable(true);
        // The box opens already expanded and focused, so the keyboard is ready as soon as the
        // screen appears.
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                /*
                 * because this will be called only when submit button is clicked so
                 * one can performed search operation here
                 */

                if (debugMode) {
                    Log.v(logTag, "on query submit: " + query);
                }

                // The query is saved before the search starts, so a row tapped from these results
                // can cache the query that produced them.
                searchQuery = query;
                searchSongs(query); // SEARCH OPERATION IS PERFORMED.
                // Clearing focus hides the keyboard, so it does not cover the results.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling. A search
                // runs only on submit.
                return false;
            }

        });

        // The cache may hold the query and the playing position from the last time a row was
        // tapped on this screen.
        String previousSearch = "";

        Map<String, String> dataMap = AppState.getStringCache();

        if (dataMap != null) {
            // This can be null when no search has been cached yet. The null check further down
            // then skips the automatic search.
            previousSearch = dataMap.get("search_song");

            String position = dataMap.get("position");

            // The position is stored as a decimal string, for example "3", by the row click
            // handler. parseInt would throw on any other text.
            if (position != null) {
                selectedPosition = Integer.parseInt(dataMap.get("position"));
                selectedSongTitle =
                        dataMap.get("play_song");
            }
        }

        // Calling setQuery with submit set to true goes through onQueryTextSubmit. So returning to
        // the screen runs the same network search again instead of reusing old rows.
        if (previousSearch != null) {
            /**
             * if previous search is exists so search operation is perform automatically
             */

            searchView.setQuery(previousSearch, true);
        }

        TextView cancelText =
                (TextView) rootView.findViewById(R.id.cancel_textview);
        // Clears the text with submit set to false. The rows and the songs list from the last
        // search stay on screen until the next submit.
        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //set search query empty to Search View whenever cancel button clicked
                searchView.setQuery("", false);
            }
        });

    }

    /**
     * This method is being called to populate song to list when only search action is performed
     */

    private void showSongs() {

        /**
         * List Populate Here
         */

        // Once the user has left the screen, there is no activity to build rows with.
        if (songs != null && isAdded()) {

            // Clears the previous rows first, so calling this again does not append a second copy
            // of the list.
            songListLayout.removeAllViews();

            Typeface typeFace = AppState.getTypeface();

            // The theme color is used as the highlight background of the playing row and as the
            // text and icon color of every other row.
            int currentColor = AppState.getColor();

            RelativeLayout listLayout; //declare layout for each row

            // Each pass inflates a fresh row, so building is O(n) in the result count. The index i
            // is the only link from a row back to its song.
            for (int i = 0; i < this.songs.size(); i++) {

                Song song = this.songs.get(i); //get song object from array at specific position
                //initialize layout with it's default view from custom layout
                listLayout = (RelativeLayout) View.inflate(getActivity(),
                        R.layout.custom_music_search_listview_row, null);

                //initialize all views of custom layout with layout
                TextView durationIndicatior =
                        (TextView) listLayout.findViewById(R.id.song_duration_textview);
                ImageView addPlaylist =
                        (ImageView) listLayout.findViewById(R.id.add_playlist_imageview);
                final ImageView playImage =
                        (ImageView) listLayout.findViewById(R.id.play_music_imageview);
                playImage.setColorFilter(Color.WHITE);

                TextView songTitle =
                        (TextView) listLayout.findViewById(R.id.song_title_textview);
                TextView songUser =
                        (TextView) listLayout.findViewById(R.id.song_user_textview);

                ImageView visitUrl = (ImageView) listLayout.findViewById(R.id
                        .song_like_imageview);

                TextView likeCount = (TextView) listLayout.findViewById(R.id
                        .song_like_count_textview);

                ImageView downloadImage =
                        (ImageView) listLayout.findViewById(R.id.song_play_imageview);

                TextView playText = (TextView) listLayout.findViewById(R.id
                        .song_play_count_textview);

                RelativeLayout detailLayout =
                        (RelativeLayout) listLayout.findViewById(R.id
                                .song_detail_relativelayout);
                // The detail area's view id is set to the list index. The click handler reads the
                // position back from getId. For example, the third row gets id 2, and songs.get(2)
                // is the song that plays.
                detailLayout.setId(i);

                // The add icon carries the index as an Integer tag, which its click handler
                // unboxes to find the song.
                addPlaylist.setTag(i);

                //assign Typeface to all text views
                durationIndicatior.setTypeface(typeFace);
                songTitle.setTypeface(typeFace);
                songUser.setTypeface(typeFace);
                likeCount.setTypeface(typeFace);
                playText.setTypeface(typeFace);

                // A null song still gets a row with click handlers, but its text and colors are
                // left at the layout defaults.
                if (song != null) {

                    //Assign all value of song object to each respective text views

                    durationIndicatior.setText(AppState.formatDuration(song.getDuration()));
                    songTitle.setText(song.getTitle());
                    songUser.setText(song.getArtist());
                    // Adding an empty string turns the int counts into text, for example 1500
                    // becomes "1500".
                    likeCount.setText(song.getFavouriteCount() + "");
                    playText.setText(song.getPlaybackCount() + "");

                    /**
                     * Check if current selected song is available in this search result then set background color of its information
                     */

                    if (selectedPosition != -1 &&
                            i == selectedPosition &&
                            selectedSongTitle != null &&
                            selectedSongTitle.equals(song.getTitle())) {
                        // The playing row is inverted: theme color background with white text and
                        // icons, against theme-colored text everywhere else.
                        listLayout.setBackgroundColor(currentColor);
                        visitUrl.setColorFilter(Color.WHITE);
                        downloadImage.setColorFilter(Color.WHITE);
                        songUser.setTextColor(Color.WHITE);
                        songTitle.setTextColor(Color.WHITE);
                        likeCount.setTextColor(Color.WHITE);
                        playText.setTextColor(Color.WHITE);
                        addPlaylist.setColorFilter(Color.WHITE);

                        // The animated indicator is shown only while playback is active. A paused
                        // song keeps the highlight without the animation.
                        if (AppState.isSongPlaying()) {
                            playImage.setVisibility(View.VISIBLE);
                            playImage.setImageResource(R.drawable.animation);
                            final AnimationDrawable animation =
                                    (AnimationDrawable) playImage.getDrawable();
                            // The start call is posted so the animation begins after the row has
                            // been added and laid out, not while it is still being built.
                            playImage.post(new Runnable() {

                                public void run() {
                                    animation.start();
                                }
                            });
                        }
                    } else {
                        /**
                         * Change the text colors on desired actions
                         */
                        visitUrl.setColorFilter(currentColor);
                        downloadImage.setColorFilter(currentColor);
                        songUser.setTextColor(currentColor);
                        addPlaylist.setColorFilter(currentColor);
                        songTitle.setTextColor(currentColor);
                        // Rows that are not playing hide the indicator entirely.
                        playImage.setVisibility(View.GONE);
                        playText.setTextColor(currentColor);
                        likeCount.setTextColor(currentColor);
                    }
                }

                /**
                 * If user click on detail layout it will start playing music of current selected song
                 */

                detailLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        //stop any running playback before opening the player

                        if (AppState.isSongPlaying() || AppState.isSongPaused()) {
                            // Single-song playback and playlist playback are each stopped and
                            // their services ended before the new player opens, so two players do
                            // not run at once.
                            PlayMusicService.stopAndRelease();
                            context
                                    .stopService(new Intent(context, PlayMusicService.class)); // stop music service
                        }

                        if (AppState.isPlaylistPlaying() || AppState.isPlaylistPaused()) {
                            PlayListMusicService.releasePlayer();
                            context
                                    .stopService(new Intent(context, PlayListMusicService.class)); // stop music service
                        }

                        // This reads back the index set with setId while the rows were built.
                        int position = v.getId(); // get current position from view id

                        if (debugMode) {
                            Log.v(logTag, "Position : " + position);
                        }

                        // The whole result list becomes the track list, so the player can move to
                        // the neighbors of the tapped song in the same sorted order.
                        AppState.setTracks(songs); //set list of all songs

                        android.support.v4.app.FragmentManager fm =
                                getActivity()
                                        .getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();

                        // The position and query are cached so that coming back to this screen
                        // reruns the search and highlights this row.
                        AppState.putCachedString("position", "" + position);

                        AppState.putCachedString("search_song", searchQuery);

                        // The flags are set before the player fragment is added, marking
                        // single-song playback active and playlist playback inactive.
                        AppState.setSongPlaying(true);

                        AppState.setPlaylistPlaying(false);

                        // The other fragments are removed before the player is added to
                        // frame_container, so only the player remains there, tagged "PlayMusic".
                        MainActivity.removeFragments(fm);

                        MusicPlayerFragment mpFragment = new MusicPlayerFragment();
                        if (mpFragment != null) {
                            fragmentTransaction
                                    .add(R.id.frame_container, mpFragment,
                                            "PlayMusic");
                            fragmentTransaction.show(mpFragment);
                            fragmentTransaction.commit();
                        }

                    }
                });

                addPlaylist.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // This unboxes the Integer tag set to the row index. For example, tag 4
                        // selects songs.get(4).
                        int position = (int) v.getTag(); // get current position from tag

                        if (debugMode) {
                            Log.v(logTag, "Position : " + position);
                        }

                        // The songs list is the one these rows were built from. A new search
                        // clears the rows at the same moment it replaces the list.
                        Song selectedSong = songs.get(position);//get selected song from list

                        /**
                         * ask whether the selected song should be added to a playlist
                         */
                        if (selectedSong != null) {
                            // Adding to a playlist takes two steps: this confirm dialog first,
                            // then the folder picker.
                            showAddToPlaylistDialog(selectedSong);
                        }

                    }
                });

                songListLayout.addView(listLayout); // add this cutom layout row to main layout
            }

        }
    }

    /**
     * this method show add to dialog to users whether want to add selected song to
     * specific playlist
     *
     * @param selectedSong
     */

    private void showAddToPlaylistDialog(final Song selectedSong) {

        // Each tap creates a new confirm dialog. Tapping outside does not close it, so the user
        // must choose one of the two buttons.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.custom_add_to_playlist_alert_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams
                .WRAP_CONTENT);

        Button addPlaylistButton =
                (Button) dialog.findViewById(R.id.add_to_playlist_button);
        addPlaylistButton.setTypeface(typeface);

        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        cancelButton.setTypeface(typeface);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        addPlaylistButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The confirm dialog closes before the picker opens, so only one of the two is on
                // screen at a time.
                dialog.dismiss();
                showFolderPicker(selectedSong);
            }
        });

        dialog.show();
    }

    /**
     * Clear highlights of all folders whenever folder clicked
     */

    private void clearFolderHighlights() {

        if (folderListLayout != null) {

            // This resets every folder row to white before the caller highlights the row that was
            // picked.
            int childCount = folderListLayout.getChildCount();

            // The reset runs only when there are two or more rows. With a single row, its
            // background is left as it is.
            if (childCount > 1) {
                LinearLayout componentLayout;

                for (int i = 0; i < childCount; i++) {
                    componentLayout =
                            (LinearLayout) folderListLayout.getChildAt(i);
                    if (componentLayout != null) {
                        componentLayout.setBackgroundColor(Color.WHITE);
                    }
                }
            }

        }

    }

    /**
     * show add to folder picker dialog with all saved playlist folders
     *
     * @param selectedSong
     */

    private void showFolderPicker(final Song selectedSong) {

        // A new picker replaces the field each time, along with its row container set below. Later
        // callbacks act on the most recently opened picker.
        folderDialog = new Dialog(getActivity());
        folderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        folderDialog.setCanceledOnTouchOutside(false);
        folderDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
        folderDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams
                .MATCH_PARENT);

        // The theme color tints the create icon and the cancel text, so the picker matches the
        // result rows.
        int color = AppState.getColor();

        ImageView addImageView =
                (ImageView) folderDialog.findViewById(R.id.add_imageview);
        addImageView.setColorFilter(color);

        Button cancelButton =
                (Button) folderDialog.findViewById(R.id.cancel_button);
        cancelButton.setTextColor(color);
        cancelButton.setTypeface(typeface);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                folderDialog.dismiss();
            }
        });

        addImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The create dialog opens on top of the picker. A folder that is saved
                // successfully is added as a row to this picker's list.
                showCreatePlaylistDialog(selectedSong);
            }
        });

        // This must be assigned before any addFolderOption call, because each folder row is
        // appended to this container.
        folderListLayout =
                (LinearLayout) folderDialog.findViewById(R.id.add_song_linearlayout);

        // Saved playlists come from AppState. A null list leaves the picker with no rows, and only
        // the create icon is available.
        java.util.List<Playlist> playLists =
                AppState.getPlaylists();

        if (playLists != null) {
            for (Playlist playlist : playLists) {

                String folderName = playlist.getName();
                long folderId = playlist.getId();

                // Playlists without a name are skipped, so they cannot be picked here.
                if (folderName != null) {
                    addFolderOption(folderName, selectedSong, folderId);
                }

            }
        }

        // Cancel only closes the picker. Adding a song that was not already in the folder closes
        // it through the message dialog's OK button.
        folderDialog.show();

    }

    /**
     * this method add song to selected folder
     *
     * @param folderLayout
     * @param folderId
     * @param folderDialog
     */

    private void addSongToFolder(LinearLayout folderLayout, long folderId,
                                 Dialog folderDialog) {

        long songId = 0L;

        // The song was stored on the row as its tag by addFolderOption. The folder id arrives
        // separately from the name view's tag.
        Song song = (Song) folderLayout.getTag();

        // The folder id is passed as a string, for example 12 becomes "12".
        songId = MusifyDatabase.insertSong(song, "" + folderId, context);

        // A return value of 0 is read as the song already being in that folder. The picker stays
        // open, so another folder can be chosen.
        if (songId == 0) {
            showMessageDialog(getActivity(), getResources().getString(R.string.song_exists_message),
                    folderDialog, false);
        } else {
            // On any other return value, the confirmation's OK button also closes the picker.
            showMessageDialog(getActivity(), getResources().getString(R.string.song_added_message),
                    folderDialog, true);
        }
    }

    /**
     * Method to show creating playlist dialog so that user can specify name to new folder to be created
     */

    private void showCreatePlaylistDialog(final Song song) {

        final Dialog addFolderDialog =
                new Dialog(getActivity());
        addFolderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addFolderDialog.setCanceledOnTouchOutside(false);
        addFolderDialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
        addFolderDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams
                .WRAP_CONTENT);

        final EditText folderNameEditText = (EditText) addFolderDialog
                .findViewById(R.id.folder_name_edittext);

        Button saveButton =
                (Button) addFolderDialog.findViewById(R.id.save_button);
        saveButton.setTypeface(typeface);

        Button cancelButton =
                (Button) addFolderDialog.findViewById(R.id.cancel_button);
        cancelButton.setTypeface(typeface);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                addFolderDialog.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The name dialog closes before the insert, so the result alert or the new row
                // appears over the picker.
                addFolderDialog.dismiss();

                // The name is passed to the database exactly as typed.
                String folderName =
                        folderNameEditText.getText().toString();

                // The playlist is stored with the type label "Online". A value above 0 is taken as
                // the new row id.
                long dbValue =
                        MusifyDatabase.insertPlaylist(folderName, context,
                                "Online");
                if (dbValue > 0) {

                    // The new folder is added right away to the open picker's list under its new
                    // id, so the song can be filed into it without reopening the picker.
                    addFolderOption(folderName, song, dbValue);
                } else {

                    AppState.showAlert(getActivity(),
                            getResources().getString(R.string.playlist_exists_message),
                            false);
                }
            }
        });

        addFolderDialog.show();
    }

    /**
     * show message info to users after an operation completes
     *
     * @param context
     * @param message
     * @param folderDialog
     * @param closeFolderDialog
     */

    private void showMessageDialog(final Context context, String message,
                                   final Dialog folderDialog,
                                   final boolean closeFolderDialog) {

        // A message dialog that stays until OK is pressed. It can also close the folder picker
        // passed in.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Typeface typeFace = AppState.getTypeface();

        TextView alertMessage =
                (TextView) dialog.findViewById(R.id.alert_message_textview);
        Button okButton = (Button) dialog.findViewById(R.id.ok_button);
        okButton.setTypeface(typeFace);

        alertMessage.setText(message);

        alertMessage.setTypeface(typeFace);

        // OK always closes this message. It closes the picker only when closeFolderDialog is true,
        // which is the successful add case.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (closeFolderDialog) {
                    folderDialog.dismiss();
                }
            }
        });

        dialog.show();

    }

    /**
     * add one folder row to the folder list so the song can be added to that folder
     *
     * @param folderName
     * @param song
     * @param folderId
     */

    private void addFolderOption(String folderName, final Song song, long folderId) {

        // This builds one tappable folder row and appends it to folderListLayout. showFolderPicker
        // must have set that container first.
        Typeface typeFace = AppState.getTypeface();

        //Initialize layout from custom layout
        final LinearLayout folderLayout =
                (LinearLayout) View.inflate(getActivity(),
                        R.layout.custom_billboard_detail_listview_row, null);
        // The row holds the song to add. The tapped row is passed to addSongToFolder, which reads
        // the song back from this tag.
        folderLayout.setTag(song);

        // Initialize all component of custom layout

        TextView nameTextView =
                (TextView) folderLayout.findViewById(R.id.name_textview);
        nameTextView.setText(folderName);
        nameTextView.setTextSize(20);
        // The long id is boxed to a Long here, which is why the click handler casts the tag to
        // Long.
        nameTextView.setTag(folderId);
        nameTextView.setTypeface(typeFace);

        folderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The previous highlight is cleared before this row is marked sky blue, so at most
                // one row shows as picked.
                clearFolderHighlights();
                folderLayout
                        .setBackgroundColor(getResources()
                                .getColor(R.color
                                        .sky_blue));
                TextView selectedTextView =
                        (TextView) folderLayout.findViewById(R.id.name_textview);
                // The Long is unboxed when passed to addSongToFolder, which takes a long.
                Long folderId = (Long) selectedTextView.getTag();

                if (debugMode) {
                    Log.v(logTag, "Selected Folder Id : " + folderId);
                }

                // This passes the folderDialog field, meaning the picker most recently opened.
                addSongToFolder(folderLayout, folderId, folderDialog);

            }
        });

        folderListLayout.addView(folderLayout); //folderLayout is added to the folder list

    }

    /**
     * this method searches songs for the given query and shows them sorted by play count
     *
     * @param searchQuery
     */

    private void searchSongs(String searchQuery) {

        String message = getResources().
                getString(R.string.loadig_data);

        // The loading dialog covers the screen while the request runs. Each response path below
        // closes it.
        final LoadingDialog processingDialog = new LoadingDialog(getActivity(),
                message.toString());

        processingDialog.show();

        // The previous results are dropped at once, and so are their rows, whose positions
        // index into them.
        songs = new ArrayList<Song>();
        songListLayout.removeAllViews();

        try {
            // Encoding makes the query safe to put in a URL. For example, "rock & roll" becomes
            // "rock+%26+roll".
            String encoder = URLEncoder.encode(searchQuery, "UTF-8");

            // This builds the request URL from the encoded query and page 1.
            String searchUrl = AppState.buildSearchUrl(encoder, 1);

            if (debugMode) {
                Log.v(logTag, "SEarch Image Url : " + searchUrl);
            }

            // An invalid URL skips the network call and shows the server error alert instead.
            if (URLUtil.isValidUrl(searchUrl)) {

                // A new Volley queue is created for each search. Its callbacks run on the main
                // thread, so they can update views directly.
                RequestQueue queue = Volley.newRequestQueue(getActivity());
                StringRequest request = new StringRequest(Request.Method.GET,
                        searchUrl,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                if (debugMode) {
                                    Log.v(logTag,
                                            "Top 100 Itunes Response: " + response);
                                }

                                try {
                                    // The response must be a top-level JSON array. An object or
                                    // any other text throws JSONException, and then the handler
                                    // closes the loading dialog and says the answer could not be
                                    // read.
                                    JSONArray jArray = new JSONArray(response);
                                    if (jArray != null) {
                                        int length = jArray.length();
                                        Song song = null;
                                        String id, title, username, stream_url,
                                                genre, track_type,
                                                release_year;
                                        // The username persists across loop passes. When the user
                                        // key is missing, the else branch resets it to an empty
                                        // string.
                                        username = null;
                                        int duration = 0, favoritings_count = 0,
                                                playback_count = 0;

                                        // Items that are not objects make getJSONObject throw,
                                        // which sends the whole response to the catch block.
                                        for (int i = 0; i < length; i++) {
                                            JSONObject jO =
                                                    jArray.getJSONObject(i);

                                            if (jO != null) {

                                                // The fields are reset to empty or 0 for every
                                                // item, so a missing key gives "" or 0 rather than
                                                // the previous item's value.
                                                duration = 0;
                                                favoritings_count = 0;
                                                playback_count = 0;
                                                id = "";
                                                title = "";
                                                stream_url = "";
                                                genre = "";
                                                track_type = "";
                                                release_year = "";

                                                // The has checks cover only missing keys. A present
                                                // key with the wrong type, such as a non-numeric
                                                // duration, still throws and discards the whole
                                                // list.
                                                if (jO.has("id")) {
                                                    id = jO.getString("id");
                                                }

                                                if (jO.has("title")) {
                                                    title = jO.getString(
                                                            "title");
                                                }

                                                if (jO.has("user")) {
                                                    JSONObject userObject =
                                                            jO.getJSONObject(
                                                                    "user");
                                                    if (userObject != null) {
                                                        // A user object without username throws a
                                                        // JSONException, so no songs from this response are
                                                        // shown.
                                                        username =
                                                                userObject.getString(
                                                                        "username");
                                                    }
                                                } else {
                                                    username = "";
                                                }

                                                if (jO.has("duration")) {
                                                    duration =
                                                            jO.getInt(
                                                                    "duration");
                                                }

                                                if (jO.has("favoritings_count")) {
                                                    favoritings_count =
                                                            jO.getInt(
                                                                    "favoritings_count");
                                                }

                                                if (jO.has("playback_count")) {
                                                    playback_count =
                                                            jO.getInt(
                                                                    "playback_count");
                                                }

                                                if (jO.has("stream_url")) {
                                                    stream_url =
                                                            jO.getString(
                                                                    "stream_url");
                                                }

                                                if (jO.has("genre")) {
                                                    genre = jO.getString(
                                                            "genre");
                                                }

                                                if (jO.has("track_type")) {
                                                    track_type =
                                                            jO.getString(
                                                                    "track_type");
                                                }

                                                if (jO.has("release_year")) {
                                                    release_year =
                                                            jO.getString(
                                                                    "release_year");
                                                }

                                                // Every field has a value by now, either from the
                                                // item or from the reset defaults, so a Song can be
                                                // built for each object item.
                                                song = new Song(id, title,
                                                        username, duration,
                                                        favoritings_count,
                                                        playback_count, stream_url,
                                                        genre, track_type, release_year);
                                                songs.add(song);
                                            }

                                        }

                                        // An empty array gives no rows and a long toast with the
                                        // server error message.
                                        if (songs != null && songs.size() > 0) {

                                            if (debugMode) {
                                                Log.v(logTag,
                                                        "Song List Size : " +
                                                                songs.size());
                                            }

                                            // Sorting puts the most-played songs first. This order
                                            // decides the row indexes and the track list order the
                                            // player receives.
                                            Collections.sort(songs, new Comparator() {

                                                        @Override
                                                        public int compare(
                                                                final Object argument1,
                                                                final Object argument2) {

                                                            Song song1 =
                                                                    (Song) argument1;
                                                            Song song2 =
                                                                    (Song) argument2;
                                                            // The result is negative when song1 has more plays,
                                                            // which gives descending order. For example, counts
                                                            // 10, 250 and 40 sort to 250, 40, 10.
                                                            return song2.getPlaybackCount() -
                                                                    song1.getPlaybackCount();
                                                        }
                                                    }
                                            );

                                            // The rows are built before the loading dialog closes,
                                            // so the list is already on screen when the dialog
                                            // goes away.
                                            showSongs(); //show all songs
                                        } else {
                                            // The toast needs the fragment's resources, so it is
                                            // skipped once the fragment is detached.
                                            if (getActivity() != null && isAdded()) {
                                                String message = getResources()
                                                        .getString(
                                                                R.string
                                                                        .server_error_message);
                                                Toast.makeText(context, message,
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        }

                                        // This closes the loading dialog on both the results path
                                        // and the empty path.
                                        if (processingDialog != null && processingDialog.isShowing()) {
                                            processingDialog.dismiss();
                                        }
                                    }
                                }
                                catch (JSONException jE) {

                                    // The loading dialog must be closed here as well, otherwise it
                                    // would stay up after a parse failure.
                                    if (processingDialog.isShowing()) {
                                        processingDialog.dismiss();
                                    }

                                    // The alert is tied to the activity, so it is shown only while
                                    // the fragment is still attached.
                                    if (getActivity() != null && isAdded()) {
                                        AppState.showAlert(getActivity(), getString(R.string.server_parse_error), false);
                                    }

                                    jE.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Timeouts, network errors and HTTP error codes all arrive here after the
                        // retry policy is used up.
                        if (processingDialog.isShowing()) {
                            processingDialog.dismiss();
                        }

                        // No alert once the user has left the screen.
                        if (isAdded()) {
                            // AppState turns the Volley error into the message text shown to the
                            // user.
                            String message =
                                    AppState.getErrorMessage(error, getActivity());

                            AppState.showAlert(getActivity(), message, false);
                        }
                    }
                });

                // The first attempt waits 50000 ms. There is one retry, and Volley's backoff with
                // multiplier 1.0 raises its timeout to 100000 ms before the error listener runs.
                request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));
                // Adding the request starts it asynchronously. This method returns while the
                // loading dialog is still showing.
                queue.add(request);
            } else {

                // The same server error text is used as for an empty result.
                AppState.showAlert(getActivity(), getString(R.string.server_error_message), false);
            }


        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the platform, so encoding is not expected to fail here.
            e.printStackTrace();
        }

    }

}
