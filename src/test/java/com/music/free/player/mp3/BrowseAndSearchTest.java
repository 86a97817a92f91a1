/*
 * Drives the app through taps on drawer entries, list rows, the country flag and the search box,
 * and compares the rows shown with lists built from StandInServer.catalog(). Rows are read back
 * through AppHost.texts, and AppHost.waitUntil covers answers that arrive on other threads.
 * Expected lists mostly come from the catalog through titlesByPlays, so they follow its data. The
 * chart and search checks name exact titles instead.
 */
package com.music.free.player.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.fragment.TopSongsFragment;
import com.music.free.player.mp3.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Genres and country, top songs, Billboard charts and search, against the stand-in servers. */
public class BrowseAndSearchTest extends LaunchedApp {

    /**
     * Looked up on every call because the screen shown changes the layout, and findViewById gives
     * null while no view has that id.
     */
    private LinearLayout list(int id) {
        return (LinearLayout) main.findViewById(id);
    }

    private List<String> searchRows() {
        return AppHost.texts(list(R.id.song_list_linearlayout), R.id.song_title_textview);
    }

    /**
     * Waits for the list to exist and hold rows, since the answer comes from another thread. A
     * search that yields no rows times out here.
     */
    private List<String> waitForSearchRows() throws InterruptedException {
        AppHost.waitUntil(() -> list(R.id.song_list_linearlayout) != null && list(R.id.song_list_linearlayout).getChildCount() > 0);
        return searchRows();
    }

    /** Catalog titles of the tracks that pass the filter, most played first. */
    private static List<String> titlesByPlays(java.util.function.Predicate<StandInServer.Track> filter) throws Exception {
        // Works on a copy, so removeIf and sort leave the list from catalog() as it was.
        List<StandInServer.Track> tracks = new ArrayList<>(StandInServer.catalog());
        // The negated filter removes the failing tracks, which keeps only those that pass.
        tracks.removeIf(filter.negate());
        // Sorts by plays, highest first. List.sort is stable, so equal plays keep catalog order:
        // plays 5, 9, 5 for A, B, C give B, A, C.
        tracks.sort(Comparator.comparingInt((StandInServer.Track t) -> t.plays).reversed());
        List<String> titles = new ArrayList<>();
        for (StandInServer.Track t : tracks) {
            titles.add(t.title);
        }
        return titles;
    }

    private void search(String query) {
        // Drawer entry 2 brings up the screen holding item_search_view. Passing true to setQuery
        // submits the query as a keyboard search would.
        AppHost.drawer(main, 2);
        ((SearchView) main.findViewById(R.id.item_search_view)).setQuery(query, true);
    }

    @Test
    public void pickingACountrySavesItAndTopSongsFollowIt() throws Exception {
        // The flag starts on the us drawable. Row 3 of the four-country picker is the one that
        // saves de.
        ImageView flag = (ImageView) main.findViewById(R.id.country_imageview);
        assertEquals(R.drawable.us, shadowOf(flag.getDrawable()).getCreatedFromResId());
        AppHost.tap(flag);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView countries = (ListView) dialog.findViewById(R.id.country_name_listview);
        assertEquals(4, countries.getCount());
        AppHost.tapRow(countries, 3);

        assertEquals(R.drawable.de, shadowOf(flag.getDrawable()).getCreatedFromResId());
        assertEquals("de", AppState.getSavedCountry(main));
        // Row 0 of the genres list opens top songs, which requests the feed for the saved country.
        AppHost.tap(list(R.id.geners_list_linearlayout).getChildAt(0));
        AppHost.waitUntil(() -> list(R.id.geners_list_linearlayout).getChildCount() > 0);
        // The feed must list the titles tagged de, most played first.
        assertEquals(titlesByPlays(t -> t.countries.contains("de")),
                AppHost.texts(list(R.id.geners_list_linearlayout), R.id.category_name_textview));
    }

