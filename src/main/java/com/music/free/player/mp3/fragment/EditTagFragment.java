/*
 * Edits the tags of one song from the shared song list, then returns to the screen that opened the
 * editor. initViews binds the six text boxes, reads the starting index from the
 * "playlist_song_position" cache entry and shows that song. Next and Prev move the position field
 * within the list and show the new song; Save passes the current song to saveSong. saveSong writes
 * changed tags through MusifyDatabase and copies them into the SongDetail object on success.
 * returnToSource then picks the fragment to add from the "from_edittag" cache entry. The position
 * field is shared by all three click handlers and indexes the song list read in initViews.
 */
package com.music.free.player.mp3.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.database.MusifyDatabase;
import com.music.free.player.mp3.model.SongDetail;

import java.util.List;
import java.util.Map;

public class EditTagFragment extends Fragment {

    private TextView pageName = null;
    private EditText songTitle = null;
    private EditText songArtist = null;
    private EditText songAlbum = null;
    private EditText songGenre = null;
    private EditText songTrackType = null;
    private EditText songYear = null;
    private ImageView songImage = null;
    private Context context = null;
    private int position = 0;
    private Typeface typeface = null;

    /**
     * Matches the "from_edittag" value case-insensitively and adds the matching fragment under
     * that same tag. A missing value adds a PlaylistFragment, and a value matching no branch adds
     * nothing. If the cache map itself is null, nothing is added after
     * MainActivity.removeFragments.
     */
    private void returnToSource() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction frameTransaction = fm.beginTransaction();
        fm.findFragmentByTag("PlaylistDetails");
        fm.findFragmentByTag("SmartPlaylistDetails");
        fm.findFragmentByTag("MusicSong");
        fm.findFragmentByTag("MusicArtistDetails");
        fm.findFragmentByTag("MusicAlbumDetails");
        // The transaction is begun before removeFragments runs; each branch commits it only after
        // adding its fragment.
        MainActivity.removeFragments(fm);
        Map<String, String> values = AppState.getStringCache();
        if(values != null) {
            String from = values.get("from_edittag");
            if (from != null) {
                if (from.equalsIgnoreCase("MusicArtistDetails")) {
                    ArtistDetailsFragment fragment = new ArtistDetailsFragment();
                    if (fragment != null) {
                        frameTransaction.add(R.id.frame_container, fragment, "MusicArtistDetails");
                        frameTransaction.show(fragment);
                        frameTransaction.commit();
                    }
                } else if (from.equalsIgnoreCase("PlaylistDetails")) {
                    // The "PlaylistDetails" origin is restored as a PlaylistSearchFragment under
                    // that same tag.
                    PlaylistSearchFragment fragment = new PlaylistSearchFragment();
                    if (fragment != null) {
                        frameTransaction.add(R.id.frame_container, fragment, "PlaylistDetails");
                        frameTransaction.show(fragment);
                        frameTransaction.commit();
                    }
                } else if (from.equalsIgnoreCase("SmartPlaylistDetails")) {
                    SmartPlaylistFragment fragment = new SmartPlaylistFragment();
                    if (fragment != null) {
                        frameTransaction.add(R.id.frame_container, fragment, "SmartPlaylistDetails");
                        frameTransaction.show(fragment);
                        frameTransaction.commit();
                    }
                } else if (from.equalsIgnoreCase("MusicSong")) {
                    SongListFragment fragment = new SongListFragment();
                    if (fragment != null) {
                        frameTransaction.add(R.id.frame_container, fragment, "MusicSong");
                        frameTransaction.show(fragment);
                        frameTransaction.commit();
                    }
                } else if (from.equalsIgnoreCase("MusicAlbumDetails")) {
                    AlbumDetailsFragment fragment = new AlbumDetailsFragment();
                    if (fragment != null) {
                        frameTransaction.add(R.id.frame_container, fragment, "MusicAlbumDetails");
                        frameTransaction.show(fragment);
                        frameTransaction.commit();
                    }
                }
            } else {
                PlaylistFragment fragment = new PlaylistFragment();
                if (fragment != null) {
                    frameTransaction.add(R.id.frame_container, fragment, "MusicPlaylist");
                    frameTransaction.show(fragment);
                    frameTransaction.commit();
                }
            }
        }
    }

    private void initViews(View v) {
        AppState.advanceInteractionCount(true);
        ((MainActivity) getActivity()).setAdVisibility(false);
        context = getActivity().getApplicationContext();
        typeface = AppState.getTypeface();
        // The country flag belongs to the activity layout and may be absent, so it is hidden only
        // when found.
        ImageView countryImageView = (ImageView) getActivity().findViewById(R.id.country_imageview);
        ImageView animationView = AppState.getAnimationView();
        animationView.setVisibility(View.VISIBLE);
        ImageView addSongView = AppState.getAddSongView();
        addSongView.setVisibility(View.GONE);
        if (countryImageView != null) {
            countryImageView.setVisibility(View.GONE);
        }
        pageName = (TextView) getActivity().findViewById(R.id.page_name_textview);
        pageName.setTypeface(typeface);
        songTitle = (EditText) v.findViewById(R.id.song_title_edittext);
        songArtist = (EditText) v.findViewById(R.id.song_artist_edittext);
        songAlbum = (EditText) v.findViewById(R.id.song_album_edittext);
        songGenre = (EditText) v.findViewById(R.id.song_genre_edittext);
        songTrackType = (EditText) v.findViewById(R.id.song_track_edittext);
        songYear = (EditText) v.findViewById(R.id.song_year_edittext);
        songImage = (ImageView) v.findViewById(R.id.song_imageview);
        // The text "null" counts as a missing value and leaves position at 0; for example, "3"
        // selects songs.get(3). A non-numeric value makes parseInt throw NumberFormatException.
        final Map<String, String> values = AppState.getStringCache();
        if(values != null) {
            String songPosition = values.get("playlist_song_position");
            if (songPosition != null && !songPosition.equals("null")) {
                position = Integer.parseInt(songPosition);
            }
        }
        // The handlers below capture this list reference and use it for every later step.
        final List<SongDetail> songs = AppState.getSongs();
        if (songs != null && songs.size() > 0) {
            showSong(songs.get(position));
        }
        final TextView songNext = (TextView) v.findViewById(R.id.next_textview);
        songNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Next stops at the last index; with 5 songs, a position of 4 is not advanced.
                if (position < songs.size() - 1) {
                    position = position + 1;
                    if (songs != null && songs.size() > 0) {
                        showSong(songs.get(position));
                    }
                }
            }
        });
        final TextView songPrev = (TextView) v.findViewById(R.id.prev_textview);
        songPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Prev stops at index 0, so the position never goes negative.
                if (position > 0) {
                    position = position - 1;
                    if (songs != null && songs.size() > 0) {
                        showSong(songs.get(position));
                    }
                }
            }
        });
        final TextView songSave = (TextView) v.findViewById(R.id.save_textview);
        songSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Save acts on whichever song the Next and Prev handlers left selected.
                if (songs != null && songs.size() > 0) {
                    saveSong(songs.get(position));
                }
            }
        });
    }

    /**
     * Fields that are null or the text "null" are not written to their boxes, which are emptied
     * first (all but the title). The image is always reset to the default drawable.
     */
    private void showSong(SongDetail song) {
        String title = song.getTitle();
        String artist = song.getArtist();
        String album = song.getAlbum();
        String genre = song.getGenre();
        String trackType = song.getTrackType();
        String year = song.getYear();
        songArtist.setText("");
        songAlbum.setText("");
        songGenre.setText("");
        songTrackType.setText("");
        songYear.setText("");
        // The title box is not cleared first, so a song with no title leaves the previous title in
        // the box and in the page heading.
        if (title != null && !title.equals("null")) {
            pageName.setText(title);
            songTitle.setText(title);
        }
        if (artist != null && !artist.equals("null")) {
            songArtist.setText(artist);
        }
        if (album != null && !album.equals("null")) {
            songAlbum.setText(album);
        }
        if (genre != null && !genre.equals("null")) {
            songGenre.setText(genre);
        }
        if (trackType != null && !trackType.equals("null")) {
            songTrackType.setText(trackType);
        }
        if (year != null && !year.equals("null")) {
            songYear.setText(year);
        }
        songImage.setImageResource(R.drawable.music_default);
    }

    /**
     * Each box is compared with the stored field using String.equals. A stored null or "null"
     * never equals the box text, so it counts as a change; for example, a song whose stored genre
     * is null, with its genre box left empty, is still written.
     */
    private void saveSong(SongDetail song) {
        String title = songTitle.getText().toString();
        String artist = songArtist.getText().toString();
        String album = songAlbum.getText().toString();
        String genre = songGenre.getText().toString();
        String trackType = songTrackType.getText().toString();
        String year = songYear.getText().toString();
        String _title = song.getTitle();
        String _artist = song.getArtist();
        String _album = song.getAlbum();
        String _genre = song.getGenre();
        String _trackType = song.getTrackType();
        String _year = song.getYear();
        String songId = song.getId();
        // The "Nothing to update" toast appears only when all six values match; any single
        // difference writes all six.
        if (title.equals(_title) && artist.equals(_artist) && album.equals(_album) && genre.equals(_genre)
                && trackType.equals(_trackType) && year.equals(_year)) {
            Toast.makeText(getActivity(), "Nothing to update", Toast.LENGTH_LONG).show();
        } else {
            // Only a positive result updates the in-memory song and leaves the screen. A result of
            // zero or less leaves both unchanged and shows no message.
            int success = MusifyDatabase.updateSongDetails(songId, title, artist, album, genre, trackType, year, context);
            if (success > 0) {
                // The object came from songs.get(position), so the list read in initViews now
                // holds the new tags.
                song.setTitle(title);
                song.setArtist(artist);
                song.setAlbum(album);
                song.setGenre(genre);
                song.setTrackType(trackType);
                song.setYear(year);
                // The screen is left only after a successful database write.
                returnToSource();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container.
        View v = inflater.inflate(R.layout.fragment_playlist_edit_tag, container, false);
        initViews(v);
        return v;
    }
}
