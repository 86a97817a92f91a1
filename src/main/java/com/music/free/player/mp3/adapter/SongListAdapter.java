package com.music.free.player.mp3.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.free.player.mp3.R;
import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.model.SongDetail;

import java.util.List;

/**
 * Song List Adapter
 * 
 * 
 */
public class SongListAdapter extends BaseAdapter {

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
	 * Selected Item Title
	 */
	private String selectedTitle = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param items
	 */
	public SongListAdapter(Context context, List<SongDetail> items,
			String selectedTitle) {

		this.context = context;

		// Holds the caller's list itself, not a copy.
		this.items = items;

		inflater = LayoutInflater.from(this.context);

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
	 * View Holder
	 * 
	 */
	public class ViewHolder {

		/**
		 * Title TextView
		 */
		TextView titleView;

		/**
		 * Play ImageView
		 */
		ImageView playButton;

	}

	/**
	 * Set Selected Item
	 * 
	 * @param title
	 */
	public void setSelectedTitle(String title) {
		// Null clears the highlight, so every row then gets a white background.
		this.selectedTitle = title;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		final ViewHolder holder;

		// Rows are recycled through the holder in the tag. The row layout is shared with the
		// playlist adapter, and this adapter leaves its delete button as the layout sets it.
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
			 * Play ImageView
			 */
			holder.playButton = (ImageView) view
					.findViewById(R.id.play_music_imageview);

			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();
		}

		String title = items.get(position).getTitle();

		if (selectedTitle != null) {

			// Exact title match, so duplicate titles all count as selected.
			if (title.equals(selectedTitle)) {

				holder.titleView.setText(title);

				boolean musicPlaying = AppState.isSongPlaying();

				boolean playlistMusicPlaying = AppState.isPlaylistPlaying();

				/**
				 * Check Music is Currently Playing
				 */
				if (musicPlaying || playlistMusicPlaying) {

					holder.playButton.setVisibility(View.VISIBLE);

					holder.playButton.setImageResource(R.drawable.animation);

					holder.playButton.post(new Runnable() {
						@Override
						public void run() {
							// The cast requires R.drawable.animation to be an AnimationDrawable;
							// another type throws ClassCastException.
							AnimationDrawable frameAnimation = (AnimationDrawable) holder.playButton
									.getDrawable();
							frameAnimation.setColorFilter(Color.WHITE,
									PorterDuff.Mode.SRC_ATOP);
							frameAnimation.start(); // start the animation
						}
					});

					int color = AppState.getColor();

					// The selected row, while playing, takes the app color as background with the
					// animation tinted white.
					view.setBackgroundColor(color);

				} else {
					holder.playButton.setVisibility(View.GONE);
					view.setBackgroundColor(Color.WHITE);
				}

			} else {
				// White and a hidden play button clear a highlight left on a recycled row.
				holder.titleView.setText(title);
				holder.playButton.setVisibility(View.GONE);
				view.setBackgroundColor(Color.WHITE);
			}
		} else {
			holder.titleView.setText(title);
			view.setBackgroundColor(Color.WHITE);
		}

		return view;
	}

}
