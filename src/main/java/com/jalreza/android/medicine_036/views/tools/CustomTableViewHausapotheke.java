/*
 * Builds the home-pharmacy checklist. It makes one checkbox row per database row and stacks the
 * rows in a single LinearLayout, with thin separator lines between them. Each box's state is kept
 * both in memory and in the database. fillViews reads the cursor once, from the constructor, and
 * makes a ToolItem for each row; each ToolItem inflates its own view and owns its listeners.
 * Tapping a row or its box, or pressing the clear button, ends in the checkbox listener. That
 * listener updates the item's state, sends an analytics event and queues the database write on the
 * shared single-thread writer.
 */
package com.jalreza.android.medicine_036.views.tools;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.data.DbWork;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Custom TableView for Hausapotheke tool
 */
public class CustomTableViewHausapotheke {

	// writes the boxes' states, one after the other
	private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

	private MedicineActivity mActivity;
	private HausapothekeView hausapothekeView;
	private LayoutInflater inflater;
	/**
	 * Holds every ToolItem in cursor order; clearToolsHausapo walks this list to reset the rows.
	 */
	ArrayList<ToolItem> viewList;
	private Button buttonClear1;
	private LinearLayout listView1;
	private DbWork dbWork;
	
	public CustomTableViewHausapotheke(MedicineActivity __activity, HausapothekeView view) {
		mActivity = __activity;
		hausapothekeView = view;
		dbWork = mActivity.getDB();
		inflater = mActivity.getLayoutInflater();
		
		viewList = new ArrayList<ToolItem>();
		
		listView1 = (LinearLayout) mActivity.findViewById(R.id.TableViewListResults1);
		
		// Runs only after listView1 has been found, because fillViews adds every row to it.
		fillViews();
		
		buttonClear1 = (Button) mActivity.findViewById(R.id.buttonClear1);
		// The tag matches the section index that the Reiseapotheke clear buttons use; the listener
		// here does not read it and always resets every row.
		buttonClear1.setTag(0);
		buttonClear1.setOnClickListener(clearClickListener);
	}

	View.OnClickListener clearClickListener = new View.OnClickListener() {

		@Override
	    public void onClick(View v) {
	    	clearToolsHausapo();
	    }
	};

	/*
	 * Reset States in Apoteka
	 */
	public void clearToolsHausapo(){
		// Changing a box from checked to unchecked fires its change listener, which queues the
		// zero state for the database. Boxes that are already unchecked fire nothing, so only real
		// changes are written.
		for (ToolItem item: viewList) {
			item.state = 0;
			CheckBox check = (CheckBox) item.view.findViewById(R.id.checkBox1);
			check.setChecked(false);
		}
	}
	
	////////////////////////////////////////////////////////////
	// UI methods
	////////////////////////////////////////////////////////////
	
	/*
	 * Fill views with data
	 */
	private void fillViews() {

		// Layout for the separators: full width and 1 pixel high.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
		
		Cursor row = dbWork.getAllToolsHausapo();
		
		if (row != null) {
			while (row.moveToNext()) {
				int id = row.getInt(row.getColumnIndex("id"));
				int state = row.getInt(row.getColumnIndex("state"));
				String title = row.getString(row.getColumnIndex("title"));
				
				// The type is passed as 0 because this list has only one section.
				ToolItem item = new ToolItem(id, 0, state, title);
				viewList.add(item);
				
				// A separator goes before every row except the first, so three rows give row,
				// line, row, line, row: five children.
				if (listView1.getChildCount() > 0) {
					LinearLayout line = new LinearLayout(mActivity);
					line.setBackgroundColor(0xffaaabad);
					listView1.addView(line, params);
				}
				listView1.addView(item.view);
			}

			row.close();
		}
	}

	/**
	 * One checklist row. state mirrors the box as 0 or 1, and id is the database key used for
	 * writes.
	 */
	private class ToolItem {
		public int id;
		public int state;
		public String title;
		
		public View view;
		
		public ToolItem(int id, int type, int state, String title) {
			this.id = id;
			this.state = state;
			this.title = title;
			
			initView();
		}
		
		private void initView() {
			
			view = inflater.inflate(MedicineActivity.getLayoutId("generic_tools_apoteka_simple_item"), null);

			TextView name = (TextView) view.findViewById(R.id.TextViewName);
			CheckBox check = (CheckBox) view.findViewById(R.id.checkBox1);
			// The stored state is set before the listener, so building the row fires no event.
			check.setChecked(state != 0);
			check.setOnCheckedChangeListener(changeListener);
			view.setOnClickListener(clickListener);

			name.setText(title);
		}
		
		CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton cb, final boolean isChecked) {
				
				// state is set here so it matches the box, whichever path changed the box.
				state = (isChecked)? 1 : 0;
				String action = (isChecked)? "Check" : "Uncheck";
				// The event category is the tracking name of the activity's current middle view.
				EasyTracker.getTracker().trackEvent(action, mActivity.getMiddleView().trackingName,
						title, -1);
				
				// The writer thread keeps the database write off the UI thread, one change after
				// the other in the order they were made.
				WRITER.execute(new Runnable() {
					
					@Override
					public void run() {
						// isChecked is captured as final, so the queued write stores the value of
						// this change even if the box changes again before the write runs.
						dbWork.setToolsHausapo(id, (isChecked)?1:0);
					}
				});
			}
		};

		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// XOR with 1 flips 0 to 1 and 1 to 0. setChecked then fires changeListener, which
				// sets state again and saves it.
				state = (state ^ 1);
				CheckBox check = (CheckBox) view.findViewById(R.id.checkBox1);
				check.setChecked(state != 0);
			}
		};
}
}
