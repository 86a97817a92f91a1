/*
 * Launches the app from a new process and prints, without asserting, the activity class, its page
 * name, the title of each drawer entry and the category name of each genre row.
 */
package com.music.free.player.mp3;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app as its host does (README: the start command) and prints what the
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.freshProcess();
        MainActivity main = AppHost.launch();
        System.out.println("Screen: " + main.getClass().getSimpleName() + ", page \"" + AppHost.pageName(main) + "\"");
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row anew just so its title can be
            // read.
            TextView title = (TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.title);
            System.out.println("Drawer " + i + ": " + title.getText());
        }
        LinearLayout rows = (LinearLayout) main.findViewById(R.id.geners_list_linearlayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("Row " + i + ": " + ((TextView) rows.getChildAt(i).findViewById(R.id.category_name_textview)).getText());
        }
    }
}
