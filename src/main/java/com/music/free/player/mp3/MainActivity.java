/*
 * Runs the app's single screen: a navigation drawer whose rows, the action bar's music icon and
 * the back key each swap one screen fragment into R.id.frame_container. Screens are found and
 * cleared by string tag. Each switch calls removeFragments to drop every known tagged screen and
 * then adds the new one in a second transaction. Playback flags, cached strings, the typeface, the
 * theme color and two shared views live in AppState, which this activity and the fragments both
 * read and write. onBackPressed uses those cached strings to pick a parent screen. A banner ad
 * loads at startup when the device is online, and an interstitial is loaded later from
 * onUserInteraction based on a count that AppState keeps.
 */
package com.music.free.player.mp3;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.music.free.player.mp3.adapter.MenuAdapter;
import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.database.LoadingDialog;
import com.music.free.player.mp3.fragment.AlbumDetailsFragment;
import com.music.free.player.mp3.fragment.AlbumListFragment;
import com.music.free.player.mp3.fragment.ArtistDetailsFragment;
import com.music.free.player.mp3.fragment.ArtistListFragment;
import com.music.free.player.mp3.fragment.BillboardCategoryFragment;
import com.music.free.player.mp3.fragment.BillboardChartFragment;
import com.music.free.player.mp3.fragment.GenresFragment;
import com.music.free.player.mp3.fragment.TopSongsFragment;
import com.music.free.player.mp3.fragment.MusicMenuFragment;
import com.music.free.player.mp3.fragment.MusicPlayerFragment;
import com.music.free.player.mp3.fragment.MusicPlayerFragment2;
import com.music.free.player.mp3.fragment.PlaylistFragment;
import com.music.free.player.mp3.fragment.PlaylistSearchFragment;
import com.music.free.player.mp3.fragment.PrivacyFragment;
import com.music.free.player.mp3.fragment.SearchFragment;
import com.music.free.player.mp3.fragment.SettingFragment;
import com.music.free.player.mp3.fragment.SmartPlaylistFragment;
import com.music.free.player.mp3.fragment.SongListFragment;
import com.music.free.player.mp3.model.NavItem;

import java.util.ArrayList;
import java.util.Map;

public class MainActivity extends FragmentActivity {
	/**
	 * Static so the static startPlayAnimation and refreshMenu can reach it without an activity
	 * reference. It stays null until setupViews creates it, which is why refreshMenu checks for
	 * null.
	 */
	private static MenuAdapter menuAdapter = null;
	private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * A non-null value means a dialog was created by showProgress and not yet cleared by
     * hideProgress. Both methods use it as their guard.
     */
    private LoadingDialog progressDialog = null;
    /**
     * Application context set at the start of setupViews. It is used for network checks and
     * AppState loading, so it is null before setupViews runs.
     */
    private Context appContext;
    private String logTag = "Musify";
    /**
     * Read once when the activity is constructed; later changes to AppState.logEnabled do not
     * affect this instance.
     */
    private boolean debugMode = AppState.logEnabled;
    /**
     * Created only in setupAds, which runs only when the network was available at startup. When
     * offline it stays null, and onUserInteraction checks for that before loading.
     */
    private InterstitialAd interstitialAd = null;
    
    
    /**
     * Removes, in one transaction, every fragment found under the tags listed here. A screen added
     * under a tag missing from this list would survive navigation and stay in the container. It
     * uses commit(), so it must run before the activity saves its instance state, or the fragment
     * manager throws IllegalStateException.
     */
    public static void removeFragments(FragmentManager fm){
    	FragmentTransaction ft = fm.beginTransaction();
    	
    	Fragment genresFragment = fm.findFragmentByTag("Genres");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
		
		genresFragment = fm.findFragmentByTag("ItuneTop");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	genresFragment = fm.findFragmentByTag("SearchMusic");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	genresFragment = fm.findFragmentByTag("PlayMusic");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	genresFragment = fm.findFragmentByTag("Billboard");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	genresFragment = fm.findFragmentByTag("BillboardDetail");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	genresFragment = fm.findFragmentByTag("Music");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	genresFragment = fm.findFragmentByTag("MusicPlaylist");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	genresFragment = fm.findFragmentByTag("PlaylistDetails");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	genresFragment = fm.findFragmentByTag("PlayPlayList");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	genresFragment = fm.findFragmentByTag("SmartPlaylistDetails");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	genresFragment = fm.findFragmentByTag("MusicSong");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	genresFragment = fm.findFragmentByTag("MusicArtist");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	genresFragment = fm.findFragmentByTag("MusicArtistDetails");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	genresFragment = fm.findFragmentByTag("MusicAlbum");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	genresFragment = fm.findFragmentByTag("MusicAlbumDetails");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	genresFragment = fm.findFragmentByTag("EditTag");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	genresFragment = fm.findFragmentByTag("Setting");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	genresFragment = fm.findFragmentByTag("Privacy");
    	if(genresFragment!=null)
    		ft.remove(genresFragment);
    	
    	
		// commit() only queues the transaction. Because this queues before the caller commits its
		// own add, the removals run first, even though callers begin their transaction before
		// calling this method.
		ft.commit();
    }
    
