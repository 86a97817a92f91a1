/*
 * Shows the saved songs whose album matches the name cached under "album_name", highlights the
 * title cached under "playlist_song_name", and on a tap opens a dialog to play the song, edit its
 * tags or cancel. onCreateView inflates the shared playlist layout and hands it to setupView,
 * which reads the string cache, filters AppState.getSavedSongs() and binds a SongListAdapter. Play
 * and edit hand the filtered list and the tapped index to the next screen only through AppState,
 * then swap the frame container's content. The list view and adapter are static, so
 * refreshPlaylistSong can run without an instance.
 */
package com.music.free.player.mp3.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.adapter.SongListAdapter;
import com.music.free.player.mp3.model.SongDetail;
import com.music.free.player.mp3.service.PlayListMusicService;
import com.music.free.player.mp3.service.PlayMusicService;
import com.music.free.player.mp3.database.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumDetailsFragment extends Fragment {	
	/**
	 * Static, so each new instance replaces the list view and adapter of any earlier one, and
	 * refreshPlaylistSong always acts on the latest.
	 */
	private static ListView playlistView;
	/**
	 * Stays null until a setupView runs with both saved songs and a cached album name; while null,
	 * refreshPlaylistSong does nothing.
	 */
	private static SongListAdapter adapter = null;
    private Typeface typeface;
    private String tag = "Musify";
    private boolean debug = AppState.logEnabled;
    private Context context = null;
    /**
     * Read from the cache during setup and given to the adapter as the title to highlight at
     * first.
     */
    private String playlistSongName = null;
    
    /**
     * Lets code outside this fragment move the highlight by re-reading "playlist_song_name" and
     * passing it to the adapter, without rebuilding the list. A null adapter or cache makes it a
     * no-op, and a missing key passes null.
     */
    public static void refreshPlaylistSong() {
    	if (adapter != null) { 
    		Map<String, String> PairMap = AppState.getStringCache();
    	  	if (PairMap != null) {
    	  		String positionstr = PairMap.get("playlist_song_name");
    	  		adapter.setSelectedTitle(positionstr);
    	  	}
    	}
    }
    
    /**
     * Called from onCreateView. It touches activity views and casts the host to MainActivity, so
     * the fragment must already be attached to that activity.
     */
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
	    TextView pageTextView = (TextView)getActivity().findViewById(R.id.page_name_textview);
	    pageTextView.setTypeface(typeface);
	    pageTextView.setText(getResources().getString(R.string.album));
	    AppState.getAddSongView().setVisibility(View.GONE);
	    // Stays null if the cache is missing or lacks "album_name", in which case no adapter is
	    // set and the list stays empty.
	    String albumName = null;
    	Map<String, String> PairMap = AppState.getStringCache();
    	if (PairMap != null) {
    		playlistSongName = PairMap.get("playlist_song_name");
    		albumName = PairMap.get("album_name");
    	}
        playlistView = (ListView)convertView.findViewById(R.id.playlist_listview);
        List<SongDetail> songList = AppState.getSavedSongs();
	    // final so the click listener and the dialog share this exact list. Its indices match the
	    // rows because the adapter is built from it.
	    final List<SongDetail> songs = new ArrayList<SongDetail>();
	    if (songList != null && albumName != null) {
	    	for (SongDetail song : songList) {
	    		// The match ignores case, so an album cached as "Abbey Road" also picks up songs
	    		// tagged "abbey road".
	    		if (song.getAlbum().equalsIgnoreCase(albumName)) {
	    			songs.add(song);
	    		}
	    	}
	    	// Only reached when both inputs exist. Otherwise the static adapter keeps whatever an
	    	// earlier instance set.
	    	adapter = new SongListAdapter(context, songs, playlistSongName);
	    	playlistView.setAdapter(adapter);
	    }
		// The row position is used directly as an index into songs.
		playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				if (debug) {
					Log.v(tag, "Selected Item Position : " + position);
				}
				Log.v(tag, "Song Model Size : " + songs.size());
				showSongDialog(songs, position);
			}
		});
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_smart_playlist, container, false);	
		setupView(rootView);
		return rootView;
	}
	
	/**
	 * Builds a modal dialog with no title that ignores taps outside it, styles its three buttons
	 * with the app typeface and wires their actions. The list and index are copied into finals for
	 * the anonymous listeners.
	 */
	private void showSongDialog(List<SongDetail> songList, int i) {
		final List<SongDetail> songs = songList;
		final int position = i;
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_song_action_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Typeface typeface = AppState.getTypeface();
		Button playSongButton = (Button)dialog.findViewById(R.id.play_song_button);
		Button songTagButton = (Button)dialog.findViewById(R.id.edit_tag_button);
		Button cancelButton = (Button)dialog.findViewById(R.id.cancel_button);
		playSongButton.setTypeface(typeface);
		songTagButton.setTypeface(typeface);
		cancelButton.setTypeface(typeface);
		// Ends any single-song or playlist playback and stops its service before the new playlist
		// is set up.
		playSongButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
	    		if (AppState.isSongPlaying() || AppState.isSongPaused()) {
	    			PlayMusicService.stopAndRelease();
	    			context.stopService(new Intent(context, PlayMusicService.class));
	    		}
	    		if (AppState.isPlaylistPlaying() || AppState.isPlaylistPaused()) {
	    			PlayListMusicService.releasePlayer();
	    			context.stopService(new Intent(context, PlayListMusicService.class));
	    		}
				// Read before any state is cached, so a bad index fails before AppState changes.
				String songName = songs.get(position).getTitle();	       	
		        Log.v(tag , "Song Name : " + songName);
            	AppState.setSongs(songs);
				FragmentManager fragManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragTransaction = fragManager.beginTransaction();
				// The cache holds only strings, so index 3 is stored as "3".
				AppState.putCachedString("playlist_song_position", "" + position);
			    // The title of the song to play is cached as "playlist_song_name".
			    String tempPlaylistSongName = "" + songName;
			    AppState.putCachedString("playlist_song_name", tempPlaylistSongName);
			    
			    // Records the screen that launched the player.
			    AppState.putCachedString("from_playlist", "MusicAlbumList");
	    		// Switches single-song mode off and playlist mode on before the player fragment is
	    		// added.
	    		AppState.setSongPlaying(false);
		        AppState.setPlaylistPlaying(true);
		        // Clears the current fragments before this transaction adds the player under the
		        // tag "PlayPlayList".
		        MainActivity.removeFragments(fragManager);
		        MusicPlayerFragment2 musicSettingFragment = new MusicPlayerFragment2();
		        if (musicSettingFragment != null) {
		        	fragTransaction.add(R.id.frame_container, musicSettingFragment, "PlayPlayList");
					fragTransaction.show(musicSettingFragment);
					fragTransaction.commit();
		        }
			}
		});
		// Publishes the same list and index as play and records the source as "MusicAlbumDetails",
		// but leaves playback untouched before it swaps in EditTagFragment.
		songTagButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				AppState.setSongs(songs);
				AppState.putCachedString("playlist_song_position", "" + position);
				AppState.putCachedString("from_edittag", "MusicAlbumDetails");
				FragmentManager fragManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragTransaction = fragManager.beginTransaction();
		        MainActivity.removeFragments(fragManager);
		        EditTagFragment editTagFragment = new EditTagFragment();
		        if (editTagFragment != null) {
		        	fragTransaction.add(R.id.frame_container, editTagFragment, "EditTag");
					fragTransaction.show(editTagFragment);
					fragTransaction.commit();
		        }
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
