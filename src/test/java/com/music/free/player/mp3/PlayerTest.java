/*
 * Robolectric tests of playing search results through the player screen. Each test searches rock
 * from drawer item 2, which gives four rows, and plays a row by tapping its view whose id is the
 * row index. play then waits for AppState to report the song playing before anything is read.
 * Checks cover the player's text and icons, seeking, volume, end-of-song behaviour in each repeat
 * and shuffle mode, the visualizer and equalizer panel, Now Playing, adding to playlists and
 * incoming calls. Some checks read the equalizer field of the running PlayMusicService by
 * reflection.
 */
package com.music.free.player.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;

import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.fragment.MusicPlayerFragment;
import com.music.free.player.mp3.model.SongDetail;
import com.music.free.player.mp3.service.PlayMusicService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Playing a search result: the player, its controls, Now Playing, add to playlist, calls. */
public class PlayerTest extends LaunchedApp {

    // "rock" gives, most played first: Stone Highway (3:34), Thunder Avenue (3:07), Broken Compass
    // (4:01), Midnight Ridge (3:19)
    private static final int THUNDER_AVENUE = 187000;

    /**
     * Returns the resource id the view's current drawable was created from, so icon changes can be
     * compared with R.drawable ids.
     */
    private int imageOf(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void searchRock() throws InterruptedException {
        AppHost.drawer(main, 2);
        ((SearchView) view(R.id.item_search_view)).setQuery("rock", true);
        // Waiting for all four rows keeps row indices stable before any row is tapped.
        AppHost.waitUntil(() -> ((LinearLayout) view(R.id.song_list_linearlayout)).getChildCount() == 4);
    }

    private View searchRow(int index) {
        return ((LinearLayout) view(R.id.song_list_linearlayout)).getChildAt(index);
    }

    /** Taps the search row and waits until the player has prepared the song and plays it. */
    private void play(int index) throws InterruptedException {
        // Row i's play target carries id i, so index serves as both the row and the view id.
        AppHost.tap(searchRow(index).findViewById(index));
        AppHost.waitUntil(() -> AppState.isSongPlaying());
    }

    private void tap(int id) {
        AppHost.tap(view(id));
    }

    @Test
    public void tappingAResultPlaysItInThePlayer() throws Exception {
        searchRock();
        play(1);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("PlayMusic") instanceof MusicPlayerFragment);
        assertEquals("Now Playing", AppHost.pageName(main));
        // the flag is hidden here, and the now-playing icon stays at the right of the page title
        assertTrue(view(R.id.music_imageview).getLeft() > view(R.id.page_name_textview).getRight());
        assertEquals("Thunder Avenue", text(R.id.song_name_textview));
        // Row 1 is Thunder Avenue, so the player shows 2 of 4 and its length of 187 seconds, 3:07.
        assertEquals("2 of 4", text(R.id.song_position_textview));
        assertEquals("3:07", text(R.id.end_time_textview));
        AppHost.advance(5000);
        assertEquals("0:05", text(R.id.start_time_textview));
        // The bar counts percent: 5 of 187 seconds is about 2.7%, which truncates to 2.
        assertEquals(2, ((SeekBar) view(R.id.song_seekbar)).getProgress());
        assertEquals(R.drawable.btn_pause, imageOf(R.id.play_image_button));
        assertTrue(((AnimationDrawable) ((ImageView) view(R.id.music_imageview)).getDrawable()).isRunning());
    }

