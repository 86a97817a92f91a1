/*
 * Robolectric tests of the saved-song library, built on six songs that the setup saves from two
 * searches: four into the playlist Rock and two into Pop. The helpers drive the UI as a user
 * would: music opens a row of the Music page, songAction taps a list row and then a button of its
 * dialog, and titles reads back whatever the shared playlist_listview shows. Tests check list
 * contents and order, the playlist player's controls and end-of-song behaviour, smart-playlist
 * ranking, tag editing and what Back returns to. Several tests reload saved songs into AppState
 * afterwards to confirm that edits, ratings and play counts were stored.
 */
package com.music.free.player.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.Equalizer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.SeekBar;

import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.database.MusifyDatabase;
import com.music.free.player.mp3.fragment.MusicPlayerFragment2;
import com.music.free.player.mp3.model.Category;
import com.music.free.player.mp3.model.SongDetail;
import com.music.free.player.mp3.service.PlayListMusicService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Songs saved from a search: playlists, smart playlists, songs, artists, albums, playing, tags. */
public class LibraryTest extends LaunchedApp {

    /** Saves the "rock" results to the playlist Rock and the "lila moon" results to Pop. */
    @Before
    public void saveSongsFromSearch() throws Exception {
        // Order matters: the six songs are saved in this order, which the Songs list shows forward
        // and the Recently Added smart playlist shows reversed.
        save("rock", "Rock", 4);
        save("lila moon", "Pop", 2);
    }

