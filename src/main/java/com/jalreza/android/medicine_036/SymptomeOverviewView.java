/*
 * Shows the symptom table for one body-part category in a CustomTableView placed in the shared
 * content layout, with the layout's top bar hidden. When created fresh, it derives the table's
 * article type from the category and keeps the current middle view's saved state so the back
 * button can pass it to the symptom menu. When given a saved state, it restores the table, the
 * category and that earlier state from it instead. The category index also selects the top panel
 * label from the body-part name array.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.CustomTableView;

import java.util.HashMap;

public class SymptomeOverviewView extends MiddleViewTemplate
{	
	/**
	 * State handed back to the symptom menu in handleBackBtn. The constructor's parameter of the
	 * same name shadows this field, hence this.prevState below.
	 */
	private HashMap<String, Object> prevState;
	private int catType;
	
	private CustomTableView mTableView;
	
	public SymptomeOverviewView(MedicineActivity iActivity, HashMap<String, Object> prevState, int categoryType)
	{		
		super(iActivity, -1, true, R.string.topPanelLabelMenuBack, -1);		
	
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_krankheiten"), null), 0, 
																		new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
		mTableView = new CustomTableView(mActivity);
		
		mActivity.findViewById(R.id.krankheitenLLTopBar).setVisibility(View.GONE);
		
		// When restoring, catType comes from the saved map and the categoryType argument is
		// ignored.
		if (prevState != null)
		{
			restoreFromState(prevState);			
		}
		else
		{
			catType = categoryType;
			
			// Article types are consecutive per category. For example, category 2 gives
			// ARTICLE_CATEGORY_SYMPTOME_OVERVIEW_0 + 2.
			mTableView.setArticleType(DbWork.ARTICLE_CATEGORY_SYMPTOME_OVERVIEW_0 + categoryType);
			// Keeps the savedState of whatever getMiddleView returns at this point, to hand back
			// on back navigation.
			this.prevState = mActivity.getMiddleView().savedState;
		}			
		
		// catType indexes the body-part name array, so it must lie within that array's bounds.
		String catText = mActivity.getResources().getStringArray(R.array.body_part_names_array)[catType];
		System.out.println(String.format("categoryType: %d \t label: \"%s\"", catType, catText));
		
		mActivity.updateTopPanelLabelsAndVisibility(this);
		mActivity.setTopLabel(catText);	
		
	}
	
	@Override
	public int getSmartAdPageID()
	{
		return SmartAdServerHelper.PAGE_ID_SYMPTOME_ANATOMICUS;
	}
	
	@Override
	public void onGone()
	{
		mTableView.hideSoftKeyboard();
	}
	
	
	/************************************************    saving State   **********************************************/
		
	/*save all states*/
	public void saveState()
	{	
		savedState = new HashMap<String, Object>();
		
		savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_SYMPTOME_OVERVIEW);
		savedState.put("SYMPT_OWERVIEW_CATEGORY", catType);
        // Nests the earlier screen's state so it survives a save and restore of this view.
        savedState.put("SYMPT_OWERVIEW_PREV_STATE", prevState);		
        		
		mTableView.saveState(savedState);		
	}
	
	private void restoreFromState(HashMap<String, Object> prevState)
	{
		mTableView.restoreState(prevState);	
		
		// Unboxing throws if the key is missing, so the map must come from saveState.
		catType = (Integer)prevState.get("SYMPT_OWERVIEW_CATEGORY");
		
		this.prevState = (HashMap<String, Object>)prevState.get("SYMPT_OWERVIEW_PREV_STATE");		
		
	}
	
	@Override
	public void handleBackBtn() 
	{			
		mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SYMPTOME, prevState);	
			
	}	
	
	
}
