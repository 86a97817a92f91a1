package com.music.free.player.mp3.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@SuppressLint("UseSparseArrays")
public class SmartPlaylistFragment extends Fragment {

	private String logTag = "Musify";
	private boolean debugMode = AppState.logEnabled;
	/**
	 * Static so that refreshSelectedSong can reach the most recently created list and adapter
	 * without an instance.
	 */
	private static ListView playlistView = null;
	private Context appContext = null;
	private static SongListAdapter songAdapter = null;
	private String selectedSongName = null;
	private List<SongDetail> songs = null;
	private Typeface typeface;

	public SmartPlaylistFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		/* get smart playlist layout view object */
		View layoutView = inflater.inflate(R.layout.fragment_smart_playlist,
				container, false);
		/* call setup views method */
		setupViews(layoutView);
		/* return layout view */
		return layoutView;
	}

	/**
	 * Method used for setup smart/temp playlist view object and manage
	 * operations.
	 * 
	 * @param layoutView
	 */
	private void setupViews(View layoutView) {
		AppState.advanceInteractionCount(true);
		/* get custom typeface */
		typeface = AppState.getTypeface();
		((MainActivity) getActivity()).setAdVisibility(false);
		/* get application context object */
		appContext = getActivity().getApplicationContext();
		/* temporary copy of saved songs list */
		List<SongDetail> playlistSongslist = null;
		/* get music image view object */
		ImageView musicImageView = (ImageView) getActivity().findViewById(
				R.id.music_imageview);
		/* get country image view object */
		ImageView countryImageView = (ImageView) getActivity().findViewById(
				R.id.country_imageview);
		if (musicImageView != null) {
			musicImageView.setVisibility(View.VISIBLE);
		}
		/* get add-song image view */
		ImageView addSongView = AppState
				.getAddSongView();
		/* hide add-song view */
		addSongView.setVisibility(View.GONE);
		/* hide country image view */
		if (countryImageView != null) {
			countryImageView.setVisibility(View.GONE);
		}
		/* set typeface to text views */
		TextView pageTitile = (TextView) getActivity().findViewById(
				R.id.page_name_textview);
		/* set typeface to text views */
		pageTitile.setTypeface(typeface);
		/* set page title on text view */
		pageTitile.setText(getResources().getString(R.string.playlist));
		/* get cached string values */
		Map<String, String> stringCache = AppState.getStringCache();
		/* variable for different favorite type */
		int favType = 0;
		if (stringCache != null) {
			selectedSongName = stringCache.get("playlist_song_name");
			// smart_playlist_position selects the list: 0 is songs rated above 3, 1 is the saved
			// order reversed, 2 is most played and 3 is recently played. It defaults to 0 when
			// missing. Integer.parseInt throws NumberFormatException on a non-numeric value, and
			// any other number leaves the list empty.
			String favTypeString = stringCache.get("smart_playlist_position");
			if (favTypeString != null) {
				favType = Integer.parseInt(favTypeString);
			}
		}
		/* get playlist list view object */
		playlistView = (ListView) layoutView
				.findViewById(R.id.playlist_listview);
		/* create list for smart playlist songs */
		songs = new ArrayList<SongDetail>();
		/* get local saved songs */
		List<SongDetail> savedSongsList = AppState.getSavedSongs();
		// A null or empty saved list leaves songs empty, so the adapter shows no rows.
		if (savedSongsList != null && savedSongsList.size() > 0) {
			/* clear previous song list */
			songs.clear();
			/* create songlist based on favtype */
			if (favType == 0) {
				for (SongDetail song : savedSongsList) {
					/* select songs rated above 3 */
					if (favType == 0 && song.getRating() > 3) {
						songs.add(song);
					}
				}
			} else if (favType == 1) {
				songs.addAll(savedSongsList);
				/* reverse current list to make it in reverse order */
				Collections.reverse(songs);
			} else if (favType == 2) {
				/* create most played songs list */
				playlistSongslist = new ArrayList<SongDetail>();
				playlistSongslist.addAll(savedSongsList);
				if (playlistSongslist != null && playlistSongslist.size() > 0) {
					/* get only most played songs for play count > 0 */
					for (SongDetail song : playlistSongslist) {
						int songPlayCount = song.getPlayCount();
						// Songs with a play count of 0 or less are left out before sorting.
						if (songPlayCount > 0) {
							songs.add(song);
						}
					}
					/* sort songs in descending order */
					sortByPlayCount();
				}
			} else if (favType == 3) {
				/* get recently played songs */
				List<String> recentSongslist = AppState.getRecentPlays();
				Log.v(logTag,
						"Recent Song List Size : "
								+ recentSongslist.size());
				/* create playlistSongslist */
				playlistSongslist = new ArrayList<SongDetail>();
				playlistSongslist.addAll(savedSongsList);
				/* create temp map object for sorting recent songs */
				Map<Integer, SongDetail> tempSongMap = new TreeMap<Integer, SongDetail>();
				if (playlistSongslist != null && playlistSongslist.size() > 0) {
					/* get index of songs from recent songs list */
					for (SongDetail song : playlistSongslist) {
						/* get song id */
						String songId = song.getId();
						if (songId != null) {
							/*
							 * check available song id in recent songs list or
							 * not
							 */
							if (recentSongslist.contains(songId)) {
								/* get index of songid from recentsonglist */
								int songIndex = recentSongslist
										.indexOf(songId);
								Log.v(logTag, "Song Index : " + songIndex);
								/* put index and songdetail into map object */
								tempSongMap.put(songIndex, song);
							}
						}
					}
				}
				if (tempSongMap != null) {
					/* get set of keys from map */
					Set<Integer> keyset = tempSongMap.keySet();
					/* iterate all data from keyset */
					for (int key : keyset) {
						Log.v(logTag, "Key : " + key);
						/* get song from map and add into list */
						songs.add(tempSongMap.get(key));
					}
				}
			}
		}
		/* create adapter for song list */
		songAdapter = new SongListAdapter(appContext, songs,
				selectedSongName);
		/* set song adapter to listview */
		playlistView.setAdapter(songAdapter);
		/* add on item click listener on playlist listview */
		playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (debugMode) {
					Log.v(logTag, "Selected Item Position : " + position);
				}
				/* display song action dialog */
				showSongActionDialog(position);
			}
		});
	}

	/**
	 * Method to display song action dialog on selected listview item.
	 * 
	 * @param position
	 */
	private void showSongActionDialog(final int position) {
		final Dialog dialog = new Dialog(getActivity());
		/* hide title bar of dialog */
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_song_action_dialog);
		/* set not cancelable dialog */
		dialog.setCanceledOnTouchOutside(false);
		/* show dialog */
		dialog.show();
		Typeface typeface = AppState.getTypeface();
		/* get dialog object views */
		Button playSongButton = (Button) dialog
				.findViewById(R.id.play_song_button);
		Button editTagButton = (Button) dialog
				.findViewById(R.id.edit_tag_button);
		Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
		/* apply custom font to dialog buttons */
		playSongButton.setTypeface(typeface);
		editTagButton.setTypeface(typeface);
		cancelButton.setTypeface(typeface);
		/* add onclick listener on dialog buttons */
		playSongButton.setOnClickListener(new View.OnClickListener() {

			// position indexes songs directly, because songs is the same list handed to the
			// adapter.
			@Override
			public void onClick(View view) {
				/* dismiss dialog */
				dialog.dismiss();
				// Running services are stopped before the flags are changed further down, because
				// these checks read the values in effect before this click.
				if (AppState.isSongPlaying()
						|| AppState.isSongPaused()) {
					PlayMusicService.stopAndRelease();
					/* stop service on calling stopservice method */
					appContext.stopService(new Intent(appContext,
							PlayMusicService.class));
				}
				if (AppState.isPlaylistPlaying() || AppState.isPlaylistPaused()) {
					PlayListMusicService.releasePlayer();
					/* stop service on calling stopservice method */
					appContext.stopService(new Intent(appContext,
							PlayListMusicService.class));
				}
				/* store songs list */
				AppState.setSongs(songs);
				/* display music player view */
				android.support.v4.app.FragmentManager fmanager = getActivity().getSupportFragmentManager();
				FragmentTransaction ftransaction = fmanager.beginTransaction();
				/* cache song position */
				AppState.putCachedString(
						"playlist_song_position", "" + position);
				/* cache selected song name */
				AppState.putCachedString(
						"playlist_song_name",
						""
								+ songs.get(position)
										.getTitle());
				/* mark that song is played from smart playlist */
				AppState.putCachedString(
						"from_playlist", "SmartPlayList");
				// These flags are changed only after the checks above have read them.
				AppState.setSongPlaying(false);
				AppState.setPlaylistPlaying(true);
				/* remove all fragments */
				MainActivity.removeFragments(fmanager);
				MusicPlayerFragment2 playPlayList = new MusicPlayerFragment2();
				/* check object for MusicPlayerFragment */
				if (playPlayList != null) {
					/* add MusicPlayerFragment to Activity */
					ftransaction.add(R.id.frame_container, playPlayList,
							"PlayPlayList");
					ftransaction.show(playPlayList);
					ftransaction.commit();
				}
			}
		});
		editTagButton.setOnClickListener(new View.OnClickListener() {

			// position refers to an index in songs, so the list is stored alongside it.
			@Override
			public void onClick(View view) {
				/* dismiss dialog */
				dialog.dismiss();
				/* store songs list */
				AppState.setSongs(songs);
				/* cache selected item position */
				AppState.putCachedString(
						"playlist_song_position", "" + position);
				/* mark that edit tag is opened from smart playlist */
				AppState.putCachedString(
						"from_edittag", "SmartPlaylistDetails");
				/* get current activity fragment manager */
				android.support.v4.app.FragmentManager fragment = getActivity().getSupportFragmentManager();
				/* create transaction for adding edittag fragment */
				FragmentTransaction fragmenttransaction = fragment
						.beginTransaction();
				/* remove available fragments */
				MainActivity.removeFragments(fragment);
				/* create object for fragment */
				EditTagFragment edittagFragment = new EditTagFragment();
				/* check for fragment object */
				if (edittagFragment != null) {
					/* add fragment in transaction */
					fragmenttransaction.add(R.id.frame_container,
							edittagFragment, "EditTag");
					fragmenttransaction.show(edittagFragment);
					fragmenttransaction.commit();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				/* dismiss dialog */
				dialog.dismiss();
			}
		});
		/* show dialog */
		dialog.show();
	}

	/**
	 * Method used to update the selected song on the list adapter.
	 */
	public static void refreshSelectedSong() {
		// Does nothing until a view has been created, or when the string cache is null.
		if (songAdapter != null) {
			Map<String, String> stringCache = AppState.getStringCache();
			if (stringCache != null) {
				String selectedSong = stringCache.get("playlist_song_name");
				songAdapter.setSelectedTitle(selectedSong);
			}
		}
	}

	/**
	 * Method used for sort song list by play count in descending order.
	 */
	public void sortByPlayCount() {
		/* sort list by comparator in ascending order */
		Collections.sort(songs, new Comparator() {

			// The comparison is ascending, and sortByPlayCount reverses the list afterwards to get
			// descending order. Collections.sort is stable, so songs with equal counts end up in
			// reverse of their saved order: counts [2, 5, 2'] sort to [2, 2', 5] and reverse to
			// [5, 2', 2].
			public int compareByPlayCount(SongDetail songA,
					SongDetail songB) {
				return songA.getPlayCount() < songB.getPlayCount() ? -1
						: (songA.getPlayCount() == songB.getPlayCount() ? 0 : 1);
			}

			@Override
			public int compare(Object o1, Object o2) {
				return compareByPlayCount((SongDetail) o1, (SongDetail) o2);
			}
		});
		/* reverse current list to make it in reverse order */
		Collections.reverse(songs);
	}
}