    @Test
    public void playPauseNextPreviousAndSeek() throws Exception {
        searchRock();
        play(1);
        // Pausing switches to the play icon and stops the animation, and a second tap restores
        // both.
        tap(R.id.play_image_button);
        assertTrue(AppState.isSongPaused());
        assertEquals(R.drawable.btn_play, imageOf(R.id.play_image_button));
        assertFalse(((AnimationDrawable) ((ImageView) view(R.id.music_imageview)).getDrawable()).isRunning());
        tap(R.id.play_image_button);
        assertTrue(AppState.isSongPlaying());
        assertEquals(R.drawable.btn_pause, imageOf(R.id.play_image_button));

        SeekBar seek = (SeekBar) view(R.id.song_seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
        // Start and stop are called around setProgress as a drag would, so the seek is applied on
        // release.
        listener.onStartTrackingTouch(seek);
        seek.setProgress(50);
        listener.onStopTrackingTouch(seek);
        AppHost.advance(1500);
        // 50% of 187 whole seconds is 93 whole seconds, and a second has passed since
        assertEquals("1:34", text(R.id.start_time_textview));

        tap(R.id.next_image_button);
        AppHost.waitUntil(() -> AppState.isSongPlaying());
        assertEquals("Broken Compass", text(R.id.song_name_textview));
        assertEquals("3 of 4", text(R.id.song_position_textview));
        tap(R.id.next_image_button);
        AppHost.waitUntil(() -> AppState.isSongPlaying());
        // Next on the last song does not wrap, so the position stays 4 of 4.
        tap(R.id.next_image_button);
        assertEquals("4 of 4", text(R.id.song_position_textview));
        tap(R.id.previous_image_button);
        AppHost.waitUntil(() -> AppState.isSongPlaying());
        tap(R.id.previous_image_button);
        AppHost.waitUntil(() -> AppState.isSongPlaying());
        tap(R.id.previous_image_button);
        AppHost.waitUntil(() -> AppState.isSongPlaying());
        // Three Previous taps reach 1 of 4, and the fourth, on the first song, stays there.
        tap(R.id.previous_image_button);
        assertEquals("Stone Highway", text(R.id.song_name_textview));
        assertEquals("1 of 4", text(R.id.song_position_textview));
    }

    @Test
    public void volumeBarAndButtons() throws Exception {
        searchRock();
        play(1);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = (SeekBar) view(R.id.volume_seekbar);
        // The bar's range is the music stream's range, and moving the bar sets the stream volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(4);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(R.id.plus_imageview);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Plus and minus each step by one: 4 goes to 5 and then to 3, and the bar follows to 3.
        tap(R.id.minus_imageview);
        tap(R.id.minus_imageview);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, volume.getProgress());
    }

    @Test
    public void songEndInEachRepeatAndShuffleMode() throws Exception {
        searchRock();
        // repeat off: playback ends after the last song
        play(3);
        // Midnight Ridge lasts 3:19, which is 199000 ms. As the last song with repeat off, its end
        // stops playback at 4 of 4.
        AppHost.advance(199000);
        assertFalse(AppState.isSongPlaying());
        assertEquals("4 of 4", text(R.id.song_position_textview));

        // Back returns to the results, which are waited for before playing again.
        main.onBackPressed();
        AppHost.waitUntil(() -> ((LinearLayout) view(R.id.song_list_linearlayout)).getChildCount() == 4);
        play(1);
        // repeat off: the next song follows
        AppHost.playToEnd(THUNDER_AVENUE);
        assertEquals("3 of 4", text(R.id.song_position_textview));

        // The first tap sets repeat one, so the end of Broken Compass (4:01, 241000 ms) replays it
        // and the position stays 3 of 4.
        tap(R.id.repeat_imageview);
        assertEquals(R.drawable.repeat_one, imageOf(R.id.repeat_imageview));
        AppHost.playToEnd(241000);
        assertEquals("3 of 4", text(R.id.song_position_textview));

        // The second tap sets repeat all: Broken Compass moves on to 4 of 4, and the end of
        // Midnight Ridge (199000 ms) wraps to 1 of 4.
        tap(R.id.repeat_imageview);
        assertEquals(R.drawable.repeat, imageOf(R.id.repeat_imageview));
        AppHost.playToEnd(241000);
        assertEquals("4 of 4", text(R.id.song_position_textview));
        AppHost.playToEnd(199000);
        assertEquals("1 of 4", text(R.id.song_position_textview));

        // With shuffle on, the end of Stone Highway (3:34, 214000 ms) leads to another song, and
        // only the change from 1 of 4 is checked.
        tap(R.id.shuffle_imageview);
        AppHost.playToEnd(214000);
        assertNotEquals("1 of 4", text(R.id.song_position_textview));
    }

    @Test
    public void afterNextTheSongEndMovesOnToTheFollowingSong() throws Exception {
        searchRock();
        // Next moves from Thunder Avenue to Broken Compass, and its end (241000 ms) must then lead
        // to 4 of 4.
        play(1);
        tap(R.id.next_image_button);
        AppHost.waitUntil(() -> AppState.isSongPlaying());
        AppHost.playToEnd(241000);
        assertEquals("4 of 4", text(R.id.song_position_textview));
    }

