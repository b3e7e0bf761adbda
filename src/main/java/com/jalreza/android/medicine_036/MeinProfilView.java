/*
 * Shows the profile hub screen with four tappable sections, each of which opens another screen by
 * menu item type. One listener serves all four layouts. It parses the tapped view's tag as an
 * index into screensToStart, saves this view's state and asks the activity to switch. It then logs
 * an analytics event and a page view.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

public class MeinProfilView extends MiddleViewTemplate {

	/**
	 * Indexed by the tag parsed in the listener; a tag outside 0..3 is ignored.
	 */
	private final int[] screensToStart = { Constants.MENU_ITEM_TYPE_FAVORITEN, Constants.MENU_ITEM_TYPE_NOTFALLDALEN,
			Constants.MENU_ITEM_TYPE_PILLENALARM, Constants.MENU_ITEM_TYPE_BMI_VERLAUF };

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tagObj = v.getTag();
			if (tagObj != null) {
				int tag = Integer.parseInt(tagObj.toString());
				if (tag >= 0 && tag < screensToStart.length) {
					// State is saved before switching, so isSaved() is true for this view once the
					// new screen is shown.
					saveState();
					mActivity.handleMenuItemSelection(screensToStart[tag]);
					
					// The event label is chosen by tag; tag 0 keeps this default.
					String favoritenString = "Favoriten pressed.";
					if (tag==1) favoritenString = "Notfalldaten pressed.";
					else
					if (tag==2) favoritenString = "Pillenliste pressed.";
					else
					if (tag==3) favoritenString = "BMIRechner pressed.";										
					
					EasyTracker.getTracker().trackEvent("MeinProfilElementSelected", trackingName, favoritenString, -1);
					// Read after the switch, so it logs the tracking name of whichever middle view
					// the activity holds by then.
					EasyTracker.getTracker().trackPageView(mActivity.getMiddleView().trackingName);					
				}
			}
		}
	};

	public MeinProfilView(MedicineActivity activity,
			HashMap<String, Object> bundle) {
		super(activity, R.string.topPanelLabelMyProfile, true,
				R.string.topPanelButtonMenu, -1);
		trackingName = "/MeinProfil";
		
		EasyTracker.getTracker().trackPageView(trackingName);

		final LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(
				inflater.inflate(
						MedicineActivity.getLayoutId("content_mein_profil"),
						null),
				0,
				new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));

		mActivity.findViewById(R.id.linearLayoutFav).setOnClickListener(
				listener);
		mActivity.findViewById(R.id.linearLayoutNotfalldaten)
				.setOnClickListener(listener);
		mActivity.findViewById(R.id.linearLayoutPillenalarm)
				.setOnClickListener(listener);
		mActivity.findViewById(R.id.linearLayoutBMIVerlauf)
				.setOnClickListener(listener);

		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_MEINPROFIL);
	}

	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_MEIN_PROFIL_START;
	}

	@Override
	public void saveState() {
		savedState = new HashMap<String, Object>();
		// Each call builds a fresh map that holds only the view id under the global key.
		savedState.put(GLOBAL_KEY_VIEW_ID, 3);
	}
}
