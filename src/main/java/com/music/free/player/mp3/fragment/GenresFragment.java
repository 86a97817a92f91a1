/*
 * Lists the genre categories as tappable rows and lets the user pick a country from a dialog
 * opened by tapping the flag icon. initViews loads the countries and categories into AppState if
 * they are absent, shows the saved country's flag, adds one row per category and sets the page
 * title. Tapping the first row caches its key as "title" and opens TopSongsFragment; tapping any
 * other row caches the key as the search term and opens SearchFragment. The fragment itself
 * listens for clicks on the flag icon, which opens showCountryDialog. Choosing a country there
 * marks it selected, swaps the flag image and saves the country's id as the "country" preference.
 */
package com.music.free.player.mp3.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.adapter.CountryAdapter;
import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.model.KeyValue;
import com.music.free.player.mp3.model.MediaEntry;

import java.util.List;

public class GenresFragment extends Fragment implements OnClickListener {

    private List<MediaEntry> countries = null;
    private Context context = null;
    private List<KeyValue> genres = null;
    private LinearLayout listLayout = null;
    private Typeface typeface = null;
    private String tag = "Musify";
    private boolean debug = AppState.logEnabled;

    private void addGenreRows() {
        // Adds the rows in list order, so row id n maps back to genres.get(n).
        for (int index = 0; index < genres.size(); index++) {
            KeyValue item = genres.get(index);
            addGenreRow(item, index);
        }
    }

    /**
     * Opens a full-screen dialog with no title bar that ignores outside touches. Cancel and
     * choosing a country both dismiss it.
     */
    private void showCountryDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_country_dialog);
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel_textview);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The position passed to onItemClick indexes countries directly, so the list view must
        // have no header rows and must show the entries in list order.
        CountryAdapter adapter = new CountryAdapter(context, countries);
        ListView countryListView = (ListView) dialog.findViewById(R.id.country_name_listview);
        countryListView.setAdapter(adapter);
        countryListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int index, long id) {
                // Clears every selected flag first so only the chosen entry stays marked; for
                // example, picking index 2 leaves only countries.get(2) selected.
                for (MediaEntry entry : countries) {
                    entry.setSelected(false);
                }
                MediaEntry item = countries.get(index);
                String msg = "Selected Item Position : ";
                if (debug) Log.v(tag, msg + index);
                item.setSelected(true);
                msg = "Selected Country : ";
                if (debug) Log.v(tag, msg + item.getName());
                ImageView countrImageView = (ImageView) getActivity().findViewById(R.id.country_imageview);
                // getImageResource() is passed straight to setImageResource, so it must hold a
                // drawable resource id.
                countrImageView.setImageResource(item.getImageResource());
                dialog.dismiss();
                // The preference stores the id, while the flag just shown came from
                // getImageResource().
                AppState.savePreference("country", item.getId(), context);
            }
        });
    }

    private void initViews(View v) {
        AppState.advanceInteractionCount(true);
        ((MainActivity) getActivity()).setAdVisibility(false);
        context = getActivity().getApplicationContext();
        typeface = AppState.getTypeface();
        countries = AppState.getCountries();
        // Same load-once pattern as for categories below: on a cache miss, the data is loaded into
        // AppState and read again.
        if (countries == null) {
            AppState.loadCountries(context);
            countries = AppState.getCountries();
        }
        ImageView addSongView = AppState.getAddSongView();
        addSongView.setVisibility(View.GONE);
        genres = AppState.getCategories();
        if (genres == null) {
            AppState.loadCategories(context);
            genres = AppState.getCategories();
        }
        ImageView countryImageView = (ImageView) getActivity().findViewById(R.id.country_imageview);
        ImageView animationView = AppState.getAnimationView();
        animationView.setVisibility(View.GONE);
        String selectedCountry = AppState.getSavedCountry(context);
        String msg = "Selected Country : ";
        if (debug) Log.v(tag, msg + selectedCountry);
        if (countryImageView != null) {
            countryImageView.setVisibility(View.VISIBLE);
            // The saved value, lowercased, is looked up as a drawable name; for example, "XY"
            // looks for a drawable named "xy". getIdentifier returns 0 when no such drawable
            // exists, which selects R.drawable.in.
            int id = context.getResources().getIdentifier(selectedCountry.toLowerCase(), "drawable", context.getPackageName());
            if (id == 0) {
                countryImageView.setImageDrawable(getResources().getDrawable(R.drawable.in));
            } else {
                countryImageView.setImageResource(id);
            }
        }
        countryImageView.setOnClickListener(this);
        // listLayout must be set before addGenreRows, because every row is appended to it.
        listLayout = (LinearLayout) v.findViewById(R.id.geners_list_linearlayout);
        addGenreRows();
        TextView pageNameView = (TextView) getActivity().findViewById(R.id.page_name_textview);
        pageNameView.setTypeface(typeface);
        pageNameView.setText(getResources().getString(R.string.genres));
    }

    private void addGenreRow(KeyValue item, int index) {
        final RelativeLayout row = (RelativeLayout) View.inflate(getActivity(),
                R.layout.custom_category_listview_row, null);
        // The index becomes the row's view id, which the click handler reads back; that id also
        // decides between the top-list and search branches.
        row.setId(index);
        TextView nameTextView = (TextView) row.findViewById(R.id.category_name_textview);
        nameTextView.setTypeface(AppState.getTypeface());
        // A null item still gets a row with no name; tapping it only highlights the row.
        if (item != null) {
            nameTextView.setText(item.getKey());
        }
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                row.setBackgroundColor(getResources().getColor(R.color.sky_blue));
                KeyValue item2 = genres.get(v.getId());
                if (item2 != null) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    MainActivity.removeFragments(fm);
                    // the first row opens the top list, the others run a search
                    if (v.getId() == 0) {
                        // The category key is cached under "title" before TopSongsFragment is
                        // created.
                        AppState.putCachedString("title", item2.getKey());
                        TopSongsFragment fragment = new TopSongsFragment();
                        if (fragment != null) {
                            ft.add(com.music.free.player.mp3.R.id.frame_container, fragment, "ItuneTop");
                            ft.show(fragment);
                            ft.commit();
                        }
                    } else {
                        // The key becomes the search term, and "ItuneSearch" marks the origin,
                        // just as BillboardChartFragment uses "BillBoardSearch".
                        AppState.putCachedString("search_song", item2.getKey());
                        AppState.putCachedString("from_search", "ItuneSearch");
                        SearchFragment fragment = new SearchFragment();
                        if (fragment != null) {
                            // Both branches add their fragment under the same tag, "ItuneTop".
                            ft.add(com.music.free.player.mp3.R.id.frame_container, fragment, "ItuneTop");
                            ft.show(fragment);
                            ft.commit();
                        }
                    }
                }
            }
        });
        listLayout.addView(row);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_genres, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. initViews registers only the flag icon with this listener, and
        // any other id is ignored.
        switch (v.getId()) {
            case R.id.country_imageview:
                showCountryDialog();
                break;
            default:
                break;
        }
    }
}
