/*
 * Builds the travel-pharmacy checklist, split into three sections, each with its own clear button.
 * Rows are read once from the database and become ToolItems, and the row's type decides both the
 * section and the layout. Type 0 rows use a link layout: tapping them shows details, either inline
 * on large screens or through ReiseapothekeView.showDetails. Rows of other types toggle their box
 * when tapped. Every change to a box goes through the checkbox listener, which updates the item's
 * state, sends an analytics event named after the section and queues the database write on a
 * shared single-thread writer.
 */
package com.jalreza.android.medicine_036.views.tools;

import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.data.DbWork;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomTableViewReiseapotheke {

	// writes the boxes' states, one after the other
	private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

	private MedicineActivity mActivity;
	private ReiseapothekeView reiseapothekeView;
	private LayoutInflater inflater;
	/**
	 * Holds every ToolItem from all sections in cursor order; clearToolsReiseapo filters this list
	 * by type.
	 */
	ArrayList<ToolItem> viewList;
	private LinearLayout listView1;
	private LinearLayout listView2;
	private LinearLayout listView3;
	private Button buttonClear1;
	private Button buttonClear2;
	private Button buttonClear3;
	private DbWork dbWork;

	public CustomTableViewReiseapotheke(MedicineActivity __activity, ReiseapothekeView view) {
		mActivity = __activity;
		reiseapothekeView = view;
		dbWork = mActivity.getDB();
        inflater = mActivity.getLayoutInflater();
        
		viewList = new ArrayList<ToolItem>();
		
		// The three lists hold the rows of type 0, 1 and 2 in that order.
		listView1 = (LinearLayout) mActivity.findViewById(R.id.TableViewListResults1);
		listView2 = (LinearLayout) mActivity.findViewById(R.id.TableViewListResults2);
		listView3 = (LinearLayout) mActivity.findViewById(R.id.TableViewListResults3);
		
		fillViews();
		
		buttonClear1 = (Button) mActivity.findViewById(R.id.buttonClear1);
		buttonClear2 = (Button) mActivity.findViewById(R.id.buttonClear2);
		buttonClear3 = (Button) mActivity.findViewById(R.id.buttonClear3);

		// Each tag is the section index and equals the ToolItem.type of the rows that button
		// resets.
		buttonClear1.setTag(0);
		buttonClear2.setTag(1);
		buttonClear3.setTag(2);
		
		buttonClear1.setOnClickListener(clearClickListener);
		buttonClear2.setOnClickListener(clearClickListener);
		buttonClear3.setOnClickListener(clearClickListener);
	}
	
	View.OnClickListener clearClickListener = new View.OnClickListener() {

		@Override
	    public void onClick(View v) {
	    	// The tag is stored as an Integer and unboxed here, so button 2 clears only the rows
	    	// of type 1.
	    	int tag = (Integer) v.getTag();
	    	clearToolsReiseapo(tag);
	    }
	};
	
	// listener method for ListView
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent,
				final View v, int position, long arg3) {
		}
	};

	/*
	 * Reset check values in Reiseapotheke
	 */
	public void clearToolsReiseapo(int type){
		for (ToolItem item: viewList) {
			// Only the matching section is reset. Unchecking a checked box fires its listener,
			// which saves 0; boxes that are already unchecked fire nothing.
			if (item.type == type) {
				item.state = 0;
				CheckBox check = (CheckBox) item.view.findViewById(R.id.checkBox1);
				check.setChecked(false);
			}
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
		
		Cursor row = dbWork.getAllToolsReiseapo();
		
		if (row != null) {
			while (row.moveToNext()) {
				int id = row.getInt(row.getColumnIndex("id"));
				// A row with a type outside 0 to 2 still gets a ToolItem in viewList, but the
				// switch places it in no section, so it is never shown.
				int type = row.getInt(row.getColumnIndex("type"));
				int state = row.getInt(row.getColumnIndex("state"));
				String title = row.getString(row.getColumnIndex("title"));
				
				ToolItem item = new ToolItem(id, type, state, title);
				viewList.add(item);
				
				// Each case puts a separator only between rows of its own section, so the first
				// row of each section has no line above it.
				switch (type) {
				case 0: {
							if (listView1.getChildCount() > 0) {
								LinearLayout line = new LinearLayout(mActivity);
								line.setBackgroundColor(0xffaaabad);
								listView1.addView(line, params);
							}
							listView1.addView(item.view);
						}
					break;

				case 1: {
							if (listView2.getChildCount() > 0) {
								LinearLayout line = new LinearLayout(mActivity);
								line.setBackgroundColor(0xffaaabad);
								listView2.addView(line, params);
							}
							listView2.addView(item.view);
						}
					break;

				case 2: {
							if (listView3.getChildCount() > 0) {
								LinearLayout line = new LinearLayout(mActivity);
								line.setBackgroundColor(0xffaaabad);
								listView3.addView(line, params);
							}
							listView3.addView(item.view);
						}
					break;
				}
			}

			row.close();
		}
	}

	private class ToolItem {
		public int id;
		public int type;
		public int state;
		public String title;
		
		public View view;
		
		public ToolItem(int id, int type, int state, String title) {
			this.id = id;
			this.type = type;
			this.state = state;
			this.title = title;
			
			initView();
		}
		
		private void initView() {
			
			int layoutID = 0;
			// Type 0 rows get the link layout, which has the details text and disclosure image
			// used by clickListener; all other types use the plain checkbox layout.
			if (type == 0)
			{
				layoutID = MedicineActivity.getLayoutId("generic_tools_apoteka_link_item");
			}
			else
			{
				layoutID = MedicineActivity.getLayoutId("generic_tools_apoteka_simple_item");
			}

			view = inflater.inflate(layoutID, null);

			TextView name = (TextView) view.findViewById(R.id.TextViewName);
			CheckBox check = (CheckBox) view.findViewById(R.id.checkBox1);
			// the stored state before the listener, so building the row fires no event
			check.setChecked(state != 0);
			check.setOnCheckedChangeListener(changeListener);
			view.setOnClickListener(clickListener);

			name.setText(title);
			
			
		}
		
		CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton cb, final boolean isChecked) {
				
				// The analytics category follows the section. Types other than 1 and 2 fall under
				// the Medikamente path.
				String tableName = "/Tools/Reiseapotheke/Medikamente";
				if (type == 1) {
					tableName = "/Tools/Reiseapotheke/Verbands";
				} else
				if (type == 2) {
					tableName = "/Tools/Reiseapotheke/Sonstige";
				}
				// state is set here so it matches the box, whichever path changed it.
				state = (isChecked)? 1 : 0;
				String action = (isChecked)? "Check" : "Uncheck";
				EasyTracker.getTracker().trackEvent(action, tableName, title, -1);
				
				// one writer thread, so the writes land in the order of the changes
				WRITER.execute(new Runnable() {
					
					@Override
					public void run() {
						// isChecked is final, so each queued write stores the value of its own
						// change.
						dbWork.setToolsReiseapo(id, (isChecked)?1:0);
					}
				});
			}
		};

		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping a type 0 row opens its details instead of toggling the box.
				if (type == 0) {
					// On large screens the details expand inside the row. The HTML is read from
					// the database again on every expand, and the disclosure arrow flips to show
					// the state.
					if (MedicineActivity.is_large_screen) {
						TextView details = (TextView) view.findViewById(R.id.textViewDetails);
						ImageView imageView = (ImageView) view.findViewById(R.id.imageViewDisclose);

						// If the layout has no details view, both branches are skipped and the tap
						// does nothing.
						if (details != null && details.getVisibility() == View.GONE)
						{
							details.setText(Html.fromHtml(mActivity.getDB().getToolsReiseapoData(id)));
							details.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.disclosure_up);
						}
						else if (details != null && details.getVisibility() == View.VISIBLE)
						{
							details.setVisibility(View.GONE);
							imageView.setImageResource(R.drawable.disclosure_down);
						}
					} else {
						// On other screens the parent view shows the details for this id.
						reiseapothekeView.showDetails(id);
					}
				}
				else {
					// XOR with 1 flips the state. setChecked then fires changeListener, which
					// tracks the change and saves it.
					state = (state ^ 1);
					CheckBox check = (CheckBox) view.findViewById(R.id.checkBox1);
					check.setChecked(state != 0);
				}
			}
		};
}
}
