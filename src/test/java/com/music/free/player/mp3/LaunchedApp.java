/*
 * Base for Robolectric tests: before each test it resets through AppHost.freshProcess, launches
 * MainActivity into main, and lets subclasses read views from it.
 */
package com.music.free.player.mp3;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tests that begin with the app launched anew and showing MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {

    protected MainActivity main;

    @Before
    public void launch() throws Exception {
        AppHost.freshProcess();
        main = AppHost.launch();
    }

    protected View view(int id) {
        return main.findViewById(id);
    }

    protected String text(int id) {
        // Throws ClassCastException when the view is not a TextView.
        return ((TextView) view(id)).getText().toString();
    }
}