    @Test
    public void topSongsListTheCountrysSongsAndATapSearchesItsName() throws Exception {
        AppHost.tap(list(R.id.geners_list_linearlayout).getChildAt(0));
        // The top songs screen is added under the tag ItuneTop.
        Fragment top = main.getSupportFragmentManager().findFragmentByTag("ItuneTop");
        assertTrue(top instanceof TopSongsFragment);
        assertEquals("Top Songs", AppHost.pageName(main));
        AppHost.waitUntil(() -> list(R.id.geners_list_linearlayout).getChildCount() > 0);
        List<String> songs = AppHost.texts(list(R.id.geners_list_linearlayout), R.id.category_name_textview);
        assertEquals(titlesByPlays(t -> t.countries.contains("us")), songs);

        // Tapping the second song makes its name the search term. The search must return exactly
        // that one title.
        AppHost.tap(list(R.id.geners_list_linearlayout).getChildAt(1));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("SearchMusic") instanceof SearchFragment);
        assertEquals(Arrays.asList(songs.get(1)), waitForSearchRows());
    }

    @Test
    public void aGenreRowSearchesTheGenreName() throws Exception {
        // On the genres screen row 1 is a genre. Its rows must be every Rock track, by plays.
        AppHost.tap(list(R.id.geners_list_linearlayout).getChildAt(1));
        assertEquals("Search", AppHost.pageName(main));
        assertEquals(titlesByPlays(t -> t.genre.equals("Rock")), waitForSearchRows());
    }

    @Test
    public void billboardChartRanksTheGenreAndATapSearchesTheTitleWithoutRank() throws Exception {
        // Drawer entry 1 lists the charts.
        AppHost.drawer(main, 1);
        assertEquals(Arrays.asList("Hot 100", "Rock Songs", "Pop Songs", "Jazz Songs"),
                AppHost.texts(list(R.id.geners_list_linearlayout), R.id.category_name_textview));
        AppHost.tap(list(R.id.geners_list_linearlayout).getChildAt(1));
        assertEquals("Rock Songs Billboard", AppHost.pageName(main));
        AppHost.waitUntil(() -> list(R.id.geners_list_linearlayout).getChildCount() > 0);
        // Each chart row reads "rank. title - artist".
        List<String> chart = AppHost.texts(list(R.id.geners_list_linearlayout), R.id.name_textview);
        assertEquals(Arrays.asList("1. Stone Highway - The Granite Keys", "2. Thunder Avenue - Iron Lanterns",
                "3. Broken Compass - The Granite Keys", "4. Midnight Ridge - Copper Wolves"), chart);

        AppHost.tap(list(R.id.geners_list_linearlayout).getChildAt(2));
        // The cached term drops the "3. " rank but keeps " - The Granite Keys", and the search
        // still matches only Broken Compass.
        assertEquals("Broken Compass - The Granite Keys", AppState.getStringCache().get("search_song"));
        assertEquals(Arrays.asList("Broken Compass"), waitForSearchRows());
    }

    @Test
    public void leavingAChartOrASearchBeforeItsAnswerKeepsTheAppRunning() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is held in this list instead of running, so the chart answer is still
        // pending when the test switches to drawer entry 0.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        AppHost.drawer(main, 1);
        AppHost.tap(list(R.id.geners_list_linearlayout).getChildAt(1));
        AppHost.drawer(main, 0);
        // Runs the held work after its screen is gone. The test fails if this run or the idle
        // after it throws.
        held.forEach(Runnable::run);
        AppHost.idle();

        search("rock");
        // This is the search's loading dialog. Leaving at once must still let it close.
        Dialog loading = ShadowDialog.getLatestDialog();
        AppHost.drawer(main, 0);
        AppHost.waitUntil(() -> !loading.isShowing());
        assertEquals("Genres", AppHost.pageName(main));
    }

    @Test
    public void searchShowsMatchesByPlaysAndReportsNoneAndServerErrors() throws Exception {
        // Matches come back most played first.
        search("the keys");
        assertEquals(Arrays.asList("Stone Highway", "Broken Compass"), waitForSearchRows());
        SearchView searchView = (SearchView) main.findViewById(R.id.item_search_view);
        searchView.setQuery("lila moon", true);
        AppHost.waitUntil(() -> searchRows().contains("Summer Signal"));
        assertEquals(Arrays.asList("Summer Signal", "Glass City Lights"), searchRows());

        // A query with no match shows the server_error_message toast and leaves no rows.
        searchView.setQuery("no such song", true);
        AppHost.waitUntil(() -> main.getString(R.string.server_error_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.emptyList(), searchRows());

        // With the server stopped the request fails and the internet_message alert shows. The
        // finally block restarts the server even when an assertion fails.
        StandInServer.stop();
        try {
            searchView.setQuery("rock", true);
            AppHost.waitUntil(() -> AppHost.alertMessage() != null);
            assertEquals(main.getString(R.string.internet_message), AppHost.alertMessage());
        } finally {
            StandInServer.start();
        }
    }
}