    /**
     * Forwards the tapped row position to selectItem. Positions follow the order in which
     * setupViews adds items to navItems.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	selectItem(position);
        }
    }
    /**
     * Maps a drawer position to an action: 0 genres, 1 chart categories, 2 search, 3 local music
     * menu, 4 now playing, 5 rate the app, 6 settings, 7 privacy. Any other position matches no
     * case, but the row is still checked and the drawer is still closed below.
     */
    private void selectItem(int position){
    	
    	// update the main content by replacing fragments
    	FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = null;
        switch(position){
        case 0:
        	// The removal is queued before ft is committed, so the old screens go away before the
        	// new one appears. The same pattern is used in every case that adds a screen.
        	removeFragments(fm);
        	GenresFragment genres = new GenresFragment();
			 fragment = genres;
			if(fragment!=null){
				ft.add(R.id.frame_container, fragment, "Genres");
				ft.show(fragment);
				ft.commitAllowingStateLoss();
			}
        	break;
        case 1:
        	// Billboard
        	removeFragments(fm);
        	BillboardCategoryFragment billCat = new BillboardCategoryFragment();
			 fragment = billCat;
			if(fragment!=null){
				ft.add(R.id.frame_container, fragment, "Billboard");
				ft.show(fragment);
				ft.commit();
			}
        	break;
        case 2:
        	// Search
        	removeFragments(fm);
        	// Clears the cached search text and records "MenuSearch" as the origin under
        	// "from_search". onBackPressed reads that key, so pressing back from this search sends
        	// the task to the background rather than opening another screen.
        	AppState.putCachedString("search_song","");
        	AppState.putCachedString("from_search", "MenuSearch");
        	
			SearchFragment search = new SearchFragment();
			 fragment = search;
			if(fragment!=null){
				ft.add(R.id.frame_container, fragment, "SearchMusic");
				ft.show(fragment);
				ft.commit();
			}
        	break;
        case 3:
        	// Music - Local
        	removeFragments(fm);
        	MusicMenuFragment menuFragment = new MusicMenuFragment();
			 fragment = menuFragment;
			if(fragment!=null){
				ft.add(R.id.frame_container, fragment, "Music");
				ft.show(fragment);
				ft.commitAllowingStateLoss();
			}
        	break;
        case 4:
        	boolean songPlaying = AppState.isSongPlaying();
    		boolean songPaused = AppState.isSongPaused();
    		boolean playlistPlaying 	   = AppState.isPlaylistPlaying();
    		boolean playlistPaused = AppState.isPlaylistPaused();
        	// Playlist state is checked first, so if both playlist and single-song flags are set,
        	// the playlist player is shown. Paused counts the same as playing here.
        	if(playlistPlaying || playlistPaused){
        		FragmentManager fm1 = getSupportFragmentManager();
                FragmentTransaction ft1 = fm1.beginTransaction();
                Fragment fragment1 = fm1.findFragmentByTag("PlayPlayList");
                // MusicPlayerFragment2 is created only when no fragment carries the "PlayPlayList"
                // tag.
                if(fragment1==null){
                	removeFragments(fm1);
        			ft1.add(R.id.frame_container, new MusicPlayerFragment2(), "PlayPlayList");
        			ft1.commit();
	       		}else{
	       			// An existing player fragment is reused and never recreated. When isVisible() is true,
	       			// this transaction is left unused.
	       			if(!fragment1.isVisible()){
	       	        	removeFragments(fm1);
	       				ft1.show(fragment1);
	       				ft1.commit();
	       			}
	       		}
	       		// The title is set to now playing whether the player was just added, re-shown or
	       		// already visible.
	       		TextView txt = (TextView)findViewById(R.id.page_name_textview);
	   			txt.setTypeface(AppState.getTypeface());
	   			txt.setText(getResources().getString(R.string.now_playing));
        	}else{
	       		if(songPlaying || songPaused){
		        	FragmentManager fm1 = getSupportFragmentManager();
	                FragmentTransaction ft1 = fm1.beginTransaction();
	                Fragment fragment1 = fm1.findFragmentByTag("PlayMusic");
	                
	        		// Same reuse rule as the playlist branch, but this one uses
	        		// MusicPlayerFragment under the "PlayMusic" tag.
	        		if(fragment1==null){
	        			removeFragments(fm1);
	        			ft1.add(R.id.frame_container, new MusicPlayerFragment(), "PlayMusic");
	        			ft1.commit();
	        		}else if(!fragment1.isVisible()){
	        			// The add-song view is the add_song_iv view registered in setupViews,
	        			// which starts GONE. It is made visible only on this reuse path, not when
	        			// a new MusicPlayerFragment is added.
	        			AppState.getAddSongView().setVisibility(View.VISIBLE);
	        			removeFragments(fm1);
	        			ft1.show(fragment1);
	        			ft1.commit();
	        		}
		       		TextView txt = (TextView)findViewById(R.id.page_name_textview);
		   			txt.setTypeface(AppState.getTypeface());
		   			txt.setText(getResources().getString(R.string.now_playing));
	       		}else{
	       			// When nothing is playing or paused, only an alert is shown. The current
	       			// screen stays, and the drawer still closes below.
	       			String message = getResources().getString(R.string.song_playing_message);
	       			AppState.showAlert(this,message, false);
	       		}
        	}
        	break;
        case 5:
        	// Rate the app
        	if(AppState.isNetworkAvailable(appContext)){
	        	Intent rateIntent = new Intent(Intent.ACTION_VIEW);
	            
	            String appPackageName = getPackageName();
	            try {
	            	rateIntent.setData(Uri.parse("market://details?id=" + appPackageName + "&hl=en"));
	            	startActivity(rateIntent);
	           } catch (ActivityNotFoundException anfe) {
	        	   rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en"));
	        	   startActivity(rateIntent);
	            }
	            
        	}else{
        		String message = getResources().getString(R.string.internet_message);
    			AppState.showAlert(this,message, false);
        	}
        	break;
        
        
        case 6:
        	// Setting
        	removeFragments(fm);
        	SettingFragment settingFragment = new SettingFragment();
			 fragment = settingFragment;
			if(fragment!=null){
				ft.add(R.id.frame_container, fragment, "Setting");
				ft.show(fragment);
				ft.commitAllowingStateLoss();
			}
        	break;
        case 7:
        	// Privacy policy
        	removeFragments(fm);
        	PrivacyFragment privacyFragment = new PrivacyFragment();
			 fragment = privacyFragment;
			if(fragment!=null){
				ft.add(R.id.frame_container, fragment, "Privacy");
				ft.show(fragment);
				ft.commitAllowingStateLoss();
			}
        	break;
        
        }

        // update the selected item
        drawerList.setItemChecked(position, true);
        drawerList.setSelection(position);
        drawerLayout.closeDrawer(drawerList);
    }
    
        
    // starts or stops the now-playing animation
    public static void startPlayAnimation(){
    	ImageView imageView = AppState.getAnimationView();
    	if(imageView!=null){
    		imageView.setImageResource(R.drawable.animation);
        	final AnimationDrawable animation = (AnimationDrawable) imageView.getDrawable();
        	
        	boolean songPlaying = AppState.isSongPlaying();
    		boolean playlistPlaying 	   = AppState.isPlaylistPlaying();
    		if(!songPlaying && !playlistPlaying){
    			animation.stop(); 
    		}else{
    			final int primaryColor = AppState.getColor();
    			final PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
    			imageView.post(new Runnable() {
	        		public void run() {
	        			animation.setColorFilter(primaryColor, mode);
	        			animation.start(); 
	        		}
	        	});
    		}
    		// Runs only when the animation view exists, so the drawer rows are redrawn along with
    		// the icon state.
    		refreshMenu();
    	}
    }
    
