/*
 * Robolectric tests of navigation from a freshly launched MainActivity. They cover the drawer
 * items for the privacy page and the store listing, what Back does from top-level, browsing,
 * playing and library screens, and the ad views. Screens are identified by the tag of the fragment
 * in frame_container, read through screen(). back() presses Back and then idles so that the
 * fragment change has happened before the next read.
 */
package com.music.free.player.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.music.free.player.mp3.database.AppState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Privacy policy, rate the app, Back from each screen, and the ads. */
public class NavigationTest extends LaunchedApp {

    /**
     * The row layout that the Genres, ItuneTop, Billboard and BillboardDetail screens each fill.
     */
    private LinearLayout rows() {
        return (LinearLayout) view(R.id.geners_list_linearlayout);
    }

    /** The tag of the screen that shows. */
    private String screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getTag();
    }

    private void back() {
        main.onBackPressed();
        AppHost.idle();
    }

    @Test
    public void privacyPolicyLoadsInTheWebView() {
        // Drawer item 7 is the privacy page. The check reads the last URL the WebView was asked to
        // load.
        AppHost.drawer(main, 7);
        assertEquals("Privacy Policy", AppHost.pageName(main));
        assertEquals("https://policy.example/music-player/", shadowOf((WebView) view(R.id.help_webview)).getLastLoadedUrl());
    }

    @Test
    public void rateTheAppOpensTheStoreListingOrSaysOffline() {
        AppHost.drawer(main, 5);
        // On the first try the market link is started, while Robolectric is not yet checking that
        // anything resolves it.
        assertEquals(Uri.parse("market://details?id=com.music.free.player.mp3&hl=en"), shadowOf(main).getNextStartedActivity().getData());

        // With checking on, starting an intent that no activity resolves fails. The market link
        // therefore fails, and the app falls back to the web listing, which the registered browser
        // resolves.
        shadowOf(main.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.music.free.player.mp3&hl=en"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "browser.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(browser, info);
        AppHost.drawer(main, 5);
        assertEquals(browser.getData(), shadowOf(main).getNextStartedActivity().getData());

        // When offline, nothing is started and the internet alert shows instead.
        AppHost.disconnectNetwork();
        AppHost.drawer(main, 5);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.internet_message), AppHost.alertMessage());
    }

    @Test
    public void backFromTopLevelScreensMovesTheTaskBack() throws Exception {
        // Each item gets a new process and launch, so isTaskMovedToBack and the shown screen
        // reflect only that item's Back. On a top-level screen, Back sends the task back and
        // leaves the screen as it was.
        for (int item : new int[] {0, 1, 3, 6, 7, 2}) {
            AppHost.freshProcess();
            main = AppHost.launch();
            AppHost.drawer(main, item);
            String shown = screen();
            back();
            assertTrue(shadowOf(main).isTaskMovedToBack());
            assertEquals(shown, screen());
        }
    }

    @Test
    public void backFromBrowsingAndPlayingScreensReturnsToWhereTheyCameFrom() throws Exception {
        // The app starts on Genres. A genre row opens ItuneTop, whose rows appear later and must
        // be waited for.
        AppHost.tap(rows().getChildAt(0));
        assertEquals("ItuneTop", screen());
        AppHost.waitUntil(() -> rows().getChildCount() > 0);
        AppHost.tap(rows().getChildAt(0));
        assertEquals("SearchMusic", screen());
        back();
        assertEquals("ItuneTop", screen());
        // Coming back to ItuneTop refills its rows, so the test waits for them before pressing
        // Back again.
        AppHost.waitUntil(() -> rows().getChildCount() > 0);
        back();
        assertEquals("Genres", screen());

        AppHost.drawer(main, 1);
        AppHost.tap(rows().getChildAt(0));
        assertEquals("BillboardDetail", screen());
        AppHost.waitUntil(() -> rows().getChildCount() > 0);
        AppHost.tap(rows().getChildAt(0));
        LinearLayout results = (LinearLayout) view(R.id.song_list_linearlayout);
        AppHost.waitUntil(() -> results.getChildCount() > 0);
        // The play target of result row 0 has id 0 and opens the player.
        AppHost.tap(results.getChildAt(0).findViewById(0));
        assertEquals("PlayMusic", screen());
        back();
        assertEquals("SearchMusic", screen());
        back();
        assertEquals("BillboardDetail", screen());
        AppHost.waitUntil(() -> rows().getChildCount() > 0);
        back();
        assertEquals("Billboard", screen());
        // Each Back stepped back through a screen, so the task never moved back.
        assertFalse(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void backFromLibraryScreensReturnsToTheirList() throws Exception {
        AppHost.drawer(main, 2);
        ((SearchView) view(R.id.item_search_view)).setQuery("jazz", true);
        LinearLayout results = (LinearLayout) view(R.id.song_list_linearlayout);
        AppHost.waitUntil(() -> results.getChildCount() > 0);
        // Adds the first jazz result to a new playlist Jazz, so every library list has one song to
        // open. The playlist is picked from child 0 because it is the only one.
        AppHost.tap(results.getChildAt(0).findViewById(R.id.add_playlist_imageview));
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.add_to_playlist_button));
        Dialog picker = ShadowDialog.getLatestDialog();
        AppHost.tap(picker.findViewById(R.id.add_imageview));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.folder_name_edittext)).setText("Jazz");
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.save_button));
        AppHost.tap(((LinearLayout) picker.findViewById(R.id.add_song_linearlayout)).getChildAt(0));

        // the row to open: in a layout of rows, or in the list
        int[][] opens = {{R.id.playlist_relativelayout, R.id.playlist_linearlayout, 0},
                {R.id.playlist_relativelayout, R.id.smart_playlist_linearlayout, 1},
                {R.id.artist_relativelayout, R.id.playlist_listview, 1}, {R.id.songs_relativelayout}};
        // Parallel to opens: the detail screen each entry opens, and the list screen that Back
        // from it shows. The Songs entry has no row to open, so Back from it shows Music.
        String[] details = {"PlaylistDetails", "SmartPlaylistDetails", "MusicArtistDetails", "MusicSong"};
        String[] lists = {"MusicPlaylist", "MusicPlaylist", "MusicArtist", "Music"};
        for (int i = 0; i < opens.length; i++) {
            AppHost.drawer(main, 3);
            AppHost.tap(view(opens[i][0]));
            // A ListView container takes a row position; otherwise the child of the row layout is
            // tapped. Smart child 1 is Recently Added, and artist row 1 is the artist under its
            // letter header.
            if (opens[i].length > 1 && view(opens[i][1]) instanceof ListView) {
                AppHost.tapRow((ListView) view(opens[i][1]), opens[i][2]);
            } else if (opens[i].length > 1) {
                AppHost.tap(((LinearLayout) view(opens[i][1])).getChildAt(opens[i][2]));
            }
            assertEquals(details[i], screen());
            // Back from each detail screen's edit-tag screen must return to that detail screen,
            // and Back again must return to its list.
            AppHost.tapRow((ListView) view(R.id.playlist_listview), 0);
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.edit_tag_button));
            assertEquals("EditTag", screen());
            back();
            assertEquals(details[i], screen());
            back();
            assertEquals(lists[i], screen());
        }
    }

    @Test
    public void adsHideAndTheInterstitialNeverShows() {
        // Both ad views are hidden from launch.
        assertEquals(View.GONE, view(R.id.ad_view).getVisibility());
        assertEquals(View.GONE, view(R.id.top_ad_view).getVisibility());
        // User interaction on several screens must not lead to an interstitial: the flag stays
        // false and no activity starts. The last item, 0, ends on Genres.
        for (int item : new int[] {1, 3, 6, 0}) {
            AppHost.drawer(main, item);
            main.onUserInteraction();
            AppHost.idle();
        }
        assertFalse(AppState.showFirstInterstitial);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Genres", AppHost.pageName(main));
    }
}
