/*
 * Shows a list of test names from a string array in the activity's content area and passes row
 * clicks to the activity as menu selections. The constructor replaces the content area's views and
 * builds the list. If the view returned by getMiddleView has a position saved under "TEST_ID", the
 * constructor scrolls the list to it. A click on the row at BMI_POSITION saves this view's state
 * and opens the BMI_VERLAUF item. Any other row opens the framework tests item and passes the
 * clicked position under "GLOBAL_KEY_AD_PARAM_CHILD".
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

public class TestsView extends MiddleViewTemplate {
	private static final int BMI_POSITION = 1;

	private ListView lvResults;

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			System.out.println("clicked position: " + position);
			// Only this branch refreshes savedState before switching. The other branch sends the
			// row position in a map instead, so tapping the fourth row sends 3.
			if (position == BMI_POSITION) {
				saveState();
				mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_BMI_VERLAUF);
			} else {
				mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS, new HashMap<String, Object>() {
					{
						put("GLOBAL_KEY_AD_PARAM_CHILD", position);
					}
				});
			}
		}
	};

	public TestsView(MedicineActivity activity, HashMap<String, Object> bundle) {
		super(activity, R.string.topPanelLabelTests, true, R.string.topPanelButtonMenu, -1);
		this.trackingName = "/Gesundheitstests";
		EasyTracker.getTracker().trackPageView(this.trackingName);

		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Clearing first and then adding at index 0 leaves the inflated layout as the only child
		// of the content area.
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_tests"), null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setupView();

		// A missing view, a missing saved state or a missing "TEST_ID" entry leaves the list
		// scrolled to its top.
		if (mActivity.getMiddleView() != null && mActivity.getMiddleView().savedState != null) {
			Integer position = (Integer) mActivity.getMiddleView().savedState.get("TEST_ID");
			if (position != null) {
				lvResults.setSelection(position);
			}
		}

		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_TESTS);
	}

	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_TESTS;
	}

	@Override
	public String getKeyword() {
		return "hometest";
	}

	private void setupView() {
		lvResults = (ListView) mActivity.findViewById(R.id.listViewTests);
		lvResults.setCacheColorHint(Color.TRANSPARENT);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, MedicineActivity.getLayoutId("test_list_item"),
				R.id.testName);

		String[] strings = mActivity.getResources().getStringArray(R.array.test_names_array);
		// Notifications stay off while the rows are added, so there is no change callback per row.
		// They are switched back on before the adapter is attached to the list.
		adapter.setNotifyOnChange(false);
		for (int i = 0; i < strings.length; i++) {
			adapter.add(strings[i]);
		}
		adapter.setNotifyOnChange(true);
		lvResults.setAdapter(adapter);

		lvResults.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void saveState() {
		// Each call replaces the earlier map, and only the view id is recorded.
		savedState = new HashMap<String, Object>(4);
		savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_TESTS);
	}
}
