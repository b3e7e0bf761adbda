/*
 * Runs the video section in three modes held in mCurrentType: an A-Z list, a list of categories
 * and an opened category. A VideoTableView shows the rows and reports clicks back through
 * onListItemClick. setType is the path for switching modes and does nothing if the mode is
 * unchanged. It updates the back button, the tab backgrounds, the top bar, page tracking and the
 * table's article type, and it refreshes the ad banner except when leaving the initial -1. The
 * constructor picks the starting mode from the bundle: an explicit child type, a saved state to
 * restore, or A-Z when there is no bundle. Going back from an opened category returns to the
 * category list.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.views.video.VideoTableView;

import java.util.HashMap;

public class VideoModuleView extends MiddleViewTemplate {
	
	public final static int TYPE_AZ = 0;
	public final static int TYPE_KATEGORIEN = 1;
	public final static int TYPE_OPEN_KATEGORIEN = 2;
	
	/**
	 * This array is indexed by mCurrentType, so its order must follow TYPE_AZ, TYPE_KATEGORIEN and
	 * TYPE_OPEN_KATEGORIEN. Both category modes report the same path.
	 */
	private final String[] trackNames = new String[] {
			"/VideoModule/AZ",
			"/VideoModule/Kategorien",
			"/VideoModule/Kategorien"
	};
	
	private int mCurrentType;
	private VideoTableView mTableView;
	
	/**
	 * Each tab button carries its mode as a tag, and the tag's text is parsed as an int, so a tag
	 * of "1" switches to TYPE_KATEGORIEN. A view with no tag is ignored.
	 */
	View.OnClickListener btnStateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tagObj = v.getTag();
			if (tagObj != null) {
				int tag = Integer.parseInt(tagObj.toString());
				setType(tag);
			}
		}
	};

	public VideoModuleView(MedicineActivity activity, HashMap<String, Object> bundle) {
		super(activity, R.string.topPanelLabelVideomodul, true, R.string.topPanelButtonMenu, -1);
        this.trackingName = "/VideoModule";
        EasyTracker.getTracker().trackPageView(this.trackingName);
        
        // The value -1 matches no mode, so the first setType call passes its change check and
        // skips the banner refresh.
        mCurrentType = -1;
        
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivity.getLinearLayoutContent().removeAllViews();
        mActivity.getLinearLayoutContent().addView(
        		inflater.inflate(MedicineActivity.getLayoutId("content_videomodule"), null), 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // The table must exist before any setType call, because setType calls setArticleType and
        // hideSoftKeyboard on it.
        mTableView = new VideoTableView(mActivity, this);
        setupView();
        		
        mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_VIDEO);
        
        // A "GLOBAL_KEY_AD_PARAM_CHILD" entry wins over saved state. A bundle without that key is
        // treated as saved state and must hold "KRAN_CURR_TYPE".
        if(bundle != null) {
        	if(bundle.containsKey("GLOBAL_KEY_AD_PARAM_CHILD")) {
        		setType((Integer) bundle.get("GLOBAL_KEY_AD_PARAM_CHILD"));
        	} else {
        		restoreFromSavedState(bundle);
        	}        	
        } else {
        	setType(TYPE_AZ);
        }
	}
	
	@Override
	public int getSmartAdPageID() {
		// Only the categories list returns 16. A-Z, the opened category and the unset value -1 all
		// return 15.
		int pageID = 15;
		switch (mCurrentType) {
		case TYPE_KATEGORIEN:
			pageID = 16;
			break;
		}
		return pageID;
	}

	public void onListItemClick(int type, int id, VideoTableView.VideoItem videoItem) {
		// A-Z and an opened category list videos. The categories tab lists categories, so a click
		// opens that category.
		if (type == TYPE_AZ || type == TYPE_OPEN_KATEGORIEN) {
			if (videoItem != null && videoItem.video_url != null) {
				VideoViewer.showVideo(mActivity, videoItem.video_url);
			}
		} else {
			// The category id is handed to the table before setType(2), which is
			// TYPE_OPEN_KATEGORIEN. That way setArticleType runs on the table after the category
			// is set.
			mTableView.setVideoCategory(id);
			setType(2);
		}
	}	
	
	private void setupView() {
		mActivity.findViewById(R.id.btnAZ).setOnClickListener(btnStateListener);
		mActivity.findViewById(R.id.btnHaufigste).setOnClickListener(btnStateListener);
	}

	private void setType(int type) {
		if (mCurrentType != type) {
			int prevTab = mCurrentType;
			
			mCurrentType = type;

			((Button) mActivity.findViewById(R.id.topBarBtnBack)).setText(mCurrentType == TYPE_OPEN_KATEGORIEN ? R.string.topPanelLabelMenuBack
					: R.string.topPanelButtonMenu);
			
			// On large screens the back button is shown and enabled only inside an opened
			// category. On other screens only its label changes.
			if (MedicineActivity.is_large_screen) {
				mActivity.findViewById(R.id.topBarBtnBack).setVisibility(type == TYPE_OPEN_KATEGORIEN ? View.VISIBLE : View.INVISIBLE);
				((Button) mActivity.findViewById(R.id.topBarBtnBack)).setEnabled(type == TYPE_OPEN_KATEGORIEN);
			}
			
			View panelToHighlight = null;
			int articleType = 0;
			switch (type) {
				case TYPE_AZ:
					articleType = TYPE_AZ;
					panelToHighlight = mActivity.findViewById(R.id.btnAZ);
					mActivity.findViewById(R.id.krankheitenLLTopBar).setVisibility(View.VISIBLE);
				break;
				case TYPE_KATEGORIEN:
					articleType = TYPE_KATEGORIEN;
					panelToHighlight = mActivity.findViewById(R.id.btnHaufigste);
					mActivity.findViewById(R.id.krankheitenLLTopBar).setVisibility(View.VISIBLE);
				break;
				case TYPE_OPEN_KATEGORIEN:
					articleType = TYPE_OPEN_KATEGORIEN;
					mActivity.findViewById(R.id.krankheitenLLTopBar).setVisibility(View.GONE);
				break;
			}
			// This runs on every change of mode, so each switch is tracked as its own page view.
			this.trackingName = trackNames[mCurrentType];
	        EasyTracker.getTracker().trackPageView(this.trackingName);
			
			mTableView.setArticleType(articleType);
			
			// The opened category has no tab, so in that mode both tab backgrounds stay as they
			// were.
			if (panelToHighlight != null) {
				panelToHighlight.setBackgroundResource(R.drawable.tab_view_active_background);
				
				// getPanelID maps 0 to the A-Z button and every other value, including -1 and 2,
				// to the categories button. For example, going from A-Z (0) to categories (1)
				// resets the A-Z button to the inactive background.
				View oldView = mActivity.findViewById(getPanelID(prevTab));
				if (oldView != panelToHighlight) {
					oldView.setBackgroundResource(R.drawable.tab_view_background);
				}
			}
			if (prevTab >= 0) {
				mActivity.mSmartAdServerHelper.refreshOrSetBanner(VideoModuleView.this);
			}
			// The soft keyboard is hidden on every change of mode, and onGone hides it as well.
			mTableView.hideSoftKeyboard();
		}
	}
	
	@Override
	public void handleBackBtn() {
		// In an opened category, back returns to the categories list instead of leaving this view.
		if (mCurrentType == TYPE_OPEN_KATEGORIEN) {
			setType(TYPE_KATEGORIEN);
		} else {
			super.handleBackBtn();
		}
	}
	
	private int getPanelID(int type) {
		return type == 0 ? R.id.btnAZ : R.id.btnHaufigste;
	}
	
	@Override
	public void onGone() {
		mTableView.hideSoftKeyboard();
	}
	
	@Override
	public void saveState() {
		// Stores the view id, plus the mode under "KRAN_CURR_TYPE", which restoreFromSavedState
		// reads back. The table then adds its own entries to the same map.
		savedState = new HashMap<String, Object>();
		savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_VIDEO);
		savedState.put("KRAN_CURR_TYPE", mCurrentType);
		
		mTableView.saveState(savedState);
	}
	
	private void restoreFromSavedState(HashMap<String, Object> bundle) {
		// Restoring sets the type directly without setType. setArticleType and the ad refresh are
		// skipped, and the table state comes from restoreState.
		mCurrentType = (Integer) bundle.get("KRAN_CURR_TYPE");
		if (mCurrentType == TYPE_OPEN_KATEGORIEN) {
			// the activity puts this label on the back button once the view is built
			iBackBtnLabelResId = R.string.topPanelLabelMenuBack;
			mActivity.findViewById(R.id.krankheitenLLTopBar).setVisibility(View.GONE);
		}
		
		// mCurrentType must be 0, 1 or 2 here, because it indexes trackNames.
		this.trackingName = trackNames[mCurrentType];
        EasyTracker.getTracker().trackPageView(this.trackingName);
		
		mTableView.restoreState(bundle);
		// Only the restored mode's tab is marked active. For TYPE_OPEN_KATEGORIEN, getPanelID
		// returns the categories button.
		mActivity.findViewById(getPanelID(mCurrentType)).setBackgroundResource(R.drawable.tab_view_active_background);
	}

}
