/*
 * Shows a list of tool names from a string array and turns a row click into the matching activity
 * menu selection. It reuses the tests layout and the list row layout. The constructor clears the
 * activity's content area, inflates the layout, wires up the list and highlights the tools item in
 * the navigation. The click listener compares the clicked row position with the KEY_TOOL_
 * constants. Only the PILLENALARM and PROMILLERECHNER cases save this view's state before
 * switching. A position that matches no constant does nothing.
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

public class ToolsView extends MiddleViewTemplate {

    /**
     * The keys from 0 upward are list row positions, so 0 is the first entry of tools_names_array.
     */
    public static final int KEY_TOOL_PILLENALARM = 0;
    public static final int KEY_TOOL_HAUSAPOTHEKE = 1;
    public static final int KEY_TOOL_REISEAPOTHEKE = 2;
    public static final int KEY_TOOL_PROMILLERECHNER = 3;
    
    public static final int KEY_TOOL_POLLENFLUGKALENDER = -2;
    public static final int KEY_TOOL_SAISONTABELLE = -3;
    public static final int KEY_TOOL_ICD_10_SUCHE = -1;
    
    private ListView lvResults;

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			System.out.println("clicked position: " + position);
			// For example, tapping the third row gives position 2, which is
			// KEY_TOOL_REISEAPOTHEKE. That opens MENU_ITEM_TYPE_TOOLS_REISEAPOTHEKE with a null
			// bundle.
			switch (position) {
			case KEY_TOOL_PILLENALARM:
				// This case and the PROMILLERECHNER case are the only ones that refresh savedState
				// before the activity switches views.
				saveState();
				mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_PILLENALARM, null);
				break;
			case KEY_TOOL_HAUSAPOTHEKE:
				mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS_HAUSAPOTHEKE, null);
				break;
			case KEY_TOOL_REISEAPOTHEKE:
				mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS_REISEAPOTHEKE, null);
				break;
			case KEY_TOOL_PROMILLERECHNER:
				saveState();
				mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS_PROMILLERECHNER, null);
				break;
			case KEY_TOOL_POLLENFLUGKALENDER:
				mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS_POLLENFLUGKALENDER, null);
				break;
			case KEY_TOOL_SAISONTABELLE:
				mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS_SAISONTABELLE, null);
				break;
			case KEY_TOOL_ICD_10_SUCHE:
				mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS_ICD10, null);
				break;
			default:
			}
		}
	};

    public ToolsView(MedicineActivity activity, HashMap<String, Object> bundle) {
        super(activity, R.string.topPanelLabelTools, true, R.string.topPanelButtonMenu, -1);
        this.trackingName = "/Tools";
        EasyTracker.getTracker().trackPageView(this.trackingName);
        
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivity.getLinearLayoutContent().removeAllViews();
        // This inflates the same "content_tests" layout as the tests screen, which is why
        // setupView finds the list under R.id.listViewTests.
        mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_tests"), null), 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        setupView();
        
        mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_TOOLS);
    }

	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_TOOLS;
	}
	
	@Override
	public String getKeyword() {
		return "hometools";
	}

    private void setupView() {
		// The list and row ids come from the tests layouts; only the string array differs from the
		// tests screen.
		lvResults = (ListView) mActivity.findViewById(R.id.listViewTests);
		lvResults.setCacheColorHint(Color.TRANSPARENT);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, MedicineActivity.getLayoutId("test_list_item"),
				R.id.testName);

		String[] strings = mActivity.getResources().getStringArray(R.array.tools_names_array);
		// Adding with notifications off avoids a change callback for each row. Notifications are
		// switched back on before the adapter is attached.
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
        // Each call replaces the earlier map and records only the view id; no list position is
        // kept.
        savedState = new HashMap<String, Object>(4);
        savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_TOOLS);
    }
}
