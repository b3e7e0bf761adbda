/*
 * Home-pharmacy screen. The constructor replaces the activity's content area with the checklist
 * layout, then lets CustomTableViewHausapotheke fill that layout with rows. It records a page view
 * under its tracking name and marks the tools menu entry. The overrides supply the ad page id and
 * keyword, and make the back button return to the tools menu.
 */
package com.jalreza.android.medicine_036.views.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

public class HausapothekeView extends MiddleViewTemplate {
	
	CustomTableViewHausapotheke mTableView;
	
	public HausapothekeView(MedicineActivity activity, HashMap<String, Object> parameters) {
		super(activity, R.string.topPanelLabelToolsHausapotheke, true, R.string.topPanelLabelMenuBack, -1);

		// The same name is read back through the activity's middle view as the event category for
		// checkbox events.
		trackingName = "/Tools/Hausapotheke";
		EasyTracker.getTracker().trackPageView(trackingName);
		
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The old content is cleared and the new layout added before the table view is built,
		// because the table view looks up its lists and button by id in the activity.
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(
				inflater.inflate(MedicineActivity.getLayoutId("content_hausapotheke"), null), 0, 
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		mTableView = new CustomTableViewHausapotheke(mActivity, this);
		
		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_TOOLS);
	}

	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_TOOLS_HAUSAPOTHEKE;
	}

	@Override
	public String getKeyword() {
		return "hausapotheke";
	}
	
	// handle top panel button events
	@Override
	public void handleBackBtn() {
		// The back button returns to the tools menu instead of the previous screen.
		mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS);
	}
	
}
