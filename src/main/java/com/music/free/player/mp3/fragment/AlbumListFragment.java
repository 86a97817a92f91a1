/*
 * Builds an alphabetical index of the albums in the saved songs. A header row comes before each
 * run of albums that share a first character, and albums starting with a digit are grouped under
 * "#". Headers and albums share one list of Category items in display order, so a row's position
 * indexes that list directly. Tapping an album caches its name under "album_name" and replaces the
 * content with AlbumDetailsFragment.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.adapter.AlbumListAdapter;
import com.music.free.player.mp3.model.Category;
import com.music.free.player.mp3.model.SongDetail;
import com.music.free.player.mp3.database.AppState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumListFragment extends Fragment {	
	
	/**
	 * Static, so each new instance replaces the views of an earlier one.
	 */
	private static ListView albumListView;
	private static AlbumListAdapter adapter = null;
    private Typeface typeface;
    private String tag = "Musify";
    private boolean debug = AppState.logEnabled;
    private Context context = null;
    /**
     * Flat list of header and album rows in display order. The click listener looks rows up in it
     * by position.
     */
    private List<Category> albums = null;
    
    private void setupView(View convertView) {
    	AppState.advanceInteractionCount(true);
    	((MainActivity)getActivity()).setAdVisibility(false);
	    typeface = AppState.getTypeface();
	    context = getActivity().getApplicationContext();
	    AppState.getAnimationView().setVisibility(View.VISIBLE);
	    ImageView imageView = (ImageView)getActivity().findViewById(R.id.country_imageview);
	    if (imageView != null) {
	    	imageView.setVisibility(View.GONE);
	    }
	    AppState.getAddSongView().setVisibility(View.GONE);
	    TextView pageTextView = (TextView)getActivity().findViewById(R.id.page_name_textview);
	    pageTextView.setTypeface(typeface);
	    pageTextView.setText(getResources().getString(R.string.album));
	    albums = new ArrayList<Category>();
        albumListView = (ListView)convertView.findViewById(R.id.playlist_listview);
        List<SongDetail> songList = AppState.getSavedSongs();
	    if (songList != null) {
	    	List<String> albumList = new ArrayList<String>();
	    	if (songList != null) {
	    		for (SongDetail song : songList) {
	    			String album = song.getAlbum();
	    			// Skips empty names and exact duplicates. The check is case-sensitive, so
	    			// "Hits" and "hits" both appear.
	    			if (!album.equals("") && !albumList.contains(album)) {
	    				albumList.add(album);
	    			}
	    		}
	    	}
	    	// Natural String order puts digits before upper case and upper case before lower case.
	    	// For example ["beta", "Alpha", "9 Lives"] becomes ["9 Lives", "Alpha", "beta"].
	    	Collections.sort(albumList);
	    	Pattern numberPattern = Pattern.compile("[0-9]");
	    	String prevStart = null;
	    	for (String album : albumList) {
	    		// Empty names were left out above, so there is always a first character to take.
	    		String start = album.substring(0, 1);
		        Matcher matcher = numberPattern.matcher(start);
		        // Matches one digit, so "9 Lives" and "1999" share the "#" header.
		        if (matcher.matches()) {
		        	start = "#";    	
		        }
		        // A header is added only when the first character changes. For example "Alpha",
		        // "Apex", "beta" gives A, Alpha, Apex, b, beta. Because the check is
		        // case-sensitive, "alpha" after "Apex" opens its own "a" header.
		        if (!start.equals(prevStart)) {
		        	albums.add(new Category(start, true));
		        }
		        albums.add(new Category(album, false));
		        prevStart = start;
	    	}
	    	adapter = new AlbumListAdapter(context, albums);
	    	albumListView.setAdapter(adapter);
	    }
	    albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				Category item = albums.get(position);
		        // Taps on header rows do nothing.
		        if (item != null && !item.isHeader()) {
		        	if (debug) {
				       	Log.v(tag, "Selected Item Position : " + position);
				       	Log.v(tag, "Selected Item : " + item.getName());
		        	}
			        FragmentManager fragManager = getActivity().getSupportFragmentManager();
					FragmentTransaction fragTransaction = fragManager.beginTransaction();
					// AlbumDetailsFragment reads this key in its setup to pick its songs.
					AppState.putCachedString("album_name", "" + item.getName());
			        MainActivity.removeFragments(fragManager);
			        AlbumDetailsFragment artistDetailsFragment = new AlbumDetailsFragment();
			        if (artistDetailsFragment != null) {
			        	fragTransaction.add(R.id.frame_container, artistDetailsFragment, "MusicAlbumDetails");
						fragTransaction.show(artistDetailsFragment);
						fragTransaction.commit();
			        }
		        }				
			}
		});
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_smart_playlist, container, false);	
		setupView(rootView);
		return rootView;
	}
}
