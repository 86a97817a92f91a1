package com.music.free.player.mp3.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.free.player.mp3.R;
import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.database.MusifyDatabase;
import com.music.free.player.mp3.model.SongDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Playlist Song Adapter
 * 
 * 
 */
public class PlaylistSongAdapter extends BaseAdapter {

	/**
	 * Context Object
	 */
	Context context;

	/**
	 * Layout Inflater
	 */
	LayoutInflater inflater;

	/**
	 * Song Items
	 */
	private List<SongDetail> items = null;

	/**
	 * All the Items
	 */
	private ArrayList<SongDetail> allItems;

	/**
	 * Selected Item Title
	 */
	private String selectedTitle = null;

	/**
	 * Delete Mode
	 */
	public boolean deleteMode = false;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param items
	 */
	public PlaylistSongAdapter(Context context, List<SongDetail> items,
			String selectedTitle) {

		// items is the caller's list and is changed in place by filter, clearItems and deletes.
		// allItems is a copy taken here that loses what is deleted or cleared, and filter rebuilds
		// from it.
		this.context = context;
		this.items = items;

		inflater = LayoutInflater.from(this.context);

		allItems = new ArrayList<SongDetail>();
		allItems.addAll(items);

		this.selectedTitle = selectedTitle;
	}

	/**
	 * Get Item at Position
	 * 
	 * @param position
	 * @return
	 */
	public SongDetail getItemAt(int position) {
		return items.get(position);
	}

	/**
	 * Get Items List
	 * 
	 * @return
	 */
	public List<SongDetail> getItems() {
		// Returns the live list, which may currently hold only filtered matches.
		return items;
	}

	/**
	 * Returns Total Items Count
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Get View Item
	 */
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	/**
	 * Get View Item Id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Perform Filter Operation
	 * 
	 * @param text
	 */
	public void filter(String text) {

		// Matching is a case-insensitive substring test in the default locale, so "love" matches
		// "Endless Love". An empty text restores every item in allItems, and a null text throws.
		text = text.toLowerCase(Locale.getDefault());

		/**
		 * Remove any Previous Items in the Items Object
		 */
		items.clear();

		/**
		 * If the Search Text is Empty, show all items
		 */
		if (text.length() == 0) {
			items.addAll(allItems);
		} else {

			/**
			 * Iterate through the Main Object and get only the Searched Items
			 */
			for (SongDetail wp : allItems) {

				/**
				 * If the Song Title contains the Search Text
				 */
				if (wp.getTitle().toLowerCase(Locale.getDefault())
						.contains(text)) {
					items.add(wp);
				}

			}
		}

		/**
		 * Refresh the List View
		 */
		notifyDataSetChanged();
	}

	/**
	 * Enable Delete Mode
	 */
	public void enableDeleteMode() {

		deleteMode = true;

		notifyDataSetChanged();
	}

	/**
	 * Set Selected Item Title
	 */
	public void setSelectedTitle(String title) {
		this.selectedTitle = title;
		notifyDataSetChanged();
	}

	/**
	 * Disable Delete Mode
	 */
	public void disableDeleteMode() {

		deleteMode = false;

		notifyDataSetChanged();
	}

	/**
	 * Clear all the Items
	 */
	public void clearItems() {

		items.clear();
		allItems.clear();

		notifyDataSetChanged();
	}

	/**
	 * View Holder
	 * 
	 */
	public class ViewHolder {

		/**
		 * Icon
		 */
		ImageView icon;

		/**
		 * Title TextView
		 */
		TextView titleView;

		/**
		 * Delete Image View
		 */
		ImageView deleteButton;

		/**
		 * Play ImageView
		 */
		ImageView playButton;

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final ViewHolder holder;

		// Rows are recycled; the holder stored in the tag spares repeated findViewById calls.
		if (view == null) {

			holder = new ViewHolder();

			view = inflater
					.inflate(R.layout.custom_playlist_music_search_row, null);

			/**
			 * Title
			 */
			holder.titleView = (TextView) view
					.findViewById(R.id.song_title_textview);

			/**
			 * Image
			 */
			holder.icon = (ImageView) view.findViewById(R.id.song_imageview);

			/**
			 * Delete Image View
			 */
			holder.deleteButton = (ImageView) view
					.findViewById(R.id.delete_imageview);

			/**
			 * Play ImageView
			 */
			holder.playButton = (ImageView) view
					.findViewById(R.id.play_music_imageview);

			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();
		}

		// Both branches set visibility because a recycled row keeps its earlier state.
		if (deleteMode) {

			/**
			 * Show Delete Button
			 */
			holder.deleteButton.setVisibility(View.VISIBLE);

		} else {

			/**
			 * Hide Delete Button
			 */
			holder.deleteButton.setVisibility(View.GONE);
		}

		// Selection matches by exact title, so every row with that title is treated as selected.
		String title = items.get(position).getTitle();

		if (selectedTitle != null) {

			if (title.equals(selectedTitle)) {

				holder.titleView.setText(title);

				boolean musicPlaying = AppState.isSongPlaying();

				boolean playlistMusicPlaying = AppState.isPlaylistPlaying();

				/**
				 * Check Music is Currently Playing
				 */
				if (musicPlaying || playlistMusicPlaying) {

					// While anything plays, the selected row shows a white-tinted animation on the
					// app color background.
					holder.playButton.setVisibility(View.VISIBLE);

					holder.playButton.setImageResource(R.drawable.animation);

					holder.playButton.post(new Runnable() {
						@Override
						public void run() {
							AnimationDrawable frameAnimation = (AnimationDrawable) holder.playButton
									.getDrawable();
							frameAnimation.setColorFilter(Color.WHITE,
									PorterDuff.Mode.SRC_ATOP);
							frameAnimation.start(); // start the animation
						}
					});

					int color = AppState.getColor();

					view.setBackgroundColor(color);

				} else {
					holder.playButton.setVisibility(View.GONE);
					view.setBackgroundColor(Color.WHITE);
				}

			} else {
				holder.titleView.setText(title);
				// White and a hidden play button clear a highlight left on a recycled row.
				holder.playButton.setVisibility(View.GONE);
				view.setBackgroundColor(Color.WHITE);
			}
		} else {
			holder.titleView.setText(title);
			view.setBackgroundColor(Color.WHITE);
		}

		// The listener is set on every bind so it captures this row's current position.
		holder.deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (AppState.logEnabled) {
					Log.v("Musify", "Delete Button Clicked Postion : "
							+ position);
				}

				/**
				 * Song Detail
				 */
				SongDetail songDetail = items.get(position);

				// The database delete runs first, and the row leaves the list only when the
				// returned status is above 0.
				if (songDetail != null) {

					/**
					 * Database Delete Status
					 */
					int status = MusifyDatabase.deleteSongFromPlaylist(
							songDetail.getId(), songDetail.getPlaylistId(),
							context);

					// Removing shifts later rows up, and notifyDataSetChanged rebinds them so
					// their listeners get new positions.
					if (status > 0) {

						/**
						 * Remove the Row from List View
						 */
						items.remove(position);
						allItems.remove(songDetail);

						/**
						 * Notify the Adapter
						 */
						notifyDataSetChanged();
					}
				}
			}
		});

		return view;
	}
}
