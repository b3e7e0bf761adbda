/*
 * A LinearLayout that inflates "sdk_map_popup_list" into itself and binds its ListView to the maps
 * returned by FurMitgliederConcreteView.getAllVerwalts(). Each row shows the "vorname" and
 * "adresse" values on two text lines. The list is held in a static field, so all instances share
 * whichever list was assigned last. getMapList hands the ListView to callers.
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.MedicineActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SdkMapListContainer extends LinearLayout {
	private LayoutInflater mInflater;
	private ListView lvVerwalt;
	private static List<HashMap<String, String>> verwalts = new ArrayList<HashMap<String, String>>();
	private Context mContext;
	
	public SdkMapListContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mInflater.inflate(MedicineActivity.getLayoutId("sdk_map_popup_list"), this);
		
		lvVerwalt = (ListView) findViewById(R.id.lvSdkMap);
		// These keys map in order onto verwaltFirstLine and verwaltSecondLine in each row.
		String[] from = new String[]{"vorname", "adresse"};
		verwalts = FurMitgliederConcreteView.getAllVerwalts();

		SimpleAdapter adapter = new SimpleAdapter(
							mContext,
							verwalts, 
							MedicineActivity.getLayoutId("verwalt_map_list_item"), 
							from, 
							new int[] {R.id.verwaltFirstLine, R.id.verwaltSecondLine});
		
		lvVerwalt.setAdapter(adapter);
	}
	
	public ListView getMapList() {
		return this.lvVerwalt;
	}
}