    /**
     * Drawer item 2 opens the search page. Each of the first results rows goes through the add
     * dialogs, and a call with results 0 runs only the search.
     */
    private void save(String query, String playlist, int results) throws InterruptedException {
        AppHost.drawer(main, 2);
        ((SearchView) view(R.id.item_search_view)).setQuery(query, true);
        LinearLayout rows = (LinearLayout) view(R.id.song_list_linearlayout);
        // Rows appear only after the search completes, so they are polled for before the first one
        // is read.
        AppHost.waitUntil(() -> rows.getChildCount() > 0);
        for (int i = 0; i < results; i++) {
            AppHost.tap(rows.getChildAt(i).findViewById(R.id.add_playlist_imageview));
            // Each tap opens another dialog over the last one, so every step reads the newest
            // dialog.
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.add_to_playlist_button));
            Dialog picker = ShadowDialog.getLatestDialog();
            LinearLayout folders = (LinearLayout) picker.findViewById(R.id.add_song_linearlayout);
            // This is -1 when no playlist of that name exists yet, as for the first row saved to
            // Rock or to Pop.
            int folder = AppHost.texts(folders, R.id.name_textview).indexOf(playlist);
            if (folder < 0) {
                AppHost.tap(picker.findViewById(R.id.add_imageview));
                Dialog create = ShadowDialog.getLatestDialog();
                ((EditText) create.findViewById(R.id.folder_name_edittext)).setText(playlist);
                AppHost.tap(create.findViewById(R.id.save_button));
                // A created playlist is appended to the picker, so it is the last row.
                folder = folders.getChildCount() - 1;
            }
            AppHost.tap(folders.getChildAt(folder));
            // Dismisses the confirmation so that the next row's add icon can be tapped.
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok_button));
        }
    }

    /**
     * Every library screen used here shows its items in the same playlist_listview, so this one
     * helper serves songs, artists, albums and playlist details.
     */
    private ListView list() {
        return (ListView) view(R.id.playlist_listview);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            // Songs lists hold SongDetail items, while artist and album lists hold Category items,
            // including the single-letter section headers, so both kinds are read as text.
            Object item = list().getItemAtPosition(i);
            titles.add(item instanceof SongDetail ? ((SongDetail) item).getTitle() : ((Category) item).getName());
        }
        return titles;
    }

    private void music(int rowId) {
        // Drawer item 3 opens the Music page, whose rows lead to Playlist, Songs, Artist and
        // Album.
        AppHost.drawer(main, 3);
        AppHost.tap(view(rowId));
    }

    /** Taps a song row and picks a button of the song's action dialog. */
    private void songAction(int position, int button) {
        AppHost.tapRow(list(), position);
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(button));
    }

    private void playFromList(int position) throws InterruptedException {
        songAction(position, R.id.play_song_button);
        // Playback starts asynchronously through the playlist service, so callers read the player
        // only after this returns.
        AppHost.waitUntil(() -> AppState.isPlaylistPlaying());
    }

    @Test
    public void musicRowsOpenTheirLists() {
        int[] rows = {R.id.playlist_relativelayout, R.id.songs_relativelayout, R.id.artist_relativelayout, R.id.album_relativelayout};
        String[] tags = {"MusicPlaylist", "MusicSong", "MusicArtist", "MusicAlbum"};
        String[] pages = {"Playlist", "Songs", "Artist", "Album"};
        // The three arrays are parallel: each Music row, the fragment tag it must show and its
        // page name. Back must return to Music every time.
        for (int i = 0; i < rows.length; i++) {
            music(rows[i]);
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
            assertEquals(pages[i], AppHost.pageName(main));
            main.onBackPressed();
            // Lets the Back transaction finish before the page name is read.
            AppHost.idle();
            assertEquals("Music", AppHost.pageName(main));
        }
    }

    private List<String> playlistRows() {
        // Names of the user playlists only; the smart playlists sit in their own layout.
        return AppHost.texts((LinearLayout) view(R.id.playlist_linearlayout), R.id.playlist_textview);
    }

    /**
     * Taps a clear or delete control and accepts its yes/no dialog.
     */
    private void confirm(int textId) {
        AppHost.tap(view(textId));
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes_button));
    }

    @Test
    public void playlistsCreateOpenFilterEditClearAndDelete() {
        music(R.id.playlist_relativelayout);
        assertEquals(Arrays.asList("Rock", "Pop"), playlistRows());
        // The four smart playlists are present before any play or rating, and this order gives the
        // child indices that the other tests tap.
        assertEquals(Arrays.asList("Top Rated", "Recently Added", "Most Played", "Recently Played"),
                AppHost.texts((LinearLayout) view(R.id.smart_playlist_linearlayout), R.id.playlist_textview));
        // Creating Chill adds a row. Creating Rock again is refused with the exists message and
        // adds nothing, so the list ends Rock, Pop, Chill.
        for (String name : new String[] {"Chill", "Rock"}) {
            AppHost.tap(view(R.id.add_playlist_textview));
            Dialog create = ShadowDialog.getLatestDialog();
            ((EditText) create.findViewById(R.id.folder_name_edittext)).setText(name);
            AppHost.tap(create.findViewById(R.id.save_button));
        }
        assertEquals(main.getString(R.string.playlist_exists_message), AppHost.alertMessage());
        assertEquals(Arrays.asList("Rock", "Pop", "Chill"), playlistRows());

        // Row 0 is Rock, which holds the four rock results in the order they were saved.
        AppHost.tap(((LinearLayout) view(R.id.playlist_linearlayout)).getChildAt(0));
        assertEquals(Arrays.asList("Stone Highway", "Thunder Avenue", "Broken Compass", "Midnight Ridge"), titles());
        SearchView filter = (SearchView) view(R.id.item_search_view);
        // The filter ignores case, so CO matches only Compass. With submit false, the filtering
        // comes from the text change alone.
        filter.setQuery("CO", false);
        assertEquals(Arrays.asList("Broken Compass"), titles());
        // Cancel clears the filter and brings back all four songs.
        AppHost.tap(view(R.id.cancel_textview));
        assertEquals(4, list().getCount());

        AppHost.tap(view(R.id.edit_textview));
        assertEquals(View.VISIBLE, view(R.id.done_textview).getVisibility());
        // A freshly built row view from the adapter shows whether edit mode has reached the rows.
        View firstRow = list().getAdapter().getView(0, null, list());
        assertEquals(View.VISIBLE, firstRow.findViewById(R.id.delete_imageview).getVisibility());
        AppHost.tap(firstRow.findViewById(R.id.delete_imageview));
        AppHost.tap(view(R.id.done_textview));
        assertEquals(Arrays.asList("Thunder Avenue", "Broken Compass", "Midnight Ridge"), titles());
        // Stone Highway was only in Rock, so removing it from its one playlist also removes the
        // saved song: 6 becomes 5.
        assertEquals(5, AppState.getSavedSongs().size());
        // Filtering and cancelling again checks that the filter's source list also lost the
        // deleted song, giving 3 rather than 4.
        filter.setQuery("CO", false);
        AppHost.tap(view(R.id.cancel_textview));
        assertEquals(3, list().getCount());

        confirm(R.id.clear_textview);
        filter.setQuery("CO", false);
        AppHost.tap(view(R.id.cancel_textview));
        assertEquals(0, list().getCount());
        // Clearing Rock removes its three remaining songs from storage, leaving only Pop's two.
        assertEquals(2, AppState.getSavedSongs().size());

        confirm(R.id.delete_textview);
        // Deleting the open playlist returns to the playlist list, which no longer has Rock.
        assertEquals("MusicPlaylist", main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getTag());
        assertEquals(Arrays.asList("Pop", "Chill"), playlistRows());
    }

    @Test
    public void songsArtistsAndAlbumsListTheSavedSongs() {
        music(R.id.songs_relativelayout);
        // All saved songs appear, in the order the setup saved them.
        assertEquals(Arrays.asList("Stone Highway", "Thunder Avenue", "Broken Compass", "Midnight Ridge", "Summer Signal",
                "Glass City Lights"), titles());

        music(R.id.artist_relativelayout);
        // Each artist sits under a header row holding its first letter, and both headers and names
        // are in alphabetical order.
        assertEquals(Arrays.asList("C", "Copper Wolves", "I", "Iron Lanterns", "L", "Lila Moon", "T", "The Granite Keys"), titles());
        // Row 0 is a header, so tapping it opens nothing and the page stays Artist.
        AppHost.tapRow(list(), 0);
        assertEquals("Artist", AppHost.pageName(main));
        // Row 7 is The Granite Keys, whose two songs are Stone Highway and Broken Compass.
        AppHost.tapRow(list(), 7);
        assertEquals(Arrays.asList("Stone Highway", "Broken Compass"), titles());

        music(R.id.album_relativelayout);
        // The album list stays empty until album tags are set below.
        assertEquals(0, list().getCount());
        music(R.id.songs_relativelayout);
        // Rows 4 and 5 are Summer Signal and Glass City Lights. Saving a tag returns to Songs, so
        // the second edit starts from the same list.
        songAction(4, R.id.edit_tag_button);
        ((EditText) view(R.id.song_album_edittext)).setText("Signals");
        AppHost.tap(view(R.id.save_textview));
        songAction(5, R.id.edit_tag_button);
        ((EditText) view(R.id.song_album_edittext)).setText("City");
        AppHost.tap(view(R.id.save_textview));
        music(R.id.album_relativelayout);
        // Albums use the same layout as artists: City under C and Signals under S.
        assertEquals(Arrays.asList("C", "City", "S", "Signals"), titles());
        // Row 3 is Signals, which holds only Summer Signal.
        AppHost.tapRow(list(), 3);
        assertEquals(Arrays.asList("Summer Signal"), titles());
    }

    @Test
    public void playingFromTheListsRatesCountsAndHighlights() throws Exception {
        music(R.id.songs_relativelayout);
        // Position 1 is Thunder Avenue, the second of six songs, so the player shows 2 of 6.
        playFromList(1);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("PlayPlayList") instanceof MusicPlayerFragment2);
        assertEquals("Thunder Avenue", text(R.id.song_name_textview));
        assertEquals("2 of 6", text(R.id.song_position_textview));
        RatingBar rating = (RatingBar) view(R.id.song_rating_bar);
        assertEquals(View.VISIBLE, rating.getVisibility());
        // The listener is called directly with fromUser true. The 4.5 given here is read back
        // later as a stored rating of 5.
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4.5f, true);
        AppHost.tap(view(R.id.next_image_button));
        AppHost.waitUntil(() -> AppState.isPlaylistPlaying());
        assertEquals("Broken Compass", text(R.id.song_name_textview));
        // While a song plays, the play button pauses it.
        AppHost.tap(view(R.id.play_image_button));
        assertTrue(AppState.isPlaylistPaused());

        main.onBackPressed();
        AppHost.idle();
        assertEquals("Songs", AppHost.pageName(main));
        // Playing row 0 and going back checks that the playing row is drawn in AppState's
        // highlight colour.
        playFromList(0);
        main.onBackPressed();
        AppHost.idle();
        View row = list().getAdapter().getView(0, null, list());
        assertEquals(AppState.getColor(), ((ColorDrawable) row.getBackground()).getColor());

        // Reloads from storage so the checks read what was saved.
        AppState.loadSavedSongs(main);
        SongDetail thunder = AppState.getSavedSongs().get(1);
        assertEquals(5, thunder.getRating());
        assertEquals(1, thunder.getPlayCount());
        // Recent plays run most recent first: Stone Highway (played last), then Broken Compass
        // (reached by Next), then Thunder Avenue (played first). Thunder Avenue's one play gives a
        // play count of 1.
        assertEquals(Arrays.asList(AppState.getSavedSongs().get(0).getId(), AppState.getSavedSongs().get(2).getId(), thunder.getId()),
                AppState.getRecentPlays());
        // saves and plays reuse one open handle per table
        assertSame(MusifyDatabase.getSongDatabase(main), MusifyDatabase.getSongDatabase(main));
        assertSame(MusifyDatabase.getPlaylistDatabase(main), MusifyDatabase.getPlaylistDatabase(main));
        assertSame(MusifyDatabase.getRecentDatabase(main), MusifyDatabase.getRecentDatabase(main));
    }

    @Test
    public void playlistPlayerControlsAndSongEnd() throws Exception {
        music(R.id.songs_relativelayout);
        // Row 4 is Summer Signal, which shows as 5 of 6.
        playFromList(4);
        assertEquals("5 of 6", text(R.id.song_position_textview));
        // The first tap sets repeat one, so the song's end replays 5 of 6. The second tap sets
        // repeat all, so the end moves on to 6 of 6, and the end of the last song wraps to 1 of 6.
        AppHost.tap(view(R.id.repeat_imageview));
        AppHost.playToEnd(176000);
        assertEquals("5 of 6", text(R.id.song_position_textview));
        AppHost.tap(view(R.id.repeat_imageview));
        AppHost.playToEnd(176000);
        assertEquals("6 of 6", text(R.id.song_position_textview));
        AppHost.playToEnd(188000);
        assertEquals("1 of 6", text(R.id.song_position_textview));
        AppHost.tap(view(R.id.repeat_imageview));
        // after Next, the song's end moves on to the following song
        AppHost.tap(view(R.id.next_image_button));
        AppHost.waitUntil(() -> AppState.isPlaylistPlaying());
        // 187000 and 241000 match the lengths of Thunder Avenue (3:07) and Broken Compass (4:01),
        // which are the songs at 2 and 3 of 6.
        AppHost.playToEnd(187000);
        assertEquals("3 of 6", text(R.id.song_position_textview));
        AppHost.tap(view(R.id.shuffle_imageview));
        AppHost.playToEnd(241000);
        // A shuffled pick can't be predicted, so the test only checks that the position left 3 of
        // 6.
        assertNotEquals("3 of 6", text(R.id.song_position_textview));

        SeekBar seek = (SeekBar) view(R.id.song_seekbar);
        // Start and stop are called around setProgress as a drag would, so the seek is applied on
        // release. After 500 ms the bar is still within 1 of 50.
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        AppHost.advance(500);
        assertTrue(Math.abs(seek.getProgress() - 50) <= 1);
        assertNotEquals("0:00", text(R.id.start_time_textview));
        // The equalizer and the visualizer share one area, so opening the visualizer hides the
        // equalizer.
        AppHost.tap(view(R.id.equalizer_imageview));
        assertEquals(View.VISIBLE, view(R.id.equalizer_linearlayout).getVisibility());
        AppHost.tap(view(R.id.visualizer_imageview));
        assertEquals(View.VISIBLE, view(R.id.visualizerview).getVisibility());
        assertEquals(View.GONE, view(R.id.equalizer_linearlayout).getVisibility());
    }

    @Test
    public void playingFromEachListGoesBackToIt() throws Exception {
        music(R.id.songs_relativelayout);
        // Setting the first song's album to Roads creates one album, so the album list is R,
        // Roads, and its row 1 opens Roads.
        songAction(0, R.id.edit_tag_button);
        ((EditText) view(R.id.song_album_edittext)).setText("Roads");
        AppHost.tap(view(R.id.save_textview));
        // Each path starts with a Music row, optionally followed by either a layout of rows (a
        // resource id) or a list position.
        int[][] paths = {
                {R.id.songs_relativelayout},
                {R.id.playlist_relativelayout, R.id.playlist_linearlayout},
                {R.id.playlist_relativelayout, R.id.smart_playlist_linearlayout},
                {R.id.artist_relativelayout, 7},
                {R.id.album_relativelayout, 1}};
        String[] tags = {"MusicSong", "PlaylistDetails", "SmartPlaylistDetails", "MusicArtistDetails", "MusicAlbumDetails"};
        for (int i = 0; i < paths.length; i++) {
            music(paths[i][0]);
            // Resource ids are far above 100, while the positions here are 7 and 1, which tells
            // the two kinds apart. Child 1 of the playlist layout is Pop, and child 1 of the smart
            // layout is Recently Added.
            if (paths[i].length > 1 && paths[i][1] > 100) {
                AppHost.tap(((LinearLayout) view(paths[i][1])).getChildAt(1));
            } else if (paths[i].length > 1) {
                // Row 7 of the artists is The Granite Keys.
                AppHost.tapRow(list(), paths[i][1]);
            }
            // The first title is read before playing so that the player can be checked against it.
            String title = titles().get(0);
            playFromList(0);
            assertEquals(title, text(R.id.song_name_textview));
            main.onBackPressed();
            AppHost.idle();
            // Back must return to whichever list the song was played from.
            assertEquals(tags[i], main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getTag());
            if (i < 2) {
                // the playing song's row, reused for another song, drops its play animation
                View reused = list().getAdapter().getView(1, list().getAdapter().getView(0, null, list()), list());
                assertEquals(View.GONE, reused.findViewById(R.id.play_music_imageview).getVisibility());
            }
        }
    }

    @Test
    public void smartPlaylistsRankTheSavedSongs() throws Exception {
        music(R.id.songs_relativelayout);
        // Position 2 is Broken Compass, rated 4. Previous, Previous and Next then play Thunder
        // Avenue, Stone Highway and Thunder Avenue again, each rated 2 as it starts.
        playFromList(2);
        RatingBar rating = (RatingBar) view(R.id.song_rating_bar);
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4, true);
        int[] steps = {R.id.previous_image_button, R.id.previous_image_button, R.id.next_image_button};
        for (int step : steps) {
            AppHost.tap(view(step));
            AppHost.waitUntil(() -> AppState.isPlaylistPlaying());
            rating.getOnRatingBarChangeListener().onRatingChanged(rating, 2, true);
        }
        // played: Broken Compass once, Thunder Avenue twice, Stone Highway once, most recent first
        String[][] expected = {
                {"Broken Compass"},
                {"Glass City Lights", "Summer Signal", "Midnight Ridge", "Broken Compass", "Thunder Avenue", "Stone Highway"},
                {"Thunder Avenue", "Broken Compass", "Stone Highway"},
                {"Thunder Avenue", "Stone Highway", "Broken Compass"}};
        // The smart children are ordered Top Rated, Recently Added, Most Played, Recently Played,
        // matching the rows of expected. Only the song rated 4 counts as top rated, and Recently
        // Added reverses the save order.
        for (int i = 0; i < expected.length; i++) {
            music(R.id.playlist_relativelayout);
            AppHost.tap(((LinearLayout) view(R.id.smart_playlist_linearlayout)).getChildAt(i));
            assertEquals(Arrays.asList(expected[i]), titles());
        }
    }

    @Test
    public void editTagStepsThroughTheListAndSavesTheTags() {
        music(R.id.songs_relativelayout);
        // The edit screen opens on the tapped song, and Next and Prev step through the Songs list,
        // loading each song's tags.
        songAction(0, R.id.edit_tag_button);
        assertEquals("Stone Highway", text(R.id.song_title_edittext));
        AppHost.tap(view(R.id.next_textview));
        assertEquals("Thunder Avenue", text(R.id.song_title_edittext));
        assertEquals("Iron Lanterns", text(R.id.song_artist_edittext));
        AppHost.tap(view(R.id.prev_textview));
        assertEquals("Stone Highway", text(R.id.song_title_edittext));
        // A save with no field changed only shows a toast and stays on the edit screen.
        AppHost.tap(view(R.id.save_textview));
        assertEquals("Nothing to update", ShadowToast.getTextOfLatestToast());

        // Parallel to fields: each value goes into the edit box at the same index.
        String[] tags = {"Stone Road", "Granite Keys", "Roads", "Rock", "demo", "2016"};
        int[] fields = {R.id.song_title_edittext, R.id.song_artist_edittext, R.id.song_album_edittext, R.id.song_genre_edittext,
                R.id.song_track_edittext, R.id.song_year_edittext};
        for (int i = 0; i < tags.length; i++) {
            ((EditText) view(fields[i])).setText(tags[i]);
        }
        AppHost.tap(view(R.id.save_textview));
        // A save with changes returns to Songs, where the renamed song keeps row 0.
        assertEquals("Songs", AppHost.pageName(main));
        assertEquals("Stone Road", titles().get(0));
        // Reloading confirms that all six tags were stored.
        AppState.loadSavedSongs(main);
        SongDetail saved = AppState.getSavedSongs().get(0);
        assertEquals(Arrays.asList(tags), Arrays.asList(saved.getTitle(), saved.getArtist(), saved.getAlbum(), saved.getGenre(),
                saved.getTrackType(), saved.getYear()));
    }

    @Test
    public void playlistPlayerTapsBeforeItConnectsAndItsEqualizerAfterNext() throws Exception {
        music(R.id.songs_relativelayout);
        AppHost.tapRow(list(), 0);
        // These are direct clicks, and only the pending fragment transactions are run, so Next is
        // clicked as soon as the player screen appears, before playback starts. That Next must not
        // move on, which leaves 1 of 6.
        ShadowDialog.getLatestDialog().findViewById(R.id.play_song_button).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        view(R.id.next_image_button).performClick();
        AppHost.waitUntil(() -> AppState.isPlaylistPlaying());
        assertEquals("1 of 6", text(R.id.song_position_textview));

        // The service's equalizer field is read by reflection. After Next it must be a different
        // Equalizer from the one made for the first song.
        PlayListMusicService service = AppHost.service(PlayListMusicService.class);
        AppHost.tap(view(R.id.equalizer_imageview));
        Equalizer first = ReflectionHelpers.getField(service, "equalizer");
        AppHost.tap(view(R.id.next_image_button));
        AppHost.waitUntil(() -> AppState.isPlaylistPlaying());
        assertNotSame(first, ReflectionHelpers.getField(service, "equalizer"));
    }

    @Test
    public void playingASavedSongStopsTheSearchPlayer() throws Exception {
        // With results 0 this runs only the search, which leaves two lila moon rows.
        save("lila moon", "Pop", 0);
        LinearLayout rows = (LinearLayout) view(R.id.song_list_linearlayout);
        AppHost.waitUntil(() -> rows.getChildCount() == 2);
        // A search row's play target has the row's index as its id, so row 0 uses id 0.
        AppHost.tap(rows.getChildAt(0).findViewById(0));
        AppHost.waitUntil(() -> AppState.isSongPlaying());
        music(R.id.songs_relativelayout);
        playFromList(4);
        // Starting the saved song must stop the search player, leaving exactly one player playing.
        assertEquals(1, AppHost.playersPlaying());
    }

    @Test
    public void anIncomingCallPausesThePlaylistUntilItEnds() throws Exception {
        music(R.id.songs_relativelayout);
        playFromList(0);
        // A ringing call pauses the playlist and leaves no player playing. Going back to idle
        // resumes the same playlist.
        AppHost.callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(AppState.isPlaylistPaused());
        assertEquals(0, AppHost.playersPlaying());
        AppHost.callState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(AppState.isPlaylistPlaying());
        assertEquals(1, AppHost.playersPlaying());
    }
}
