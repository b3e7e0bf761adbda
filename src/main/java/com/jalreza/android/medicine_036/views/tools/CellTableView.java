/*
 * Shows a table of named rows with one value per month, drawn from the pollen list (type 0) or the
 * season list (other types), in two tabs. The first tab is a year overview of row names; the
 * second lists each row's value for one month. The constructor replaces the activity's content
 * with the inflated layout, looks up its views in setupView, then fills both lists.
 * updateMonthList rebuilds the month view from scratch whenever the month or the selected row
 * changes, and the fields month and curPosition hold the state that the list and arrow listeners
 * share.
 */
package com.jalreza.android.medicine_036.views.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.CellTableAdapter;
import com.jalreza.android.medicine_036.data.CellTableCtrl;
import com.jalreza.android.medicine_036.data.MonthListAdapter;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CellTableView extends MiddleViewTemplate {

	private static final int PIXELS_FROM_TOP = 24;
	/**
	 * These are column indices into each row array from the controller: index 0 holds the name and
	 * indices 1 to 12 hold January to December, so a month number from 1 to 12 doubles as its
	 * column index.
	 */
	private static final int KEY_NAME = 0;
	private static final int KEY_JAN = 1;
	private static final int KEY_FEB = 2;
	private static final int KEY_MAR = 3;
	private static final int KEY_APR = 4;
	private static final int KEY_MAI = 5;
	private static final int KEY_JUN = 6;
	private static final int KEY_JUL = 7;
	private static final int KEY_AUG = 8;
	private static final int KEY_SEP = 9;
	private static final int KEY_OKT = 10;
	private static final int KEY_NOV = 11;
	private static final int KEY_DEZ = 12;
	private ListView cellsList, monthList;
	private CellTableCtrl cellTableCtrl;
	private LinearLayout tab1, tab2;
	private Button buttonTab1, buttonTab2;
	private ImageButton btnArrowLeft, btnArrowRight;
	private TextView tvMonth;
	private String[] months;
	private Calendar calendar;
	private int month, curPosition, cellTableType;
	private LayoutInflater inflater;

	public CellTableView(MedicineActivity activity, int cellTableType) {
		super(activity, -1, true, R.string.topPanelLabelMenuBack, -1);
		// A type other than 0 or 1 gets no tracking name assigned here.
		if (cellTableType == 0)
			trackingName = "/Tools/Pollenflugkalender";
		else if (cellTableType == 1)
			trackingName = "/Tools/Saisontabelle";
		EasyTracker.getTracker().trackPageView(trackingName);

		this.cellTableType = cellTableType;
		curPosition = 0;
		iLabelResId = R.string.tab_jahresubersicht;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The layout must be added before setupView, because setupView finds its views through the
		// activity's findViewById.
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(
				inflater.inflate(
						MedicineActivity.getLayoutId("content_cell_table"),
						null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		setupView();
		cellTableCtrl = new CellTableCtrl(mActivity);
		months = mActivity.getResources().getStringArray(R.array.months_long);
		calendar = Calendar.getInstance();
		// Calendar months run from 0 to 11, so adding 1 gives 1 to 12; the same number indexes the
		// months array, whose entry 0 this class never reads.
		month = calendar.get(Calendar.MONTH) + 1;
		tvMonth.setText(months[month]);
		updateCellTable(cellTableType);
		updateMonthList(month, cellTableType, curPosition);
		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_TOOLS);
	}

	@Override
	public int getSmartAdPageID() {
		return cellTableType == 0 ? SmartAdServerHelper.PAGE_ID_TOOLS_POLLENFUGKALENDAR
				: SmartAdServerHelper.PAGE_ID_TOOLS_SAISONTABELLE;
	}

	@Override
	public String getKeyword() {
		return cellTableType == 0 ? "pollenflugkalender"
				: "saisontabelle";
	}

	/**
	 * Binds the views and their listeners; tab 1's button starts with the active background, while
	 * tab 2's keeps its default.
	 */
	public void setupView() {

		tab1 = (LinearLayout) mActivity.findViewById(R.id.linearLayoutTab1);
		tab2 = (LinearLayout) mActivity.findViewById(R.id.linearLayoutTab2);

		buttonTab1 = (Button) mActivity.findViewById(R.id.btnTop0);
		buttonTab1.setOnClickListener(tabClickListener);
		buttonTab1.setText(R.string.tab_jahresubersicht);
		buttonTab1.setBackgroundResource(R.drawable.tab_view_active_background);
		buttonTab2 = (Button) mActivity.findViewById(R.id.btnTop1);
		buttonTab2.setOnClickListener(tabClickListener);
		if (cellTableType == 0)
			buttonTab2.setText(R.string.tab_monatsubersicht);
		else
			buttonTab2.setText(R.string.tab_aktuellerMonat);

		cellsList = (ListView) mActivity.findViewById(R.id.cellsList);
		monthList = (ListView) mActivity.findViewById(R.id.monthList);
		monthList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		btnArrowLeft = (ImageButton) mActivity.findViewById(R.id.btnArrowLeft);
		btnArrowRight = (ImageButton) mActivity
				.findViewById(R.id.btnArrowRight);
		tvMonth = (TextView) mActivity.findViewById(R.id.tvMonth);

		cellsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Selecting a row in the year overview resets the month view to the current month,
				// scrolls it to the same row, checks that row and switches to the second tab.
				curPosition = arg2;
				month = calendar.get(Calendar.MONTH) + 1;
				tvMonth.setText(months[month]);
				updateMonthList(month, cellTableType, curPosition);
				monthList.setSelectionFromTop(arg2, PIXELS_FROM_TOP);
				monthList.setItemChecked(arg2, true);
				tab1.setVisibility(View.GONE);
				tab2.setVisibility(View.VISIBLE);
				buttonTab1
						.setBackgroundResource(R.drawable.tab_view_background);
				buttonTab2
						.setBackgroundResource(R.drawable.tab_view_active_background);
			}
		});

		monthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Unchecks both the tapped row and the row carried over from the year overview, so
				// a tap in the month view leaves no row checked.
				monthList.setItemChecked(arg2, false);
				monthList.setItemChecked(curPosition, false);
			}
		});

		btnArrowLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping back from month 1 wraps to 12, which keeps the value inside the column
				// range of 1 to 12.
				if (month == 1) {
					month = 12;
				} else {
					month--;
				}
				tvMonth.setText(months[month]);
				updateMonthList(month, cellTableType, curPosition);
				monthList.setItemChecked(curPosition, false);
			}
		});

		btnArrowRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping forward from month 12 wraps to 1.
				if (month == 12) {
					month = 1;
				} else {
					month++;
				}
				tvMonth.setText(months[month]);
				updateMonthList(month, cellTableType, curPosition);
				monthList.setItemChecked(curPosition, false);
			}
		});
	}

	@Override
	public void handleBackBtn() {
		mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS);
	}

	/**
	 * Both tab buttons share this listener: the tab whose button id matches is shown, the other is
	 * hidden, and the top label takes the button's text.
	 */
	View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			tab1.setVisibility(v.getId() == R.id.btnTop0 ? View.VISIBLE
					: View.GONE);
			tab2.setVisibility(v.getId() == R.id.btnTop1 ? View.VISIBLE
					: View.GONE);
			buttonTab1
					.setBackgroundResource(v.getId() == R.id.btnTop0 ? R.drawable.tab_view_active_background
							: R.drawable.tab_view_background);
			buttonTab2
					.setBackgroundResource(v.getId() == R.id.btnTop1 ? R.drawable.tab_view_active_background
							: R.drawable.tab_view_background);
			if (v instanceof Button)
				mActivity.setTopLabel(((Button) v).getText());
		}
	};

	/**
	 * Builds one map per row holding the name and all twelve month values; only the name is bound
	 * through from and to, while the other keys stay in each map for the adapter.
	 */
	private void updateCellTable(int cellTableType) {
		ArrayList<String[]> cells;
		if (cellTableType == 0)
			cells = cellTableCtrl.getPollenCellsList();
		else
			cells = cellTableCtrl.getSaisonCellsList();
		ArrayList<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;
		String[] from = { "name" };
		int[] to = { R.id.cellsListItemText };

		for (String[] cell : cells) {
			map = new HashMap<String, String>();
			map.put("name", cell[KEY_NAME]);
			map.put("jan", cell[KEY_JAN]);
			map.put("feb", cell[KEY_FEB]);
			map.put("mar", cell[KEY_MAR]);
			map.put("apr", cell[KEY_APR]);
			map.put("mai", cell[KEY_MAI]);
			map.put("jun", cell[KEY_JUN]);
			map.put("jul", cell[KEY_JUL]);
			map.put("aug", cell[KEY_AUG]);
			map.put("sep", cell[KEY_SEP]);
			map.put("okt", cell[KEY_OKT]);
			map.put("nov", cell[KEY_NOV]);
			map.put("dez", cell[KEY_DEZ]);
			fillMaps.add(map);
		}

		SimpleAdapter adapter = new CellTableAdapter(mActivity, fillMaps,
				MedicineActivity.getLayoutId("cells_list_item"), from, to);
		cellsList.setAdapter(adapter);
	}

	/**
	 * Fetches the row list again on each call and keeps only the name and the column for
	 * key_month, so with key_month 3 each map holds the row name and its March value. A new
	 * adapter then replaces the old one.
	 */
	private void updateMonthList(int key_month, int cellTableType,
			int curPosition) {
		ArrayList<String[]> cells;
		if (cellTableType == 0)
			cells = cellTableCtrl.getPollenCellsList();
		else
			cells = cellTableCtrl.getSaisonCellsList();
		ArrayList<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;
		String[] from = { "name" };
		int[] to = { R.id.monthListItemText };

		for (String[] cell : cells) {
			map = new HashMap<String, String>();
			map.put("name", cell[KEY_NAME]);
			map.put("cell", cell[key_month]);
			fillMaps.add(map);
		}
		SimpleAdapter adapter = new MonthListAdapter(mActivity, fillMaps,
				MedicineActivity.getLayoutId("month_list_item"), from, to);
		monthList.setAdapter(adapter);
		// Scrolls so that row curPosition sits 24 pixels below the top of the list.
		monthList.setSelectionFromTop(curPosition, PIXELS_FROM_TOP);
	}
}
