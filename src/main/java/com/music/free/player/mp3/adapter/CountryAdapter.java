package com.music.free.player.mp3.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.free.player.mp3.R;
import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.model.MediaEntry;

import java.util.List;

/**
 * Country Adapter
 * 
 */
public class CountryAdapter extends BaseAdapter {

	/**
	 * Context Object
	 */
	private Context context;

	/**
	 * Country List
	 */
	private List<MediaEntry> countries = null;
	
	
	/**
	 * Keeps the caller's list itself, not a copy, so later edits show after notifyDataSetChanged.
	 */
	public CountryAdapter(Context context , List<MediaEntry> countries){
		
		this.context = context;

		this.countries = countries;
	}
	

	/**
	 * Get Count
	 */
	@Override
	public int getCount() {
		return countries.size();
	}

	/**
	 * Get Item
	 */
	@Override
	public Object getItem(int position) {
		return countries.get(position);
	}

	/**
	 * Get Item Id
	 */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * To Get the View of Particular Row
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		/**
		 * Layout Inflater Object
		 */
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/**
		 * Row View of Country
		 */
		View vi = mInflater.inflate(R.layout.custom_country_listview_row,
				null);

		/**
		 * Process the Country List
		 */
		final MediaEntry country = countries
				.get(position);

		/**
		 * Country Name TextView
		 */
		TextView nameTextview = (TextView) vi
				.findViewById(R.id.country_name_textview);

		/**
		 * Country Flag ImageView
		 */
		ImageView flagImageView = (ImageView) vi
				.findViewById(R.id.country_flag_imageview);

		/**
		 * Country Checked ImageView
		 */
		ImageView checkedImageView = (ImageView) vi
				.findViewById(R.id.country_checked_imageview);

		/**
		 * Typeface
		 */
		Typeface typeface = AppState.getTypeface();

		/**
		 * To Set Country Name Typeface
		 */
		nameTextview.setTypeface(typeface);

		// Rows are inflated anew on every call, ignoring convertView. A null entry keeps the
		// layout defaults; otherwise getName supplies the name and getImageResource the flag
		// drawable resource.
		if (country != null) {

			/**
			 * To Set Country Name
			 */
			nameTextview.setText(country.getName());

			/**
			 * To Set Country Flag Image
			 */
			flagImageView.setImageResource(country.getImageResource());

			/**
			 * To Show / Hide the Checked Imageview (For Previously Selected
			 * Country)
			 */
			if (country.isSelected()) {
				checkedImageView.setVisibility(View.VISIBLE);
			}

			else {
				// GONE rather than INVISIBLE, so an unselected row reserves no space for the check
				// mark.
				checkedImageView.setVisibility(View.GONE);
			}
		}

		return vi;
	}
}
