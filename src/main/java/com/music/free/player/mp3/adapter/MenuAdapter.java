package com.music.free.player.mp3.adapter;

import android.content.Context;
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
import com.music.free.player.mp3.model.NavItem;

import java.util.ArrayList;

/**
 * 
 * Menu Adapter
 * 
 */
public class MenuAdapter extends BaseAdapter {

	/**
	 * Context
	 */
	private Context context;

	/**
	 * Item List
	 */
	private ArrayList<NavItem> items = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param items
	 */
	public MenuAdapter(Context context, ArrayList<NavItem> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Return the Size of Items
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Return the Item at Position
	 */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Return the Position
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * To Inflate the View at Position
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Rows are recycled, and inflation happens only when no old view is offered.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
		}

		/**
		 * Icon Image View
		 */
		final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

		/**
		 * Menu Title
		 */
		TextView title = (TextView) convertView.findViewById(R.id.title);

		title.setText(items.get(position).getTitle());

		// Resetting the resource on each bind also replaces an animation a recycled view may still
		// hold from row 4.
		icon.setImageResource(items.get(position).getIconRes());
		
		int color = AppState.getColor();
		
		// Every icon is tinted with the current app color.
		icon.setColorFilter(color);

		boolean musicPlaying = AppState.isSongPlaying();
		boolean playlistMusicPlaying = AppState.isPlaylistPlaying();

		/**
		 * Check Music is Currently Playing
		 */
		if (musicPlaying || playlistMusicPlaying) {

			/**
			 * Item at Position 4 Shows the Playing Animation
			 */
			if (position == 4) {

				// Only row 4 swaps in the animation, so its meaning depends on the order of items.
				icon.setImageDrawable(context.getResources().getDrawable(
						R.drawable.animation));

				/**
				 * Start the Animation once the View is Ready
				 */
				icon.post(new Runnable() {
					@Override
					public void run() {
						// The cast requires R.drawable.animation to be an AnimationDrawable;
						// another type throws ClassCastException.
						AnimationDrawable frameAnimation = (AnimationDrawable) icon
								.getDrawable();
						// The tint is set on the drawable itself in SRC_ATOP mode, apart from the
						// view's color filter above.
						frameAnimation.setColorFilter(color,
								PorterDuff.Mode.SRC_ATOP);

						frameAnimation.start(); // start the animation
					}
				});
			}
		}

		return convertView;
	}
}
