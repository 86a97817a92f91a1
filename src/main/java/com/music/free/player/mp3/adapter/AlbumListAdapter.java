package com.music.free.player.mp3.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.music.free.player.mp3.R;
import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.model.Category;

import java.util.List;

/**
 * Suppressed because getView inflates a fresh row on every call and ignores convertView.
 */
@SuppressLint("ViewHolder")
public class AlbumListAdapter extends BaseAdapter {

	
	/**
	 * Application Context Adapter
	 */
	private Context context;

	/**
	 * Category List
	 */
	private List<Category> artists = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param artists
	 */
	public AlbumListAdapter(Context context, List<Category> artists) {

		this.context = context;

		this.artists = artists;
	}

	/**
	 * Get Count
	 */
	@Override
	public int getCount() {
		// The list passed in is held by reference and must not be null.
		return artists.size();
	}

	/**
	 * Get Item
	 */
	@Override
	public Object getItem(int position) {
		return artists.get(position);
	}

	/**
	 * Get Item Id
	 */
	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids follow list order rather than the entry.
		return position;
	}

	/**
	 * To Get the View of Particular Row
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		/**
		 * Layout Inflater Object
		 */
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/**
		 * Row View of Artist
		 */
		View vi = mInflater
				.inflate(R.layout.custom_artist_list_item, null);

		/**
		 * Process the Category Item List
		 */
		Category category = artists.get(position);

		/**
		 * GroupList Title TextView
		 */
		TextView titleTextview = (TextView) vi.findViewById(R.id.title_textview);

		/**
		 * Typeface
		 */
		Typeface typeface = AppState.getTypeface();

		// A null entry leaves the freshly inflated row with its layout defaults.
		if (category != null) {

			/**
			 * To Set Category Title (GroupList Title)
			 */
			titleTextview.setText(category.getName());

			// Header entries render as group headers: bold, grey background, 18 sp text and 5 px
			// padding. The rest render as children on white, indented 15 px at 14 sp.
			if (category.isHeader()) {

				/**
				 * To Show the GroupList Title in BOLD Format
				 */
				titleTextview.setTypeface(typeface, Typeface.BOLD);

				/**
				 * Text Color
				 */
				titleTextview.setTextColor(Color.BLACK);

				/**
				 * Background
				 */
				titleTextview.setBackgroundColor(Color.LTGRAY);

				/**
				 * Padding
				 */
				titleTextview.setPadding(5, 0, 0, 0);

				/**
				 * Font Size
				 */
				titleTextview.setTextSize(18);
			}

			else {

				/**
				 * Padding
				 */
				titleTextview.setPadding(15, 0, 0, 0);

				/**
				 * To Show the Child Item Title in Normal Format
				 */
				titleTextview.setTypeface(typeface);

				/**
				 * Text Color
				 */
				titleTextview.setTextColor(Color.BLACK);

				/**
				 * Background
				 */
				titleTextview.setBackgroundColor(Color.WHITE);

				/**
				 * Font Size
				 */
				titleTextview.setTextSize(14);
			}
		}

		return vi;
	}
}
