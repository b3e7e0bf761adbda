/*
 * Builds the treatment screen: on construction it swaps a freshly inflated content layout into the
 * activity's content area, hides that layout's top bar, highlights the treatment navigation item
 * and hands the list to a CustomTableView. The table view either restores its state from the map
 * passed in or starts on the treatment article category, and saveState writes a map of the same
 * shape for a later rebuild.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.CustomTableView;

import java.util.HashMap;

public class BehandlungView extends MiddleViewTemplate {
	
	private CustomTableView mTableView = null;

	public BehandlungView(MedicineActivity ia, HashMap<String, Object> savedState) {
		// The title resource depends on is_large_screen, so large screens get the navigation-panel
		// label instead of the top-panel one.
		super(ia,
				(MedicineActivity.is_large_screen) ? R.string.navi_panel_large_untersuchung
						: R.string.topPanelLabelTreatment, true,
				R.string.topPanelButtonMenu, -1);
		trackingName = "/Behandlung";
		EasyTracker.getTracker().trackPageView(trackingName);
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Old content is removed first, so the inflated layout at index 0 is the only child and
		// fills the parent in both directions.
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent()
				.addView(
						inflater.inflate(MedicineActivity
								.getLayoutId("content_krankheiten"), null), 0,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));

		mTableView = new CustomTableView(mActivity);

		mActivity.findViewById(R.id.krankheitenLLTopBar).setVisibility(
				View.GONE);

		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_BEHANDLUNG);
		// A map carrying the ad child key is handled like no saved state, so the list starts fresh
		// on the treatment category.
		if (savedState != null && !savedState.containsKey("GLOBAL_KEY_AD_PARAM_CHILD")) {
			mTableView.restoreState(savedState);
		} else {
			mTableView.setArticleType(DbWork.ARTICLE_CATEGORY_BEHANDLUNG);
		}

	}
	
	@Override
	public void onGone() {
		mTableView.hideSoftKeyboard();
	}
	
	@Override
	public void saveState() {
		// A new map replaces any earlier one, and the view id is stored beside the table view's
		// own entries.
		savedState = new HashMap<String, Object>();
		savedState.put("GLOBAL_KEY_VIEW_ID",
				Constants.MENU_ITEM_TYPE_BEHANDLUNG);
		
		mTableView.saveState(savedState);
	}
	
	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_BEHANDLUNG;
	}
}
