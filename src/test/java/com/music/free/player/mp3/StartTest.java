/*
 * Starts the app in a new process and checks the way from the splash to the main screen: the genre
 * rows match the categories asset, and the drawer has eight entries ending in Privacy Policy. Back
 * during the splash starts nothing. With no network the start shows the internet message instead
 * of a page.
 */
package com.music.free.player.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before each test, so no test sees state left by another.
     */
    @Before
    public void freshProcess() throws Exception {
        AppHost.freshProcess();
    }

    @Test
    public void splashLeadsToGenresWithCategoriesAndDrawer() throws Exception {
        Activity splash = AppHost.startLauncher();
        assertTrue(splash instanceof SplashActivity);
        MainActivity main = AppHost.follow(splash);
        assertTrue(splash.isFinishing());

        assertEquals("Genres", AppHost.pageName(main));
        // The expected names are each entry's name.default from the categories array of the app's
        // own asset, in file order, so a change to categories.json changes the expectation with
        // it.
        JSONArray categories = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/categories.json")), "UTF-8"))
                .getJSONArray("categories");
        LinearLayout rows = (LinearLayout) main.findViewById(R.id.geners_list_linearlayout);
        assertEquals(categories.length(), rows.getChildCount());
        for (int i = 0; i < categories.length(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.category_name_textview);
            assertEquals(categories.getJSONObject(i).getJSONObject("name").getString("default"), name.getText().toString());
        }

        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        assertEquals(8, drawer.getAdapter().getCount());
        TextView last = (TextView) drawer.getAdapter().getView(7, null, drawer).findViewById(R.id.title);
        assertEquals("Privacy Policy", last.getText().toString());
    }

    @Test
    public void backDuringTheSplashOpensNothing() throws Exception {
        // Built directly rather than through AppHost.startLauncher; after back, two seconds of
        // main-looper time pass and still no activity may have been started.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkTheStartSaysSoAndShowsNoScreen() throws Exception {
        Activity splash = AppHost.startLauncher();
        // The network is cut after the splash starts but before it is followed, so the main screen
        // shows the internet_message alert and frame_container holds no fragment.
        AppHost.disconnectNetwork();
        MainActivity main = AppHost.follow(splash);
        assertEquals(main.getString(R.string.internet_message), AppHost.alertMessage());
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.frame_container));
    }
}
