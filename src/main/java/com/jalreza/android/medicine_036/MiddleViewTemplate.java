/*
 * Base class for the screens shown in the activity's content area. It holds each screen's title
 * and button label resources, its saved state and its analytics name. Subclasses override the
 * button handlers, saveState, the ad page id and the keyword. By default back returns to the menu,
 * search opens the search screen, nothing is saved and no ad page is reported.
 */
package com.jalreza.android.medicine_036;

import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

public class MiddleViewTemplate {
	public static final String GLOBAL_KEY_VIEW_ID = "GLOBAL_KEY_VIEW_ID";
    public static final String GLOBAL_KEY_AD_PARAM_PREVIOUS = "GLOBAL_KEY_AD_PARAM_PREVIOUS";
    public static final String GLOBAL_KEY_AD_PARAM_CHILD = "GLOBAL_KEY_AD_PARAM_CHILD";
    
    public int iLabelResId;
    public int iBackBtnLabelResId;
    public int iTopBtnLabelResId;
    public boolean bIsTopSearchEnabled;

    protected MedicineActivity mActivity;

    /**
     * Null until a subclass's saveState fills it; isSaved reports whether it is set, and
     * clearSavedState resets it.
     */
    public HashMap<String, Object> savedState;
    public String trackingName;
    
    public MiddleViewTemplate(MedicineActivity mActiyvity, int iLabelResId, boolean bIsTopSearchEnabled,
    							int iBackBtnLabelResId, int iTopBtnLabelResId) {
        this.mActivity = mActiyvity;
        this.iLabelResId = iLabelResId;
        this.iBackBtnLabelResId = iBackBtnLabelResId;
        this.iTopBtnLabelResId = iTopBtnLabelResId;
        this.bIsTopSearchEnabled = bIsTopSearchEnabled;
        savedState = null;
        trackingName = null;
    }
    
    public MiddleViewTemplate(MedicineActivity mActiyvity, int iLabelResId, boolean bIsTopSearchEnabled) {
    	// Passes -1 for both button labels, the same value the subclasses use where a screen has
    	// no such label.
    	this(mActiyvity, iLabelResId, bIsTopSearchEnabled, -1, -1);
    }

    public void handleTopBtn() {
    	// do nothing by default
    }
    
    public void handleBackBtn(){
    	mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_MENU);
    }
    
    public void handleSearchBtn() {
    	mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SUCHEN);
    }

    public boolean isSaved() {
        // With the default saveState this stays false, since only overrides assign savedState.
        return (null != savedState);
    }
    
    public void clearSavedState() {
    	savedState = null;
    }

    public void saveState() {
    	// do nothing by default
    }
    
    public boolean isInsideEditTableView() {
    	return false;
    } 
    
    public MedicineActivity getActivity() {
        return this.mActivity;
    }
    
    /**
     * do nothing on the middle view (just can override)
     */
    public void onGone() {
    }
    
    /**
     * @return the SmartAd page id of this view; 0 by default
     */
    public int getSmartAdPageID() {
    	return SmartAdServerHelper.PAGE_ID_NONE;
    }
    
    public String getKeyword() {
    	return "";
    }
    
    protected int getCurrentSmartAdPageID() {
        // Falls back to 0 when the activity has no ad helper.
        if (mActivity.mSmartAdServerHelper != null) {
            return mActivity.mSmartAdServerHelper.pageId;
        }
        else {
        	// return default value
            return 0;
        }
    }

    public String getTrackingName() {
    	return trackingName;
    }
}
