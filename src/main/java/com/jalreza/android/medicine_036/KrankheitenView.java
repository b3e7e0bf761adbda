/*
 * Shows diseases in a CustomTableView under three tabs (A–Z, most frequent, children), each mapped
 * to a DbWork article category. The constructor picks the starting tab in this order: from a child
 * ad parameter in the bundle, then from saved state, and otherwise A–Z. setType switches the
 * category, the tab highlight and the page tracking, and after the first switch it also refreshes
 * the ad banner. mCurrentType starts at -1, so the first setType call always runs. saveState and
 * restoreFromSavedState round-trip the tab and the table's own state through one map.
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

/**
 * Shows list of diseases
 */
public class KrankheitenView extends MiddleViewTemplate {
	private final int TYPE_AZ = 0;
	private final int TYPE_HAUFIGSTE = 1;
	private final int TYPE_KINDER = 2;


	/**
	 * Indexed by the tab type constants, so the order must match TYPE_AZ, TYPE_HAUFIGSTE and
	 * TYPE_KINDER.
	 */
	private final String[] trackNames = new String[] {"/Krankheiten/AZ", "/Krankheiten/H\u00e4ufigste", "/Krankheiten/Kinder"};
	
	private CustomTableView mTableView;
	private int mCurrentType;
	
	public KrankheitenView(MedicineActivity activity, final HashMap<String, Object> bundle) {
		super(activity, R.string.topPanelLabelDiseasess, true, R.string.topPanelButtonMenu, -1);
		trackingName = "/Krankheiten";
        EasyTracker.getTracker().trackPageView(trackingName);
		mCurrentType = -1;
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_krankheiten"),
				null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mTableView = new CustomTableView(mActivity);
		setupView();
		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_KRANKHEITEN);
		if (bundle != null) {
			if (bundle.containsKey("GLOBAL_KEY_AD_PARAM_CHILD")) {
				final int child = (Integer)bundle.get("GLOBAL_KEY_AD_PARAM_CHILD");
				setType(child);
			} else {
				restoreFromSavedState(bundle);
			}
		} else {
			setType(TYPE_AZ);
		}
	}

	@Override
	public int getSmartAdPageID() {
		// Both -1 and TYPE_AZ fall through to the A–Z page id.
		int result = SmartAdServerHelper.PAGE_ID_KRANKHEITEN_A_BIS_Z;
		switch (mCurrentType) {
		case TYPE_HAUFIGSTE:
			result = SmartAdServerHelper.PAGE_ID_KRANKHEITEN_HAUFIGSTE;
			break;
		case TYPE_KINDER:
			result = SmartAdServerHelper.PAGE_ID_KRANKHEITEN_KINDER;
			break;
		default:
			break;
		}
		return result;
	}

	private void setupView() {
		final View.OnClickListener btnStateListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Each tab button carries its type number as a tag. A button without a tag is
				// ignored, and a tag that is not an integer makes parseInt throw.
				final Object t = v.getTag();
				if (t != null) {
					final int type = Integer.parseInt(t.toString());
					setType(type);
				}
			}			
		};
		mActivity.findViewById(R.id.btnAZ).setOnClickListener(btnStateListener);
		mActivity.findViewById(R.id.btnHaufigste).setOnClickListener(btnStateListener);
		mActivity.findViewById(R.id.btnKinder).setOnClickListener(btnStateListener);
	}
	
	private void setType(final int type) {
		if (mCurrentType != type) {
			final int prevTab = mCurrentType;
			mCurrentType = type;
			View panelToHighlight;
			int articleType;
			switch (type) {
			case TYPE_AZ:
				articleType = DbWork.ARTICLE_CATEGORY_KRANKHEITEN_AZ;
				panelToHighlight = mActivity.findViewById(R.id.btnAZ);
				break;
			case TYPE_HAUFIGSTE:
				articleType = DbWork.ARTICLE_CATEGORY_KRANKHEITEN_HAUFIGSTE;
				panelToHighlight = mActivity.findViewById(R.id.btnHaufigste);
				break;
			default:
				articleType = DbWork.ARTICLE_CATEGORY_KRANKHEITEN_KINDER;
				panelToHighlight = mActivity.findViewById(R.id.btnKinder);
				break;
			}
			trackingName = trackNames[mCurrentType];
			EasyTracker.getTracker().trackPageView(trackingName);
			mTableView.setArticleType(articleType);
			if (panelToHighlight != null) {
				panelToHighlight.setBackgroundResource(R.drawable.tab_view_active_background);
				// On the first call prevTab is -1, which getPanelID maps to the Kinder button, so
				// that button gets the plain background unless it is the one being highlighted.
				final View oldView = mActivity.findViewById(getPanelID(prevTab));
				if (oldView != panelToHighlight) {
					oldView.setBackgroundResource(R.drawable.tab_view_background);					
				}
			}
			// The initial selection made from the constructor skips the banner refresh; only later
			// tab changes trigger it.
			if (prevTab >= 0) {
				mActivity.mSmartAdServerHelper.refreshOrSetBanner(this);
			}
			mTableView.hideSoftKeyboard();
		}
	}
	
	private int getPanelID(final int type) {
		return (type == TYPE_AZ) ? R.id.btnAZ : (type == TYPE_HAUFIGSTE) ? R.id.btnHaufigste : R.id.btnKinder;
	}
	
	@Override
	public void onGone() {
		mTableView.hideSoftKeyboard();
	}

	@Override
	public void saveState() {
		savedState = new HashMap<String, Object>();
		savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_KRANKHEITEN);
		savedState.put("KRAN_CURR_TYPE", mCurrentType);
		// The table writes its own keys into the same map, next to the view id and the tab type.
		mTableView.saveState(savedState);
	}
	
	private void restoreFromSavedState(final HashMap<String, Object> bundle) {
		// Sets the type directly instead of through setType, so the table is restored from the
		// bundle rather than reloaded by category, and no banner refresh happens. The bundle must
		// contain KRAN_CURR_TYPE, because unboxing a missing value throws.
		mCurrentType = (Integer)bundle.get("KRAN_CURR_TYPE");
		trackingName = trackNames[mCurrentType];
        EasyTracker.getTracker().trackPageView(trackingName);
		mTableView.restoreState(bundle);
		final View activePanel = mActivity.findViewById(getPanelID(mCurrentType));
		activePanel.setBackgroundResource(R.drawable.tab_view_active_background);
	}
	
}
