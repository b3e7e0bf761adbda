/*
 * SimpleAdapter for a month list whose first and last positions are invisible placeholder images
 * with the calendar background. Every other position reuses or inflates the "month_list_item"
 * layout, caches its text and cell views in a ViewHolder tag, and fills them from the row map's
 * "name" and "cell" values.
 */
package com.jalreza.android.medicine_036.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.MedicineActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthListAdapter extends SimpleAdapter {
	private LayoutInflater mInflater; // The layout inflater to inflate custom
										// views
	private List<? extends Map<String, ?>> Data; // The data to use for the list adapter
	private Context context;

	public MonthListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Data = data;
		this.context = context;
	}

	// Loads the drawable for the row and sets it accordingly
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Placeholders carry no tag, so when one is recycled as convertView the null-tag check
		// below inflates a fresh row instead of casting it.
		if (position == 0 || position == Data.size()-1) {
			ImageView i = new ImageView(context);
			i.setVisibility(View.INVISIBLE);
			i.setBackgroundResource(R.drawable.calendar_bgr);
			return i;
		}

		if ((convertView != null) && (convertView.getTag() != null)) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(MedicineActivity.getLayoutId("month_list_item"), null);
			holder = new ViewHolder();

			holder.name = (CheckedTextView) convertView
					.findViewById(R.id.monthListItemText);
			holder.cell = (ImageView) convertView
					.findViewById(R.id.listItemCell);

			convertView.setTag(holder);
		}

		// Each row map must contain both "name" and "cell" keys; a missing one makes toString
		// throw.
		HashMap currentItem = (HashMap) Data.get(position);

		holder.name.setText(currentItem.get("name").toString());
		setCellImage(holder.cell, currentItem.get("cell").toString());

		return convertView;
	}

	private void setCellImage(ImageView i, String val) {
		// "0" gives the red-grey cell, "1" the red cell, and any other text the grey cell.
		if (val.equalsIgnoreCase("0")) {
			i.setBackgroundResource(R.drawable.cell_red_grey);
		} else if (val.equalsIgnoreCase("1")) {
			i.setBackgroundResource(R.drawable.cell_red);
		} else {
			i.setBackgroundResource(R.drawable.cell_grey);
		}
	}

	static class ViewHolder {
		CheckedTextView name;
		ImageView cell;
	}

}
