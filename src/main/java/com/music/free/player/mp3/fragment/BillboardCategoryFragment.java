/*
 * Shows the chart categories as a list of tappable rows and opens the chart for the row tapped.
 * onCreateView inflates the shared genres layout and calls initViews. initViews reads the
 * categories from AppState, loading them once if none are cached, sets the page title and hands
 * the list to showCategories. Each row carries its list index as its view id, and the click
 * handler uses that id to look the entry up in the categories field, so that list must keep its
 * order once rows exist. A tap stores the entry's id and name in the AppState string cache and
 * adds a BillboardChartFragment.
 */
package com.music.free.player.mp3.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.model.MediaEntry;

import java.util.List;

public class BillboardCategoryFragment extends Fragment {

    private List<MediaEntry> categories = null;
    private Context context = null;
    private LinearLayout listLayout = null;
    private Typeface typeface = null;
    private String tag = "Musify";
    private boolean debug = AppState.logEnabled;

    /**
     * Adds one row per category in list order, so row id n always maps back to categories.get(n).
     */
    private void showCategories() {
        for (int index = 0; index < categories.size(); index++) {
            MediaEntry category = categories.get(index);
            addCategoryRow(category, index);
        }
    }

    private void initViews(View v) {
        AppState.advanceInteractionCount(true);
        ((MainActivity) getActivity()).setAdVisibility(false);
        context = getActivity().getApplicationContext();
        typeface = AppState.getTypeface();
        categories = AppState.getBillboardCategories();
        // A null list triggers one load into AppState and a second read; if that is still null, no
        // rows are added.
        if (categories == null) {
            AppState.loadBillboardCategories(context);
            categories = AppState.getBillboardCategories();
        }
        ImageView addSongView = AppState.getAddSongView();
        addSongView.setVisibility(View.GONE);
        TextView pageNameView = (TextView) getActivity().findViewById(R.id.page_name_textview);
        pageNameView.setTypeface(typeface);
        pageNameView.setText(getResources().getString(R.string.billboard));
        // listLayout must be set before showCategories runs, because addCategoryRow appends every
        // row to it.
        listLayout = (LinearLayout) v.findViewById(R.id.geners_list_linearlayout);
        if (categories != null) {
            showCategories();
        }
    }

    private void addCategoryRow(MediaEntry category, int index) {
        final RelativeLayout row = (RelativeLayout) View.inflate(getActivity(),
                R.layout.custom_category_listview_row, null);
        // The index becomes the view id that the click handler reads back with v.getId(); for
        // example, the third row gets id 2 and opens categories.get(2).
        row.setId(index);
        TextView nameTextView = (TextView) row.findViewById(R.id.category_name_textview);
        nameTextView.setTypeface(AppState.getTypeface());
        // A null entry still gets a row, with no name; tapping it only highlights the row.
        if (category != null) {
            nameTextView.setText(category.getName());
        }
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                row.setBackgroundColor(getResources().getColor(R.color.sky_blue));
                MediaEntry entry = categories.get(v.getId());
                if (entry != null) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // The transaction is begun before MainActivity.removeFragments runs and is
                    // committed only after the chart fragment has been added.
                    FragmentTransaction ft = fm.beginTransaction();
                    MainActivity.removeFragments(fm);
                    String msg = "Selected Country : ";
                    String id = entry.getId();
                    String name = entry.getName();
                    if (debug) Log.v(tag, msg + name + " - " + id);
                    // BillboardChartFragment builds its feed URL from "id" and its heading from
                    // "name".
                    AppState.putCachedString("id", id);
                    AppState.putCachedString("name", name);
                    BillboardChartFragment fragment = new BillboardChartFragment();
                    if (fragment != null) {
                        // The chart fragment is added under the tag "BillboardDetail", not swapped
                        // in with replace.
                        ft.add(R.id.frame_container, fragment, "BillboardDetail");
                        ft.show(fragment);
                        ft.commit();
                    }
                }
            }
        });
        listLayout.addView(row);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.fragment_genres, container, false);
        initViews(v);
        return v;
    }
}
