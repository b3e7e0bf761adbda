/*
 * Shows a fixed menu of six member-service labels in the activity's content area. A row click asks
 * the activity for the concrete member screen and passes the row position. The constructor
 * inflates "content_tests" before setupView looks up views in it. saveState records only this
 * screen's menu id, so it can be restored.
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

public class FurMitgliederView extends MiddleViewTemplate {

	private ListView lvResults;

	public FurMitgliederView (MedicineActivity activity, HashMap<String, Object> state) {

		super(activity, R.string.topPanelLabelSDKMitglieder, true, R.string.topPanelLabelMenuBack, -1);

		trackingName = "/SDKService/F\u00fcrMitglieder";
		EasyTracker.getTracker().trackPageView(trackingName);

		// get inflater
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// clear content view
		mActivity.getLinearLayoutContent().removeAllViews();
		// create and place contents into the content area
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_tests"), null), 0, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// general setup for views
		setupView();

		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_SDK);
	}

	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_SDK_FUR_MITGLIEDER;
	}

	@Override
	public String getKeyword() {
		return "mitglieder";
	}

	@Override
	public void handleBackBtn() {
		mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SDK);
	}

	private void setupView() {
		// Removes the background of the shared test layout, so only the list's border drawable
		// shows.
		mActivity.findViewById(R.id.testAllContentAbsolute).setBackgroundDrawable(null);

		lvResults = (ListView) mActivity.findViewById(R.id.listViewTests);
		lvResults.setCacheColorHint(0);
		lvResults.setBackgroundResource(R.drawable.article_gallery_item_border);

		// center list a little bit
		((View) lvResults.getParent()).setPadding(15, 15, 15, 15);

		// Each string is written into the R.id.testName view of a test_list_item row.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, MedicineActivity.getLayoutId("test_list_item"), R.id.testName);
		String[] strings = new String[] {
			mActivity.getString(R.string.topPanelLabelSDKMitgliederAdressanderung),
			mActivity.getString(R.string.topPanelLabelSDKMitgliederAnderungBankverbindung),
			mActivity.getString(R.string.topPanelLabelSDKMitgliederVerwaltungsstellen),
			mActivity.getString(R.string.topPanelLabelSDKMitgliederGesundheitstelefon),
			mActivity.getString(R.string.topPanelLabelSDKMitgliederStundenNotrufservice),
			mActivity.getString(R.string.topPanelLabelSDKMitgliederBescheinigung)
		};
		// Change notifications are off while the six labels are added and on again afterwards, so
		// the list is not redrawn after each add.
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
		savedState = new HashMap<String, Object>(4);
		// Only the view id is saved. No list position or selection is kept.
		savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_SDK_FUR_MITGLIEDER);
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			System.out.println("clicked position: " + position);
			// The row position goes under key "33" in an anonymous HashMap. position is final so
			// that the initializer block can capture it. Row order follows the strings array; for
			// example, the last label gives position 5.
			mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SDK_FUR_MITGLIEDER_CONCRETE, new HashMap<String, Object>() {{put("33", position);}});
		}		
	};
}
