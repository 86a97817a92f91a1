/*
 * Builds the playlist screen from two sources: the user playlists held in AppState and a fixed
 * array of smart playlist names from resources. Each entry is rendered as an inflated
 * custom_playlist_item_layout row. User rows carry the playlist id as their view tag, and smart
 * rows carry their array index as their view id. Their click handlers read these values back and
 * store them in AppState's string cache before opening PlaylistSearchFragment or
 * SmartPlaylistFragment. A dialog lets the user name a new playlist, and a successful insert
 * reloads AppState's playlists and rebuilds the user rows.
 */
package com.music.free.player.mp3.fragment;

import android.app.Dialog;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.model.Playlist;
import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.database.MusifyDatabase;

import java.util.List;

public class PlaylistFragment extends Fragment {

    private String logTag = "Musify";
    private boolean debugMode = AppState.debugMode;

    private Typeface typeface = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {

        // The cast requires the host activity to be MainActivity, otherwise it throws
        // ClassCastException.
        final MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setAdVisibility(false);

        typeface = AppState.getTypeface();

        // Activity-level views that may be absent are null-checked; page_name_textview below is
        // not checked, so it must exist.
        ImageView music_imageview = (ImageView) getActivity().findViewById(R.id.music_imageview);
        ImageView country_imageview = (ImageView) getActivity().findViewById(R.id.country_imageview);

        if (music_imageview != null)
            music_imageview.setVisibility(View.VISIBLE);

        AppState.getAddSongView().setVisibility(View.GONE);
        if (country_imageview != null)
            country_imageview.setVisibility(View.GONE);

        TextView pageView = (TextView) getActivity().findViewById(R.id.page_name_textview);
        pageView.setTypeface(typeface);
        pageView.setText(getResources().getString(R.string.playlist));

        // The theme color is used for the "add playlist" label here and again for each row icon.
        int color = AppState.getColor();

        TextView add_playlist_textview = (TextView) view.findViewById(R.id.add_playlist_textview);
        add_playlist_textview.setTypeface(typeface);
        add_playlist_textview.setTextColor(color);

        // Final so the save button's listener can clear and rebuild this same container after an
        // insert.
        final LinearLayout playlist_linearlayout = (LinearLayout) view.findViewById(R.id.playlist_linearlayout);
        addPlaylistItems(playlist_linearlayout);

        LinearLayout smart_playlist_linearlayout = (LinearLayout) view.findViewById(R.id.smart_playlist_linearlayout);
        addSmartPlaylistItems(smart_playlist_linearlayout);

        add_playlist_textview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // A new dialog is built on every tap, so no state carries over from an earlier
                // attempt.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Touching outside does not close it, so the cancel and save buttons are the
                // on-screen ways out.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
                // FILL_PARENT stretches the dialog across the window width, with height fitted to
                // its content.
                dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

                final EditText folderName = (EditText) dialog.findViewById(R.id.folder_name_edittext);

                Button positiveButton = (Button) dialog.findViewById(R.id.save_button);
                positiveButton.setTypeface(typeface);

                Button negativeButton = (Button) dialog.findViewById(R.id.cancel_button);
                negativeButton.setTypeface(typeface);

                negativeButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                positiveButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Dismissed before the insert, so the dialog closes whether or not the
                        // insert succeeds.
                        dialog.dismiss();

                        // The typed text is passed as is, including an empty string; the database
                        // call decides whether it is accepted.
                        long id = MusifyDatabase.insertPlaylist(folderName.getText().toString(), getActivity()
                                .getApplicationContext(), "Online");
                        // An id of zero or less is reported with the playlist-exists message, and
                        // in that case the rows are left unchanged.
                        if (id > 0) {
                            // Reloading first makes getPlaylists return the new playlist before
                            // the rows are rebuilt.
                            AppState.loadPlaylists(getActivity().getApplicationContext());
                            // addPlaylistItems adds a row for every playlist, so the old rows go first.
                            playlist_linearlayout.removeAllViews();
                            addPlaylistItems(playlist_linearlayout);

                        } else
                            AppState.showAlert(getActivity(), getResources().getString(R.string.playlist_exists_message),
                                    false);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Appends one row per non-null playlist in list order; a null or empty list adds nothing, and
     * null entries are skipped.
     */
    private void addPlaylistItems(LinearLayout playlist_linearlayout) {

        List<Playlist> playLists = AppState.getPlaylists();

        if (playLists != null && playLists.size() > 0) {

            // Reusing these loop variables is harmless because each listener reads the clicked
            // view from its own parameter.
            View view = null;
            Playlist playList = null;

            for (int i = 0; i < playLists.size(); i++) {

                playList = playLists.get(i);
                if (playList != null) {

                    view = View.inflate(getActivity(), R.layout.custom_playlist_item_layout, null);
                    // The id is boxed as a Long so the click handler can cast the tag straight
                    // back.
                    view.setTag(Long.valueOf(playList.getId()));

                    TextView textView = (TextView) view.findViewById(R.id.playlist_textview);
                    textView.setTypeface(typeface);
                    String name = playList.getName();
                    textView.setText(name);

                    ImageView imageView = (ImageView) view.findViewById(R.id.playlist_imageview);
                    int color = AppState.getColor();
                    imageView.setColorFilter(color);

                    playlist_linearlayout.addView(view);
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // Unboxing here relies on the tag set above always being a Long.
                            long id = (Long) view.getTag();

                            if (debugMode)
                                Log.v(logTag, "Tag : " + id);

                            // Stored as a decimal string: a playlist with id 7 is cached as "7".
                            AppState.putCachedString("playlist_name_id", "" + id);

                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            // The transaction is begun before removeFragments and committed after
                            // the search fragment is added.
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            MainActivity.removeFragments(fragmentManager);

                            PlaylistSearchFragment playlistSearchFragment = new PlaylistSearchFragment();

                            if (playlistSearchFragment != null) {

                                fragmentTransaction.add(R.id.frame_container, playlistSearchFragment, "PlaylistDetails");
                                fragmentTransaction.show(playlistSearchFragment);
                                fragmentTransaction.commit();

                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Adds one row per string in the smart_playlist_items array, in array order, with none
     * skipped.
     */
    private void addSmartPlaylistItems(LinearLayout smart_playlist_linearlayout) {

        String[] smart_playlist_items = getResources().getStringArray(R.array.smart_playlist_items);

        if (smart_playlist_items != null && smart_playlist_items.length > 0) {

            View view = null;
            String item = null;

            for (int i = 0; i < smart_playlist_items.length; i++) {

                // toString on a String returns the same text, so item is simply the array entry.
                item = smart_playlist_items[i].toString();
                view = View.inflate(getActivity(), R.layout.custom_playlist_item_layout, null);
                // The view id carries the item's position in the smart playlist array
                view.setId(i);

                TextView textView = (TextView) view.findViewById(R.id.playlist_textview);
                textView.setTypeface(typeface);
                textView.setText(item);

                ImageView imageView = (ImageView) view.findViewById(R.id.playlist_imageview);
                int color = AppState.getColor();
                imageView.setColorFilter(color);

                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The array index comes back from the view id: tapping the third smart
                        // item gives id 2, which is cached as "2".
                        int position = view.getId();
                        AppState.putCachedString("smart_playlist_position", "" + position);

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // As with user playlists, fragments are removed before the new screen is
                        // added and committed.
                        MainActivity.removeFragments(fragmentManager);

                        SmartPlaylistFragment smartPlaylistFragment = new SmartPlaylistFragment();

                        if (smartPlaylistFragment != null) {

                            fragmentTransaction.add(R.id.frame_container, smartPlaylistFragment, "SmartPlaylistDetails");
                            fragmentTransaction.show(smartPlaylistFragment);
                            fragmentTransaction.commit();

                        }
                    }
                });

                smart_playlist_linearlayout.addView(view);
            }
        }
    }
}
