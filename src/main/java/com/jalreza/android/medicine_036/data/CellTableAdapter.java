/*
 * List adapter that draws each row as a name plus twelve monthly cells, colouring each cell from
 * the row map's month value. The first and last positions are rendered as invisible image views
 * instead of rows. Other positions recycle inflated rows through a ViewHolder tag. setCellImage
 * picks the cell drawable from the value and from whether the screen layout is large.
 */
package com.jalreza.android.medicine_036.data;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.MedicineActivity;

import java.util.List;
import java.util.Map;

public class CellTableAdapter extends SimpleAdapter {

	/**
	 * The same list passed to SimpleAdapter, kept to read rows and the list size directly.
	 */
	private List<? extends Map<String, ?>> Data;
	private LayoutInflater mInflater;
	private Context context;
	
	public CellTableAdapter(Context context, List<? extends Map<String, ?>> Data,
			int resource, String[] from, int[] to) {
		super(context, Data, resource, from, to);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.Data = Data;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The first and last entries are never drawn as rows; they become invisible spacers
		// carrying the calendar background, so the contents of their maps are never read.
		if (position == 0 || position == (Data.size()-1)) {
			ImageView icon = new ImageView(context);
			icon.setVisibility(View.INVISIBLE);
			icon.setBackgroundResource(R.drawable.calendar_bgr);
			return icon;
		}
		
		final ViewHolder holder;

		// Spacer views carry no tag, so if one comes back as convertView it is not reused, and a
		// fresh row is inflated instead.
		if (convertView == null || convertView.getTag() == null) {

			convertView = mInflater.inflate(MedicineActivity.getLayoutId("cells_list_item"),
					null);

			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.cellsListItemText);

			holder.jan = (ImageView) convertView.findViewById(R.id.listItemCell1);
			holder.feb = (ImageView) convertView.findViewById(R.id.listItemCell2);
			holder.mar = (ImageView) convertView.findViewById(R.id.listItemCell3);
			holder.apr = (ImageView) convertView.findViewById(R.id.listItemCell4);
			holder.mai = (ImageView) convertView.findViewById(R.id.listItemCell5);
			holder.jun = (ImageView) convertView.findViewById(R.id.listItemCell6);
			holder.jul = (ImageView) convertView.findViewById(R.id.listItemCell7);
			holder.aug = (ImageView) convertView.findViewById(R.id.listItemCell8);
			holder.sep = (ImageView) convertView.findViewById(R.id.listItemCell9);
			holder.okt = (ImageView) convertView.findViewById(R.id.listItemCell10);
			holder.nov = (ImageView) convertView.findViewById(R.id.listItemCell11);
			holder.dez = (ImageView) convertView.findViewById(R.id.listItemCell12);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every non-spacer row map needs non-null values for name and all twelve month keys, since
		// each is read with toString().
		Map<String, ?> row = Data.get(position);
		holder.name.setText(row.get("name").toString());

		setCellImage(holder.jan,row.get("jan").toString());
		setCellImage(holder.feb,row.get("feb").toString());
		setCellImage(holder.mar,row.get("mar").toString());
		setCellImage(holder.apr,row.get("apr").toString());
		setCellImage(holder.mai,row.get("mai").toString());
		setCellImage(holder.jun,row.get("jun").toString());
		setCellImage(holder.jul,row.get("jul").toString());
		setCellImage(holder.aug,row.get("aug").toString());
		setCellImage(holder.sep,row.get("sep").toString());
		setCellImage(holder.okt,row.get("okt").toString());
		setCellImage(holder.nov,row.get("nov").toString());
		setCellImage(holder.dez,row.get("dez").toString());

		return convertView;

	}

	/**
	 * Values "0" and "1" pick the red-grey and red cells, and anything else gets the grey cell; on
	 * large screens the xlarge variants are used. The screen size is read from the configuration
	 * on every call.
	 */
	private void setCellImage(ImageView imgView, String curValue){
		int screenSize = (context.getResources().getConfiguration().screenLayout &
								Configuration.SCREENLAYOUT_SIZE_MASK);
		
		if(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE){
			
			if(curValue.equalsIgnoreCase("0"))
				imgView.setBackgroundResource(R.drawable.cell_red_grey_xlarge);
			else if(curValue.equalsIgnoreCase("1"))
				imgView.setBackgroundResource(R.drawable.cell_red_xlarge);
			else
				imgView.setBackgroundResource(R.drawable.cell_grey_xlarge);
		}
		else{
			if(curValue.equalsIgnoreCase("0"))
				imgView.setBackgroundResource(R.drawable.cell_red_grey);
			else if(curValue.equalsIgnoreCase("1"))
				imgView.setBackgroundResource(R.drawable.cell_red);
			else
				imgView.setBackgroundResource(R.drawable.cell_grey);
		}
		
	}
	/**
	 * Caches one row's name field and its twelve cell views in month order, stored as the row
	 * view's tag.
	 */
	static class ViewHolder {

		TextView name;
		ImageView jan;
		ImageView feb;
		ImageView mar;
		ImageView apr;
		ImageView mai;
		ImageView jun;
		ImageView jul;
		ImageView aug;
		ImageView sep;
		ImageView okt;
		ImageView nov;
		ImageView dez;
	}

}
