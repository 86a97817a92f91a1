/*
 * Fetches a chart RSS feed in the background and lists each item's title as a tappable row that
 * starts a song search. initViews reads the category id and name that BillboardCategoryFragment
 * left in the AppState string cache, sets the page title, and starts a ChartLoadTask with a feed
 * URL built from the id. The task shows a progress dialog in onPreExecute and collects titles in
 * doInBackground. On the main thread it passes that list to showCharts and dismisses the dialog.
 * Tapping a row strips the rank prefix, caches the remaining text as the search term and adds a
 * SearchFragment.
 */
package com.music.free.player.mp3.fragment;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.service.RssClient;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BillboardChartFragment extends Fragment {

    private LinearLayout genresList = null;
    private Typeface typeface = null;
    private ProgressDialog progressDialog = null;

    private void initViews(View v) {
        AppState.advanceInteractionCount(true);
        ((MainActivity) getActivity()).setAdVisibility(false);
        typeface = AppState.getTypeface();
        // These empty defaults apply only when the cache map is null; a map without these keys
        // yields null, which the concatenations below print as "null".
        String id = "";
        String name = "";
        Map<String, String> values = AppState.getStringCache();
        if(values != null) {
            id = values.get("id");
            name = values.get("name");
        }
        TextView pageNameView = (TextView) getActivity().findViewById(R.id.page_name_textview);
        ImageView addSongView = AppState.getAddSongView();
        addSongView.setVisibility(View.GONE);
        genresList = (LinearLayout) v.findViewById(R.id.geners_list_linearlayout);
        pageNameView.setTypeface(typeface);
        pageNameView.setText(name + " " + getResources().getString(R.string.billboard));
        // The id is appended as is, so it must already be a valid path segment for the feed URL.
        String feed = "http://www.billboard.com/rss/charts/" + id;
        // A new task is created for each load, because an AsyncTask instance can be executed only
        // once.
        new ChartLoadTask().execute(feed);
    }

    /**
     * Each row id equals its list index, and the click handler maps a row back with
     * titles.get(v.getId()). So titles must keep its order and size once rows are added. A null
     * list, or a screen that the user has left, adds no rows.
     */
    private void showCharts(final List<String> titles) {
        if (titles != null && isAdded()) {
            Typeface typeface = AppState.getTypeface();
            for (int index = 0; index < titles.size(); index++) {
                String str = titles.get(index).toString();
                final LinearLayout row = (LinearLayout) View.inflate(getActivity(),
                        R.layout.custom_billboard_detail_listview_row, null);
                // The row's view id is its index in titles; for example, the fifth row gets id 4,
                // and the click handler reads titles.get(4).
                row.setId(index);
                TextView itemView = (TextView) row.findViewById(R.id.name_textview);
                itemView.setText(str);
                itemView.setTypeface(typeface);
                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        row.setBackgroundColor(getResources().getColor(R.color.sky_blue));
                        String str = titles.get(v.getId()).toString();
                        if (str != null) {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            MainActivity.removeFragments(fm);
                            // strip the leading rank number before searching
                            if (str.contains(". ")) {
                                // Example: "1. Song - Artist" has ". " at index 1; substring(2)
                                // gives " Song - Artist" and trim yields "Song - Artist". Only the
                                // text before the first ". " is removed.
                                str = str.substring(str.indexOf(". ") + 1, str.length());
                                str = str.trim();
                            }
                            // GenresFragment writes the same two keys, using "ItuneSearch" as the
                            // origin marker instead of "BillBoardSearch".
                            AppState.putCachedString("search_song", str);
                            AppState.putCachedString("from_search", "BillBoardSearch");
                            SearchFragment fragment = new SearchFragment();
                            if (fragment != null) {
                                ft.add(R.id.frame_container, fragment, "SearchMusic");
                                ft.show(fragment);
                                ft.commit();
                            }
                        }
                    }
                });
                genresList.addView(row);
            }
        }
    }

    /**
     * The task's titles list is filled on the background thread and read in onPostExecute only
     * after doInBackground has returned.
     */
    private class ChartLoadTask extends AsyncTask<String, Void, String> {

        List<String> titles = new ArrayList<String>();

        /**
         * Walks every item element of the fetched document and keeps the text of each one's title
         * child. An exception stops the walk but keeps the titles gathered so far. The method
         * returns an empty string in every case.
         */
        protected String loadCharts(String... params) {
            try {
                URL url = new URL(params[0]);
                if (url != null) {
                    RssClient parser = new RssClient();
                    String xml = parser.fetchXml(url.toString());
                    if (xml != null) {
                        Document doc = parser.parseDocument(xml);
                        if (doc != null) {
                            NodeList nodeList = doc.getElementsByTagName("item");
                            if (nodeList != null) {
                                for (int index = 0; index < nodeList.getLength(); index++) {
                                    Element e = (Element) nodeList.item(index);
                                    if (e != null) {
                                        String title = parser.getElementValue(e, "title");
                                        if (title != null) {
                                            // Every ':' becomes '.'; for example, "3: Title" turns
                                            // into "3. Title", which the click handler's ". "
                                            // check then splits.
                                            if (title.contains(":")) {
                                                title = title.replace(":", ".");
                                            }
                                            titles.add(title);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Rows are built before the dialog is dismissed. This runs whether the fetch succeeded or
         * failed; a chart with no rows is reported.
         */
        protected void finishLoading(String response) {
            showCharts(titles);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // isAdded guards the alert, because getActivity and getString need the fragment to be
            // attached.
            if (titles.isEmpty() && isAdded()) {
                AppState.showAlert(getActivity(), getString(R.string.server_parse_error), false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return loadCharts(params);
        }

        @Override
        protected void onPostExecute(String result) {
            finishLoading(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in a fragment field so that finishLoading can dismiss it after
            // the rows are built.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.loadig_billboard));
            // Only outside touches are blocked here; dismissal otherwise happens in finishLoading.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container.
        View v = inflater.inflate(R.layout.fragment_genres, container, false);
        initViews(v);
        return v;
    }
}
