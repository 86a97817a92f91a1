/*
 * setupView checks connectivity and calls loadFeed, which sends one asynchronous GET while a
 * loading dialog is shown. On success the response's "feed" object is stored in AppState, and
 * loadGenres parses it into Genre entries and inflates one row per entry into genresLayout. Each
 * row's view id is its index in genres, and the click handler uses that id to look the entry up
 * again. Failures close the dialog and, if the fragment is still added, show an alert.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.model.Genre;
import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.database.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the top songs from a feed fetched for the saved country. Tapping a row opens a search for
 * that song's name.
 */
public class TopSongsFragment extends Fragment {
    private Context context = null;
    private Typeface typeface;
    /**
     * Receives the rows that addGenreRow inflates, in order.
     */
    private LinearLayout genresLayout;
    /**
     * Rebuilt by each loadGenres. Row view ids index into it.
     */
    private List<Genre> genres = null;
    private String tag = "Musify";
    private boolean debug = AppState.logEnabled;
    
    /**
     * Rebuilds genres from the stored top songs feed and adds one row per parsed genre. A
     * JSONException stops parsing at the failing entry. Genres parsed before it are still shown,
     * because the row loop runs after the catch.
     */
    private void loadGenres() {
    	String name = null;
    	genres = new ArrayList<Genre>();
    	JSONObject json = AppState.getTopSongsFeed();
    	if (json != null) {
	    	try {
	     		// getJSONArray throws when "entry" is missing or not an array, so no rows are
	     		// shown.
	     		JSONArray JA = json.getJSONArray("entry");
	     		if (JA != null) {
	     			// image and name live outside the entry loop. image is reset for each entry,
	     			// so an entry without an image is skipped.
	     			String image = null;
	     			for (int i = 0; i < JA.length(); i++) {
	     				JSONObject JO = JA.getJSONObject(i);
	     				if (JO != null) {
	     					image = null;
	     					// A missing "im:image" throws and ends parsing for this and all later
	     					// entries, not just this one.
	     					JSONArray imageArray = JO.getJSONArray("im:image");
	     					if (imageArray != null) {
		     					// Stops at the first label that is not the text "null". For
		     					// example, labels ["null", "a.jpg"] pick "a.jpg".
		     					for (int j = 0; j < imageArray.length(); j++) {
		     						JSONObject imageObj = imageArray.getJSONObject(j);
		     						if (imageObj != null) {
		     							image = imageObj.getString("label");
		     							if (image != null && !image.equals("null")) {
		     								break;
		     							}
		     						}
		     					}
	     					}
	     					JSONObject nameObj = JO.getJSONObject("im:name");
	     					if (nameObj != null) {
	     						name = nameObj.getString("label");
	     					}
	     					// Only entries with both values are added, which keeps genres indices
	     					// in step with the row ids assigned below.
	     					if (image != null && name != null) {
		     					Genre genre = new Genre(name, image);
		     					genres.add(genre);
	     					}
	     				}
	     			}
	     		}
	     	}
	    	catch (JSONException e) {
	      		e.printStackTrace();
	      	}
    	}
    	for (int i = 0; i < genres.size(); i++) {
    		Genre genre = genres.get(i);
    		// i becomes the row's view id, which the click handler maps back to genres.
    		addGenreRow(genre, i);
    	}
    }
    
    private void setupView(View convertView) {
    	AppState.advanceInteractionCount(true);
    	((MainActivity)getActivity()).setAdVisibility(false);
    	context = getActivity().getApplicationContext();
	    typeface = AppState.getTypeface();
	    AppState.getAnimationView().setVisibility(View.VISIBLE);
	    MainActivity.startPlayAnimation();
	    ImageView imageView = (ImageView)getActivity().findViewById(R.id.country_imageview);
	    if (imageView != null) {
	    	imageView.setVisibility(View.GONE);
	    }
	    AppState.getAddSongView().setVisibility(View.GONE);
	    String pageName = "";
	    // A missing "title" key leaves the page title empty.
	    Map<String, String> PairMap = AppState.getStringCache();
	  	if (PairMap != null) {
	  		pageName = PairMap.get("title");
	  	}
	    genresLayout = (LinearLayout)convertView.findViewById(R.id.geners_list_linearlayout);
	    TextView pageTextView = (TextView)getActivity().findViewById(R.id.page_name_textview);
	    pageTextView.setTypeface(typeface);
	    pageTextView.setText(pageName);
	    // The saved country determines the URL that loadFeed builds.
	    String countryName = AppState.getSavedCountry(context);
	    if (debug) {
	    	Log.v(tag, "Selected Country : " + countryName);
	    }
	    // With no network, no request is sent and only an alert is shown, so the list stays empty.
	    if (AppState.isNetworkAvailable(getActivity())) {
	    	loadFeed(countryName);
	    }
	    else {
	    	String errorMessage = getResources().getString(R.string.internet_message);
	    	AppState.showAlert(getActivity(), errorMessage, false);
	    }
    }
    
