/*
 * Shows the fitness section as four tabs over one CustomTableView. Tab indexes 0 to 3 drive
 * everything: a button click parses the button's tag into an index, and setType maps that index to
 * an article category, list options, a highlighted tab button and a tracked page name, reading the
 * parallel arrays below by the same index. mCurrentType holds the active tab. saveState stores it,
 * restoreFromSavedState reads it back, and getSmartAdPageID turns it into an ad page id.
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

public class FitAktivView extends MiddleViewTemplate {

	/**
	 * These values also index panelIDs, panelTitles and trackNames, so the order of those arrays
	 * must follow them.
	 */
	private final int TYPE_SPORTARTEN = 0;
	private final int TYPE_VORBEUGEN = 1;
	private final int TYPE_RUCKENSCHULE = 2;
	private final int TYPE_FIT_IM_BURO = 3;

	private int mCurrentType = TYPE_SPORTARTEN;
	private CustomTableView mTableView = null;
	
	private final int[] panelIDs = { R.id.btnFit0, R.id.btnFit1, R.id.btnFit2,
			R.id.btnFit3 };
	
	private final int[] panelTitles = { R.string.FitAktivSportarten,
		R.string.FitAktivVorbeugen, R.string.FitAktivRuckenschule,
		R.string.FitAktivFitImBuro };
	
	private final String[] trackNames = { "/FitAktiv/Sportarten",
		"/FitAktiv/Vorbeugen", "/FitAktiv/Rückenschule",
		"/FitAktiv/FitImBüro" };

	View.OnClickListener btnStateListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Buttons without a tag are ignored. A tag goes through toString and parseInt, so it
			// must hold a decimal tab index, or a NumberFormatException is thrown.
			Object tagObj = v.getTag();
			if (tagObj != null) {
				int tag = Integer.parseInt(tagObj.toString());
				setType(tag);
			}
		}
	};

	public FitAktivView(MedicineActivity ia, HashMap<String, Object> savedState) {
		super(ia, R.string.topPanelLabelFitAktiv, true,
				R.string.topPanelButtonMenu, -1);
		
		trackingName = "/FitAktiv";
		EasyTracker.getTracker().trackPageView(trackingName);
		
		// Reset to -1 so the first setType call sees a change even for tab 0 and sets up the table
		// view and highlight. The negative previous tab also stops setType from clearing any
		// button's background.
		mCurrentType = -1;

		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent()
				.addView(
						inflater.inflate(MedicineActivity
								.getLayoutId("content_fit_aktive"), null), 0,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));

		mTableView = new CustomTableView(mActivity);

		setupView();
		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_FITACTIVE);

		if (savedState != null) {
			// With the ad child key, the stored index picks the tab directly, and the top label is
			// updated for every tab except 0.
			if (savedState.containsKey("GLOBAL_KEY_AD_PARAM_CHILD")) {
				int child = (Integer) savedState.get("GLOBAL_KEY_AD_PARAM_CHILD");
				setType(child, child != 0);
			} else {
				restoreFromSavedState(savedState);
			}
		} else {
			setType(TYPE_SPORTARTEN, false);
		}
	}

	@Override
	public int getSmartAdPageID() {
		
		// Sportarten's page also covers the initial -1.
		int pageID = SmartAdServerHelper.PAGE_ID_FIT_AKTIV_SPORTARTEN;
		
		switch (mCurrentType) {
		case TYPE_VORBEUGEN:
			pageID = SmartAdServerHelper.PAGE_ID_FIT_AKTIV_VORBEUGEN;
			break;
		case TYPE_RUCKENSCHULE:
			pageID = SmartAdServerHelper.PAGE_ID_FIT_AKTIV_RUCKEN;
			break;
		case TYPE_FIT_IM_BURO:
			pageID = SmartAdServerHelper.PAGE_ID_FIT_AKTIV_FIT_IM_BURO;
			break;
		default:
			break;	
		}
		
		return pageID;
	}
	
	private void setupView() {
		mActivity.findViewById(R.id.krankheitenLLTopBar).setVisibility(
				View.GONE);
		mActivity.findViewById(R.id.btnFit0).setOnClickListener(
				btnStateListener);
		mActivity.findViewById(R.id.btnFit1).setOnClickListener(
				btnStateListener);
		mActivity.findViewById(R.id.btnFit2).setOnClickListener(
				btnStateListener);
		mActivity.findViewById(R.id.btnFit3).setOnClickListener(
				btnStateListener);
	}

	private void setType(int type) {
		setType(type, true);
	}
		
	/**
	 * Table reconfiguration, tracking and highlighting run only when the tab changes, but the
	 * label update and keyboard hiding run on every call. Example: going from tab 1 to tab 2 makes
	 * btnFit2 active and switches to ARTICLE_CATEGORY_FITAKTIV_RUCKENSCHULE as a simple list that
	 * opens in the gallery. It then resets btnFit1 to the plain background.
	 */
	private void setType(int type, boolean bUpdateTopLabel) {
		
		if (mCurrentType != type) {
			int prevTab = mCurrentType;
			mCurrentType = type;

			int contentType;
			boolean bSimpleList = false;
			View panelToHighlight = null;
			
			switch (type) {
			case TYPE_SPORTARTEN:
				panelToHighlight = mActivity.findViewById(R.id.btnFit0);
				contentType = DbWork.ARTICLE_CATEGORY_FITAKTIV_SPORTARTEN;
				break;
			case TYPE_VORBEUGEN:
				panelToHighlight = mActivity.findViewById(R.id.btnFit1);
				contentType = DbWork.ARTICLE_CATEGORY_FITAKTIV_VORBEUGEN;
				break;
			case TYPE_RUCKENSCHULE:
				panelToHighlight = mActivity.findViewById(R.id.btnFit2);
				contentType = DbWork.ARTICLE_CATEGORY_FITAKTIV_RUCKENSCHULE;
				bSimpleList = true;
				break;
			// Any value other than 0, 1 or 2 lands here and is handled as TYPE_FIT_IM_BURO.
			default:
				panelToHighlight = mActivity.findViewById(R.id.btnFit3);
				contentType = DbWork.ARTICLE_CATEGORY_FITAKTIV_FIT_IM_BURE;
				bSimpleList = true;
				break;
			}
			
			trackingName = trackNames[mCurrentType];
			EasyTracker.getTracker().trackPageView(trackingName);
			
			// Only tabs 2 and 3 use the simple list, and the Fit-im-Büro flag and gallery opening
			// each apply to a single tab.
			mTableView.setIsSimpleList(bSimpleList);
			mTableView.setFitInBuro(mCurrentType == TYPE_FIT_IM_BURO);
			mTableView.setOpenInGallery(mCurrentType == TYPE_RUCKENSCHULE);
			mTableView.setArticleType(contentType);

			if (panelToHighlight != null) {
				panelToHighlight
						.setBackgroundResource(R.drawable.tab_view_active_background);
				if ((prevTab >= 0) && (prevTab != mCurrentType)) {
					mActivity.findViewById(panelIDs[prevTab])
							.setBackgroundResource(R.drawable.tab_view_background);
				}
			}

		}	
		
		if (bUpdateTopLabel) {
			mActivity.updateTopLabel(panelTitles[type]);
			// The banner is refreshed after mCurrentType has changed, so getSmartAdPageID reports
			// the new tab's page.
			mActivity.mSmartAdServerHelper.refreshOrSetBanner(this);
		}

		mTableView.hideSoftKeyboard();
	}
	
	@Override
	public void onGone() {
		mTableView.hideSoftKeyboard();
	}

	@Override
	public void saveState() {
		savedState = new HashMap<String, Object>();
		savedState.put("GLOBAL_KEY_VIEW_ID",
				Constants.MENU_ITEM_TYPE_FITACTIVE);		
		// The tab index is stored under KRAN_CURR_TYPE, and the table view then adds its own
		// entries to the same map.
		savedState.put("KRAN_CURR_TYPE", mCurrentType);
		
		mTableView.saveState(savedState);
	}

	private void restoreFromSavedState(HashMap<String, Object> savedState2) {
		// Needs KRAN_CURR_TYPE as an Integer in the map, because unboxing a missing entry throws.
		// The table view restores its own settings here rather than setType configuring it, and
		// only the restored tab is highlighted.
		mCurrentType = (Integer) savedState2
				.get("KRAN_CURR_TYPE");
		
		trackingName = trackNames[mCurrentType];
		EasyTracker.getTracker().trackPageView(trackingName);
		
		mTableView.restoreState(savedState2);
		mActivity.findViewById(panelIDs[mCurrentType]).setBackgroundResource(
				R.drawable.tab_view_active_background);
	}

}