    @Test
    public void visualizerAndEqualizerShareTheArtArea() throws Exception {
        searchRock();
        play(1);
        tap(R.id.visualizer_imageview);
        assertEquals(View.VISIBLE, view(R.id.visualizerview).getVisibility());
        AppHost.advance(200);
        // After 200 ms, the waveform field of the visualizer view, read by reflection, holds 1024
        // bytes.
        assertEquals(1024, ((byte[]) ReflectionHelpers.getField(view(R.id.visualizerview), "waveform")).length);
        tap(R.id.equalizer_imageview);
        assertEquals(View.VISIBLE, view(R.id.equalizer_linearlayout).getVisibility());
        // a slider per band, each between its min and max dB labels
        LinearLayout panel = (LinearLayout) view(R.id.equalizer_linearlayout);
        // Only the LinearLayout children are band rows, and child 1 of each row is the slider.
        List<SeekBar> sliders = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof LinearLayout) {
                sliders.add((SeekBar) ((LinearLayout) panel.getChildAt(i)).getChildAt(1));
            }
        }
        assertEquals(5, sliders.size());
        sliders.get(2).setProgress(2000);
        // The service's equalizer, read by reflection, must hold the band-2 level that slider 2
        // set.
        Equalizer equalizer = ReflectionHelpers.getField(AppHost.service(PlayMusicService.class), "equalizer");
        assertEquals(500, equalizer.getBandLevel((short) 2));
        // Showing the equalizer hides both the visualizer and the song art. Closing it brings back
        // the visualizer, and closing that shows the art again.
        assertEquals(View.GONE, view(R.id.visualizerview).getVisibility());
        assertEquals(View.GONE, view(R.id.song_imageview).getVisibility());
        tap(R.id.equalizer_imageview);
        assertEquals(View.GONE, view(R.id.equalizer_linearlayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.visualizerview).getVisibility());
        tap(R.id.visualizer_imageview);
        assertEquals(View.GONE, view(R.id.visualizerview).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.song_imageview).getVisibility());

        // the next song's new player gets a new equalizer, which the rebuilt sliders set
        tap(R.id.next_image_button);
        AppHost.waitUntil(() -> AppState.isSongPlaying());
        Equalizer next = ReflectionHelpers.getField(AppHost.service(PlayMusicService.class), "equalizer");
        assertNotSame(equalizer, next);
        ((SeekBar) ((LinearLayout) panel.getChildAt(6)).getChildAt(1)).setProgress(2000);
        assertEquals(500, next.getBandLevel((short) 2));
    }

    @Test
    public void tapsBeforeThePlayerConnectsAndAfterTheServiceUnbinds() throws Exception {
        searchRock();
        // These are direct clicks, and only the pending fragment transactions are run, so Next and
        // the add-song view are clicked before playback starts. Neither may change the song, which
        // plays at 2 of 4.
        searchRow(1).findViewById(1).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        view(R.id.next_image_button).performClick();
        AppState.getAddSongView().performClick();
        AppHost.waitUntil(() -> AppState.isSongPlaying());
        assertEquals("2 of 4", text(R.id.song_position_textview));

        // onUnbind is called directly, then Next is tapped, to check that the player can still
        // change song afterwards: one player plays and it shows 3 of 4.
        AppHost.service(PlayMusicService.class).onUnbind(new Intent(main, PlayMusicService.class));
        AppHost.advance(500);
        tap(R.id.next_image_button);
        AppHost.waitUntil(() -> AppHost.playersPlaying() == 1);
        assertEquals("3 of 4", text(R.id.song_position_textview));
    }

    @Test
    public void nowPlayingReturnsToTheCurrentSongAndSearchHighlightsIt() throws Exception {
        // Drawer item 4 is Now Playing. With nothing played yet it shows the song-playing alert
        // instead.
        AppHost.drawer(main, 4);
        assertEquals(main.getString(R.string.song_playing_message), AppHost.alertMessage());

        searchRock();
        play(1);
        tap(R.id.next_image_button);
        AppHost.waitUntil(() -> AppState.isSongPlaying());
        main.onBackPressed();
        AppHost.idle();
        AppHost.waitUntil(() -> ((LinearLayout) view(R.id.song_list_linearlayout)).getChildCount() == 4);
        // Back from the player shows the results with the playing row, Broken Compass at row 2, in
        // the highlight colour.
        assertEquals(AppState.getColor(), ((ColorDrawable) searchRow(2).getBackground()).getColor());

        AppHost.drawer(main, 0);
        // Now Playing, opened from another screen, returns to the song that is playing rather than
        // the one first tapped.
        AppHost.drawer(main, 4);
        AppHost.waitUntil(() -> AppState.isSongPlaying());
        assertEquals("Now Playing", AppHost.pageName(main));
        assertEquals("Broken Compass", text(R.id.song_name_textview));

        // The song is paused and the player left; tapping the now-playing icon then brings the
        // player back with the song playing again.
        tap(R.id.play_image_button);
        AppHost.drawer(main, 0);
        tap(R.id.music_imageview);
        AppHost.waitUntil(() -> AppState.isSongPlaying());
        assertEquals("Broken Compass", text(R.id.song_name_textview));
    }

    /**
     * Runs the add dialogs from the ask dialog on screen: it creates a playlist with the given
     * name, then picks it from the last picker row, where new playlists are added.
     */
    private void addToNewPlaylist(String name) {
        Dialog ask = ShadowDialog.getLatestDialog();
        AppHost.tap(ask.findViewById(R.id.add_to_playlist_button));
        Dialog picker = ShadowDialog.getLatestDialog();
        AppHost.tap(picker.findViewById(R.id.add_imageview));
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.folder_name_edittext)).setText(name);
        AppHost.tap(create.findViewById(R.id.save_button));
        LinearLayout folders = (LinearLayout) picker.findViewById(R.id.add_song_linearlayout);
        AppHost.tap(folders.getChildAt(folders.getChildCount() - 1));
    }

    @Test
    public void addToPlaylistFromSearchRowAndPlayer() throws Exception {
        searchRock();
        AppHost.tap(searchRow(0).findViewById(R.id.add_playlist_imageview));
        addToNewPlaylist("Drive");
        // Row 0 is Stone Highway. The added alert must be dismissed with OK before the next tap.
        assertEquals(main.getString(R.string.song_added_message), AppHost.alertMessage());
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok_button));

        AppHost.tap(searchRow(0).findViewById(R.id.add_playlist_imageview));
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.add_to_playlist_button));
        // The picker lists the one playlist made so far. Picking it again for the same song shows
        // the exists alert instead of adding.
        LinearLayout folders = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.add_song_linearlayout);
        assertEquals(Arrays.asList("Drive"), AppHost.texts(folders, R.id.name_textview));
        AppHost.tap(folders.getChildAt(0));
        assertEquals(main.getString(R.string.song_exists_message), AppHost.alertMessage());

        play(1);
        // The player's own add button adds the playing song, Thunder Avenue.
        tap(R.id.add_song_iv);
        addToNewPlaylist("Evening");
        assertEquals(main.getString(R.string.song_added_message), AppHost.alertMessage());

        AppHost.drawer(main, 3);
        tap(R.id.songs_relativelayout);
        ListView songs = (ListView) view(R.id.playlist_listview);
        // Songs holds each song once: Stone Highway, which the refused add did not duplicate, and
        // Thunder Avenue.
        assertEquals(2, songs.getCount());
        assertEquals("Stone Highway", ((SongDetail) songs.getItemAtPosition(0)).getTitle());
        assertEquals("Thunder Avenue", ((SongDetail) songs.getItemAtPosition(1)).getTitle());
    }

    @Test
    public void anIncomingCallPausesTheSongUntilItEnds() throws Exception {
        searchRock();
        play(1);
        // A ringing call pauses the song and shows the play icon, and the end of the call resumes
        // playback and brings back the pause icon.
        AppHost.callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(AppState.isSongPaused());
        assertEquals(R.drawable.btn_play, imageOf(R.id.play_image_button));
        AppHost.callState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(AppState.isSongPlaying());
        assertEquals(R.drawable.btn_pause, imageOf(R.id.play_image_button));
    }
}