    /**
     * Inflates a detached row, sets its id to i and appends it to genresLayout. A null genre
     * leaves the name blank.
     */
    private void addGenreRow(Genre genre, int i) {
        RelativeLayout genreRow = (RelativeLayout)View.inflate(getActivity(), R.layout.custom_category_listview_row, null);
        genreRow.setId(i);
        TextView genreName = (TextView)genreRow.findViewById(R.id.category_name_textview);
        genreName.setTypeface(AppState.getTypeface());
        if (genre != null) { 
        	genreName.setText(genre.getName());
        }
        genreRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Colours the tapped row before switching screens.
				genreRow.setBackgroundColor(getResources().getColor(R.color.sky_blue));
				Genre item = genres.get(v.getId());
				if (item != null) {
					String songName = item.getName();
					if (debug) {
						Log.v(tag, "Song Name : " + songName);
					}
					FragmentManager fragManager = getActivity().getSupportFragmentManager();
					FragmentTransaction fragTransaction = fragManager.beginTransaction();
			        MainActivity.removeFragments(fragManager);
			        SearchFragment searchFragment = new SearchFragment();
			        // The search text and the origin tag go into AppState. SearchFragment is
			        // created with no arguments.
			        AppState.putCachedString("search_song", songName);
			        
			        AppState.putCachedString("from_search", "Top100Search");
			        if (searchFragment != null) {
			        	fragTransaction.add(R.id.frame_container, searchFragment, "SearchMusic");
						fragTransaction.show(searchFragment);
						fragTransaction.commit();
			        }
				}
			}
		});
        genresLayout.addView(genreRow);
    }
    
    /**
     * Shows a LoadingDialog, then queues one GET on a fresh Volley queue. Volley calls both
     * listeners on the main thread, and each listener closes the dialog first.
     */
    private void loadFeed(String countryName) {
    	String errorMessage = getResources().getString(R.string.loadig_genres);
    	final LoadingDialog progressDialog = new LoadingDialog(getActivity(), errorMessage);
		progressDialog.show();    	
		String url = AppState.buildBillboardUrl(countryName);
		RequestQueue httpRequestQueue = Volley.newRequestQueue(getActivity());
		StringRequest jsonObjRequest = new StringRequest(Request.Method.GET, url,
			new Response.Listener<String>() {
		        public void onResponse(String response) {
		        	if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
		        	if (debug) {
		        		Log.v(tag, "Top 100 Itunes Response: " + response);
		        	}
	        		try {
	        			// new JSONObject throws on a body that is not JSON, and getJSONObject
	        			// throws when "feed" is missing. Either case lands in the catch and shows
	        			// a parse-error alert.
	        			JSONObject json = new JSONObject(response);
	        			if (json != null) {
	        				json = json.getJSONObject("feed");
	        				if (json != null) {
	        					AppState.setTopSongsFeed(json);
	        					loadGenres();
	        				}	
	        			}
	        		}
	        		catch (Exception e) {
	        			if (progressDialog.isShowing()) {
    						progressDialog.dismiss();
	        			}
	        			// The reply can arrive after the user has left, so the alert needs the
	        			// fragment to still be attached before calling getActivity or getString.
	        			if (isAdded()) {
	        				AppState.showAlert(getActivity(), getString(R.string.server_parse_error), false);
	        			}
	        			e.printStackTrace();
	        		}
		        }
		    }, new Response.ErrorListener() {
		        public void onErrorResponse(VolleyError error) {
		        	if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
		        	if (isAdded()) {
		        		String errorMessage = AppState.getErrorMessage(error, getActivity());
		        		AppState.showAlert(getActivity(), errorMessage, false);
		        	}
		        }
			});
		// One retry with backoff multiplier 1.0. Volley adds the timeout times the multiplier
		// before retrying, so the retry waits 100 s and a silent server takes about 150 s to reach
		// onErrorResponse.
		int socketTimeout = 50000; // 50 seconds
		DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
	    jsonObjRequest.setRetryPolicy(policy);
		httpRequestQueue.add(jsonObjRequest);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns the view before the feed arrives. Rows are added later from the response
		// callback.
		View rootView = inflater.inflate(R.layout.fragment_genres, container, false);
		setupView(rootView);
		return rootView;
	}
}