    /**
     * Asks the drawer adapter to rebind its rows. It is a no-op before setupViews has created
     * menuAdapter.
     */
    public static void refreshMenu(){
    	if(menuAdapter!=null)
    		menuAdapter.notifyDataSetChanged();
    	
    }
    /**
     * Order matters here: appContext is needed by the later loads, and the typeface and color must
     * be in AppState before any view is tinted with AppState.getColor(). When nothing is saved,
     * the color falls back to the red_color string resource.
     */
    private void setupViews(){
    	appContext = getApplicationContext();
    	AppState.loadTypeface(this);
    	AppState.setColor(AppState.getSavedColor(appContext , getResources().getString(R.string.red_color)));

    	
		// getActionBar() depends on onCreate requesting FEATURE_ACTION_BAR before setContentView.
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setHomeButtonEnabled(true);
    	bar.setDisplayShowTitleEnabled(false);
		
		bar.setIcon(R.drawable.ic_drawer);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.custom_actionbar);
		
		// This tinted menu drawable replaces the ic_drawer icon set just above, so the tinted one
		// is the icon finally shown.
		Drawable menuDrawable = getResources().getDrawable(R.drawable.menu);
        int primaryColor = AppState.getColor();
        menuDrawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP); 
		bar.setIcon(menuDrawable);
		
		// add song
		ImageView imageView = (ImageView)findViewById(R.id.add_song_iv);
		// Registered so the player reuse paths in selectItem and the music icon listener can make
		// it visible. It starts GONE.
		AppState.setAddSongView(imageView);
		imageView.setColorFilter(Color.GRAY);
		imageView.setVisibility(View.GONE);
		
		// music
		imageView = (ImageView)findViewById(R.id.music_imageview);
		// Registered as the view that startPlayAnimation animates and tints.
		AppState.setAnimationView(imageView);
		imageView.setColorFilter(primaryColor);
		imageView.setVisibility(View.VISIBLE);
    	// Repeats selectItem case 4 for taps on the music icon, but does not touch the drawer. A
    	// change to one of the two paths has to be mirrored in the other to keep them consistent.
    	imageView.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View view) {
    			
	        			{
	        			boolean songPlaying = AppState.isSongPlaying();
	        			boolean songPaused = AppState.isSongPaused();
	        			boolean playlistPlaying 	   = AppState.isPlaylistPlaying();
	            		boolean playlistPaused = AppState.isPlaylistPaused();
	        	        	if(playlistPlaying || playlistPaused){
	        	        		FragmentManager fm = getSupportFragmentManager();
				                FragmentTransaction ft = fm.beginTransaction();
				                Fragment fragment = fm.findFragmentByTag("PlayPlayList");
				                
				                if(fragment==null){
				        			removeFragments(fm);
				        			ft.add(R.id.frame_container, new MusicPlayerFragment2(), "PlayPlayList");
				        			ft.commit();
					       		}else{
					       			if(!fragment.isVisible()){
					       				removeFragments(fm);
					       				ft.show(fragment);
					       				ft.commit();
					       			}
					       		}
			        	        	TextView txt = (TextView)findViewById(R.id.page_name_textview);
			        	   			txt.setTypeface(AppState.getTypeface());
			        	   			txt.setText(getResources().getString(R.string.now_playing));
	        	        	}else{
						 	       if(songPlaying || songPaused){
						 	        	FragmentManager fm = getSupportFragmentManager();
								        FragmentTransaction ft = fm.beginTransaction();
								        Fragment fragment = fm.findFragmentByTag("PlayMusic");
								        
								        if(fragment==null){
								        	removeFragments(fm);
								        	MusicPlayerFragment fragment1 = new MusicPlayerFragment();
								        	ft.add(R.id.frame_container, fragment1, "PlayMusic");
								    		ft.commit();
								        }else{
								        	if(!fragment.isVisible()){
								        		AppState.getAddSongView().setVisibility(View.VISIBLE);
								        		removeFragments(fm);
									   			ft.show(fragment);
									   			ft.commit();
									        }
								        	
								        }
										TextView txt = (TextView)findViewById(R.id.page_name_textview);
							   			txt.setTypeface(AppState.getTypeface());
							   			txt.setText(getResources().getString(R.string.now_playing));
							   			
							   			
						 	        }else{
						 	        	String message = getResources().getString(R.string.song_playing_message);
						 	        	AppState.showAlert(MainActivity.this,message, false);
						 	        }
	        	        	}
	        			}
				}
			});
				
    	//load fragment
    	String[] navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        // navMenuTitles must hold at least eight entries, or the indexing below throws
        // ArrayIndexOutOfBoundsException.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.list_slidermenu);

        // The order of these eight items defines the positions that selectItem switches on.
        ArrayList<NavItem> navItems = new ArrayList<NavItem>();
        navItems.add(new NavItem(navMenuTitles[0], R.drawable.genres));
        navItems.add(new NavItem(navMenuTitles[1], R.drawable.billboard));
        navItems.add(new NavItem(navMenuTitles[2], R.drawable.search));
        navItems.add(new NavItem(navMenuTitles[3], R.drawable.music));
        navItems.add(new NavItem(navMenuTitles[4], R.drawable.nowplaying));
        navItems.add(new NavItem(navMenuTitles[5], R.drawable.rate_the_app));
        navItems.add(new NavItem(navMenuTitles[6], R.drawable.settings));
        navItems.add(new NavItem(navMenuTitles[7], R.drawable.privacypolicy));
        
        // setup the drawer's list view with items and click listener
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        
        // populate the nav drawer with the custom adapter
        menuAdapter = new MenuAdapter(getApplicationContext(), navItems);
        // The adapter is kept in the static field so refreshMenu can redraw rows from outside this
        // instance.
        drawerList.setAdapter(menuAdapter);
        
        // ActionBarDrawerToggle ties together the the proper interactions between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }
 
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };
        // The toggle receives drawer open and close events. onPostCreate and
        // onConfigurationChanged also forward to it, so it must exist before either of those runs.
        drawerLayout.setDrawerListener(drawerToggle);
        
        // Only this log checks debugMode. The lifecycle logs further down are always written.
        if(debugMode){
        	Log.v(logTag, "Current Country : "+AppState.getSavedCountry(appContext));
        }
        
        
        // Playlists, saved songs and recent plays are loaded whether or not the network is
        // available, and before any screen fragment is added.
        AppState.loadPlaylists(appContext);
        AppState.loadSavedSongs(appContext);
        AppState.loadRecentPlays(appContext);
        
        // The first screen and the ads are set up only when online. Offline, only the alert is
        // shown, nothing is added to the container, and interstitialAd stays null.
        if(AppState.isNetworkAvailable(appContext)){
		    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			GenresFragment fragment = new GenresFragment();
			if(fragment!=null){
					ft.add(R.id.frame_container, fragment, "Genres");
					ft.show(fragment);
					ft.commitAllowingStateLoss();
			}
			setupAds();
        }else{
        	String message = getResources().getString(R.string.internet_message);
 	       	AppState.showAlert(this,message, true);
        }
		    		
		    		
		    		
    }
    
    /**
     * Creates the interstitial with the ad unit id from resources, but does not load it;
     * onUserInteraction does the loading. The bottom banner is requested right away.
     */
    private void setupAds(){
    	interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_key));
        
        AdRequest.Builder adrequestbuilder = new AdRequest.Builder();
		adrequestbuilder = adrequestbuilder.b("");
		AdRequest adRequest = adrequestbuilder.build();
		
        // Declared final so the anonymous listener below can hide this same view.
        final AdView adView = (AdView) findViewById(R.id.ad_view);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
        	@Override
        	public void onAdFailedToLoad(int errorCode) {
        		// Hides the banner when its request fails, so the layout keeps no space for it.
        		adView.setVisibility(View.GONE);
        	}
        	
        	@Override
        	public void b() {
        		adView.setVisibility(View.GONE);
        	}
        });
        
        
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void a() {
                if (interstitialAd.a()) {
                	interstitialAd.b();
                  } 
              }
        });
    }
    
    
    
    public void setAdVisibility(boolean advertisement){
    	AdView adView = (AdView) findViewById(R.id.ad_view);
    	AdView adTopView = (AdView) findViewById(R.id.top_ad_view);
    	if(advertisement){
    		adView.setVisibility(View.GONE);
    		adTopView.setVisibility(View.GONE);
    	}else{
    		adView.setVisibility(View.GONE);
    		adTopView.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Returns early while finishing or when a dialog already exists, so repeated calls show only
     * one dialog until hideProgress clears the field.
     */
    public void showProgress(){
    	if(isFinishing())
    		return;
    	if (progressDialog != null)
			return;
		
    	progressDialog = new LoadingDialog(this, getString(R.string.preparing_song));
    	progressDialog.show();	
    }
    
    /**
     * The field is cleared only when the dialog is showing. If it exists but is not showing, it is
     * kept, and showProgress keeps returning early until the field is cleared.
     */
    public void hideProgress(){
	    if(isFinishing())
			return;
	    if (progressDialog != null && progressDialog.isShowing()) {
	        progressDialog.dismiss();
	        progressDialog = null;
	    }
    }
    
	/**
	 * Finds each tagged fragment, then takes the first branch in this else-if chain whose fragment
	 * is visible. The root screens (genres, settings, privacy, local music menu and chart
	 * categories) send the task to the background. super.onBackPressed() is never called, so if no
	 * listed fragment is visible, the back key does nothing.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = fm.findFragmentByTag("Genres");
		Fragment fragment1 = fm.findFragmentByTag("ItuneTop");
		Fragment fragment2 = fm.findFragmentByTag("Billboard");
		Fragment fragment20 = fm.findFragmentByTag("BillboardDetail");
		Fragment fragment3 = fm.findFragmentByTag("PlayMusic");
		Fragment fragment4 = fm.findFragmentByTag("SearchMusic");
		Fragment fragment5 = fm.findFragmentByTag("Setting");
		Fragment fragment6 = fm.findFragmentByTag("Privacy");
		Fragment fragment7 = fm.findFragmentByTag("Music");
		Fragment fragment8 = fm.findFragmentByTag("MusicPlaylist");
		Fragment fragment9 = fm.findFragmentByTag("PlaylistDetails");
		Fragment fragment10 = fm.findFragmentByTag("PlayPlayList");
		Fragment fragment11 = fm.findFragmentByTag("SmartPlaylistDetails");
		Fragment fragment12 = fm.findFragmentByTag("MusicSong");
		Fragment fragment13 = fm.findFragmentByTag("MusicArtist");
		Fragment fragment14 = fm.findFragmentByTag("MusicArtistDetails");
		Fragment fragment15 = fm.findFragmentByTag("EditTag");
		Fragment fragment16 = fm.findFragmentByTag("MusicAlbum");
		Fragment fragment17 = fm.findFragmentByTag("MusicAlbumDetails");
		if(fragment!=null && fragment.isVisible() || (fragment5!=null && fragment5.isVisible()) || (fragment6!=null && fragment6.isVisible()) 
				|| (fragment7!=null && fragment7.isVisible()) || (fragment2!=null && fragment2.isVisible())){
			moveTaskToBack(true);
		}else if((fragment1!=null && fragment1.isVisible())){
			removeFragments(fm);
        	GenresFragment genres = new GenresFragment();
			 fragment = genres;
			if(fragment!=null){
				ft.add(R.id.frame_container, fragment, "Genres");
				ft.show(fragment);
				ft.commitAllowingStateLoss();
			}
		}else if((fragment20!=null && fragment20.isVisible())){
			removeFragments(fm);
        	BillboardCategoryFragment billCat = new BillboardCategoryFragment();
			 fragment = billCat;
			if(fragment!=null){
				ft.add(R.id.frame_container, fragment, "Billboard");
				ft.show(fragment);
				ft.commit();
			}
		}else if((fragment3!=null && fragment3.isVisible())){
			removeFragments(fm);
			SearchFragment search = new SearchFragment();
			 fragment = search;
			if(fragment!=null){
				ft.add(R.id.frame_container, fragment, "SearchMusic");
				ft.show(fragment);
				ft.commit();
			}
			
		}else if((fragment4!=null && fragment4.isVisible())){
			
        	//check the flag
        	Map<String,String> cache = AppState.getStringCache();
        	if(cache!=null){
        		String fromWhere = cache.get("from_search");
        		if(fromWhere.equals("ItuneSearch")){
        			removeFragments(fm);
					GenresFragment fragment18 = new GenresFragment();
					if(fragment18!=null){
							ft.add(R.id.frame_container, fragment18, "Genres");
							ft.show(fragment18);
							ft.commitAllowingStateLoss();
					}
        		}else if(fromWhere.equals("Top100Search")){
        			removeFragments(fm);
					TopSongsFragment fragment18 = new TopSongsFragment();
					if(fragment18!=null){
							ft.add(R.id.frame_container, fragment18, "ItuneTop");
							ft.show(fragment18);
							ft.commit();
					}
        		}else if(fromWhere.equals("BillBoardSearch")){
        			removeFragments(fm);
					BillboardChartFragment fragment21 = new BillboardChartFragment();
					if(fragment21!=null){
							ft.add(R.id.frame_container, fragment21, "BillboardDetail");
							ft.show(fragment21);
							ft.commit();
					}
        		}else if(fromWhere.equals("MenuSearch")){
        				moveTaskToBack(true);
        		}
        	} 
		}else if((fragment8!=null && fragment8.isVisible()) || (fragment12!=null && fragment12.isVisible()) || (fragment13!=null && fragment13.isVisible())
				|| (fragment16!=null && fragment16.isVisible())){
			removeFragments(fm);
        	MusicMenuFragment menuFragment = new MusicMenuFragment();
			 fragment = menuFragment;
			if(fragment!=null){
				ft.add(R.id.frame_container, fragment, "Music");
				ft.show(fragment);
				ft.commit();
			}
		}else if((fragment9!=null && fragment9.isVisible()) || (fragment11!=null && fragment11.isVisible())){
			removeFragments(fm);
        	PlaylistFragment playlist = new PlaylistFragment();
			 fragment = playlist;
			if(fragment!=null){
				ft.add(R.id.frame_container, fragment, "MusicPlaylist");
				ft.show(fragment);
				ft.commit();
			}
		}else if((fragment14!=null && fragment14.isVisible())){
			removeFragments(fm);
			ArtistListFragment listFragment = new ArtistListFragment();
			 fragment = listFragment;
			if(fragment!=null){
				ft.add(R.id.frame_container, fragment, "MusicArtist");
				ft.show(fragment);
				ft.commit();
			}
		}else if((fragment10!=null && fragment10.isVisible())){
			// Everything is removed before the target is chosen. If the cache is null, or
			// "from_playlist" holds a value none of the five compares match, nothing is added
			// afterwards.
			removeFragments(fm);
			Map<String,String> cache = AppState.getStringCache();
        	if(cache!=null){
        		String whereFrom = cache.get("from_playlist");
        		if(whereFrom!=null){
        			// These compares use equals, so case must match exactly. The edit-tag branch
        			// below uses equalsIgnoreCase.
        			if(whereFrom.equals("CustomPlayList")){
	        			PlaylistSearchFragment playlist4Group = new PlaylistSearchFragment();
	    				 fragment = playlist4Group;
	    				if(fragment!=null){
	    					ft.add(R.id.frame_container, fragment, "PlaylistDetails");
	    					ft.show(fragment);
	    					ft.commit();
	    				}
        			}else if(whereFrom.equals("SmartPlayList")){
        				SmartPlaylistFragment smartPlaylistFragment = new SmartPlaylistFragment();
    		        	fragment = smartPlaylistFragment;
    					if(fragment!=null){
    						ft.add(R.id.frame_container, fragment, "SmartPlaylistDetails");
    		    			ft.show(fragment);
	    					ft.commit();	
    					}
        			}else if(whereFrom.equals("MusicSongList")){
        				SongListFragment songFragment = new SongListFragment();
    		        	fragment = songFragment;
    					if(fragment!=null){
    						ft.add(R.id.frame_container, fragment, "MusicSong");
    		    			ft.show(fragment);
	    					ft.commit();	
    					}
        			}else if(whereFrom.equals("MusicArtistList")){
        				ArtistDetailsFragment artistFragment = new ArtistDetailsFragment();
    		        	fragment = artistFragment;
    					if(fragment!=null){
    						ft.add(R.id.frame_container, fragment, "MusicArtistDetails");
    		    			ft.show(fragment);
	    					ft.commit();	
    					}
        			}else if(whereFrom.equals("MusicAlbumList")){
        				AlbumDetailsFragment albumFragment = new AlbumDetailsFragment();
    		        	fragment = albumFragment;
    					if(fragment!=null){
    						ft.add(R.id.frame_container, fragment, "MusicAlbumDetails");
    		    			ft.show(fragment);
	    					ft.commit();	
    					}
        			}
        		}else{
	        		PlaylistFragment playlist = new PlaylistFragment();
	    			 fragment = playlist;
	    			if(fragment!=null){
	    				ft.add(R.id.frame_container, fragment, "MusicPlaylist");
	    				ft.show(fragment);
	    				ft.commit();
	    			}
        		}
			}
			
			
		}else if((fragment15!=null && fragment15.isVisible())){
			removeFragments(fm);
			
			// Chooses the screen that opened the tag editor from "from_edittag", compared
			// case-insensitively. A missing key falls back to the playlist list.
			Map<String,String> cache = AppState.getStringCache();
        	if(cache!=null){
        		String whereFrom = cache.get("from_edittag");
        		if(whereFrom!=null){
        			if(whereFrom.equalsIgnoreCase("MusicArtistDetails")){
        				ArtistDetailsFragment artistFragment = new ArtistDetailsFragment();
    		        	fragment = artistFragment;
    					if(fragment!=null){
    						ft.add(R.id.frame_container, fragment, "MusicArtistDetails");
    		    			ft.show(fragment);
	    					ft.commit();	
    					}
        			}else if(whereFrom.equalsIgnoreCase("PlaylistDetails")){
        				PlaylistSearchFragment playlist4Group = new PlaylistSearchFragment();
    					 fragment = playlist4Group;
    					if(fragment!=null){
    						ft.add(R.id.frame_container, fragment, "PlaylistDetails");
    						ft.show(fragment);
    						ft.commit();
    					}
        			}else if(whereFrom.equalsIgnoreCase("SmartPlaylistDetails")){
        				SmartPlaylistFragment smartPlaylistFragment = new SmartPlaylistFragment();
    		        	fragment = smartPlaylistFragment;
    					if(fragment!=null){
    						ft.add(R.id.frame_container, fragment, "SmartPlaylistDetails");
    		    			ft.show(fragment);
	    					ft.commit();	
    					}
        			}else if(whereFrom.equalsIgnoreCase("MusicSong")){
        				SongListFragment songFragment = new SongListFragment();
    		        	fragment = songFragment;
    					if(fragment!=null){
    						ft.add(R.id.frame_container, fragment, "MusicSong");
    		    			ft.show(fragment);
	    					ft.commit();	
    					}
        			}else if(whereFrom.equalsIgnoreCase("MusicAlbumDetails")){
        				AlbumDetailsFragment albumFragment = new AlbumDetailsFragment();
    		        	fragment = albumFragment;
    					if(fragment!=null){
    						ft.add(R.id.frame_container, fragment, "MusicAlbumDetails");
    		    			ft.show(fragment);
	    					ft.commit();	
    					}
        			}
        			
        		}else{
        			PlaylistFragment playListFrag = new PlaylistFragment();
        			 fragment = playListFrag;
        			if(fragment!=null){
        				ft.add(R.id.frame_container, fragment, "MusicPlaylist");
        				ft.show(fragment);
        				ft.commit();
        			}
        		}
        	}
		}else if((fragment17!=null && fragment17.isVisible())){
			removeFragments(fm);
			AlbumListFragment artistDetails = new AlbumListFragment();
			 fragment = artistDetails;
			if(fragment!=null){
				ft.add(R.id.frame_container, fragment, "MusicAlbum");
				ft.show(fragment);
				ft.commit();
			}
		}
	}
   
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
        // drawerToggle is created in setupViews, which onCreate calls, so it exists before any
        // configuration change is delivered.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        drawerToggle.onConfigurationChanged(newConfig);
    }
    @Override
	protected void onCreate(Bundle savedInstanceStates) {
		super.onCreate(savedInstanceStates);
        // requestFeature has to come before setContentView, or the platform throws. setupViews has
        // to come after it, because it looks up views in activity_main.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_main);
		com.b.a.a.a(this);
		setupViews();
	}
    
    @Override
    public void onDestroy() {
    	Log.v(logTag, "onDestroy Called");
		super.onDestroy();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The toggle handles a tap on the home icon by opening or closing the drawer. Every other
    	// item falls to the default case and the superclass.
    	boolean flag = false;
      // Pass the event to ActionBarDrawerToggle, if it returns
      // true, then it has handled the app icon touch event
      if (drawerToggle.onOptionsItemSelected(item)) {
        flag = true;
      }else{
        switch(item.getItemId()) {
            default:
            	flag = super.onOptionsItemSelected(item);
          }
      }
      return flag;
    }
	@Override
	public void onPause() {
		Log.v(logTag, "onPause Called");
		super.onPause();
	}
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after onCreate and any state restore, so the drawer indicator matches whether the
        // drawer is open.
        drawerToggle.syncState();
    }
    @Override
	public void onResume() {
		Log.v(logTag, "onResume Called");
		super.onResume();
	}	
	@Override
	public void onStart(){
		Log.v(logTag, "OnStart Called");
		super.onStart();
	}
	@Override
	public void onStop() {
		Log.v(logTag, "onStop Called");
		super.onStop();
	}
	@Override
	public void onUserInteraction(){
		super.onUserInteraction();
		// AppState keeps the count. This method only reads it and, in the second branch, asks
		// AppState to advance it. loadAd only requests the interstitial, and showing it is left to
		// its listener set in setupAds.
		int count = AppState.getInteractionCount();
		// Worked example: with showFirstInterstitial set, the first count above 1 (say 2) loads
		// the interstitial once and clears the flag. After that nothing loads until the count from
		// AppState passes 9; then each interaction loads one and calls
		// advanceInteractionCount(false).
		// Because of the else-if, a set flag with a count over 9 takes only the first branch.
		if(count>1 && AppState.showFirstInterstitial){
			AppState.showFirstInterstitial = false;
			if(interstitialAd!=null){
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}
		}else if(count>9){
			if(interstitialAd!=null){
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}
			AppState.advanceInteractionCount(false);
		}
	}
}
