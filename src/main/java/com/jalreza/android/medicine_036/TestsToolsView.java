/*
 * Shows one list screen that switches between health tests and tools using two tab buttons tagged
 * "0" and "1". The tools flag decides the top label, the active tab, which string array fills the
 * list, and which view ID saveState records. The constructor reads the initial mode from the
 * bundle and draws it through showCurrentMode, which rebinds the tabs and rebuilds the list. A row
 * click maps the list position to a menu item and hands it to the activity; most tests rows pass
 * their position on as GLOBAL_KEY_AD_PARAM_CHILD.
 */
package com.jalreza.android.medicine_036;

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

public class TestsToolsView extends MiddleViewTemplate
{
	
	/**
	 * List positions of the tools rows, matched against the clicked position in onItemClick.
	 */
	final public static int KEY_TOOL_HAUSAPOTHEKE = 0;
	final public static int KEY_TOOL_PILLENALARM = 1;
	final public static int KEY_TOOL_PROMILLERECHNER = 2;
	final public static int KEY_TOOL_REISEAPOTHEKE = 3;
	final public static int KEY_TOOL_ICD_10_SUCHE = -1;
	final public static int KEY_TOOL_POLLENFLUGKALENDER = -2;
	final public static int KEY_TOOL_SAISONTABELLE = -3;

	/**
	 * false shows the tests list, true shows the tools list. The flag also picks the view ID
	 * written by saveState.
	 */
	private boolean tools = false;

	private ListView lvResults;

	View.OnClickListener mTabBarListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			Object o = v.getTag();
			// Tag "1" selects tools. The list is redrawn only when the mode actually changes.
			boolean isToolsMode = Integer.parseInt(o.toString()) == 1;
			if (isToolsMode != tools)
			{
				tools = isToolsMode;
				showCurrentMode();
			}
		}
	};

	
	public TestsToolsView(MedicineActivity activity, HashMap<String, Object> bundle)
	{
		// The label is passed as -1 because the mode is not known until the bundle has been read
		// just below.
		super(activity, -1, true, R.string.topPanelButtonMenu,-1);
		trackingName = "/Gesundheitstests";
		EasyTracker.getTracker().trackPageView(trackingName);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(MedicineActivity.LAYOUT_INFLATER_SERVICE);

		mActivity.getLinearLayoutContent().removeAllViews();
		View v = inflater.inflate(MedicineActivity.getLayoutId("content_test_tools"), null);
		mActivity.getLinearLayoutContent().addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if(bundle != null)
		{
			if(bundle.containsKey("MENU_ITEM_TYPE_TOOLS"))
			{
				if((Boolean)bundle.get("MENU_ITEM_TYPE_TOOLS") == true)
				{
					tools = true;
				}
			}
		}
		iLabelResId = tools ? R.string.topPanelLabelTools : R.string.topPanelLabelTests;
		showCurrentMode();

		// In tests mode, the scroll position comes from "TEST_ID" in the saved state of the middle
		// view the activity currently holds. This view's own saveState never writes that key.
		if (!tools && mActivity.getMiddleView() != null && mActivity.getMiddleView().savedState != null)
		{
			Integer position;

			position = (Integer) mActivity.getMiddleView().savedState.get("TEST_ID");
			if (position != null)
				lvResults.setSelection(position);
			tools = false;
		}
		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_TESTS);
	}

	/**
	 * Safe to call repeatedly: it rebinds the same listener, resets both tab backgrounds and
	 * rebuilds the list for the current mode.
	 */
	private void showCurrentMode()
	{		
		View mTabBarHealthTests = mActivity.findViewById(R.id.btnTab0);
		View mTabBarTools = mActivity.findViewById(R.id.btnTab1);

		mTabBarHealthTests.setOnClickListener(mTabBarListener);
		mTabBarTools.setOnClickListener(mTabBarListener);
		mActivity.setTopLabel(tools ? mActivity.getString(R.string.topPanelLabelTools) : mActivity.getString(R.string.topPanelLabelTests));
		if (!tools)
		{
			mTabBarHealthTests.setBackgroundResource(R.drawable.tab_view_active_background);
			mTabBarTools.setBackgroundResource(R.drawable.tab_view_background);	
		}
		else
		{
			mTabBarHealthTests.setBackgroundResource(R.drawable.tab_view_background);
			mTabBarTools.setBackgroundResource(R.drawable.tab_view_active_background);
		}
		setupView();
	}
	
	@Override
	public int getSmartAdPageID()
	{
		return SmartAdServerHelper.PAGE_ID_TESTS;
	}
	
	@Override
	public String getKeyword()
	{
		return "hometest";
	}
	
	/**
	 * Each call attaches a new adapter, replacing the previous list contents. A cache color hint
	 * of 0 lets the list keep a transparent background while it scrolls.
	 */
	private void setupView()
	{
		lvResults = (ListView) mActivity.findViewById(R.id.listViewTests);
		lvResults.setCacheColorHint(0);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, MedicineActivity.getLayoutId("test_list_item"), R.id.testName);	
		String[] strings = mActivity.getResources().getStringArray(tools ? R.array.tools_names_array : R.array.test_names_array);
		// With notify off, each add skips a change notification. The adapter is attached only
		// after filling, so no separate notify is needed.
		adapter.setNotifyOnChange(false);
		for (int i = 0; i < strings.length; i++)
		{
			adapter.add(strings[i]);
		}
		adapter.setNotifyOnChange(true);
		lvResults.setAdapter(adapter);
		lvResults.setOnItemClickListener(onItemClickListener);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
		{
			System.out.println("clicked position: " + position);
			if (tools)
			{
				// Only positions 0..3 of the tools list are matched here. Pillenalarm and
				// Promillerechner save state first, so that coming back reopens the tools mode.
				switch (position)
				{
				case KEY_TOOL_HAUSAPOTHEKE:
					mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS_HAUSAPOTHEKE, null);
					break;
				case KEY_TOOL_PILLENALARM:
					saveState();
					mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_PILLENALARM, null);
					break;
				case KEY_TOOL_PROMILLERECHNER:
					saveState();
					mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS_PROMILLERECHNER, null);	
					break;
				case KEY_TOOL_REISEAPOTHEKE:
					mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS_REISEAPOTHEKE, null);
					break;
				case KEY_TOOL_ICD_10_SUCHE:
					mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS_ICD10, null);
					break;
				case KEY_TOOL_POLLENFLUGKALENDER:
					mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS_POLLENFLUGKALENDER, null);
					break;
				case KEY_TOOL_SAISONTABELLE:
					mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS_SAISONTABELLE, null);
					break;
				}
			}
			else
			{
				// Tests
				if(position == 5) // BMI
				{
					saveState();
					mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_BMI_VERLAUF);
				}
				else if(position == 13)// Kalorienverbrauch
				{
					mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_KALORIEN_TEST);
				}
				else
				{
					// An anonymous HashMap subclass filled in its initializer. The final position
					// is captured from the enclosing method.
					mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS, new HashMap<String, Object>() {{
						put("GLOBAL_KEY_AD_PARAM_CHILD", position);
					}});
				}
			}
		}
	};

	@Override
	public void saveState()
	{
		// Stores only the view ID, TOOLS or TESTS, so a rebuilt view starts at the top of the
		// list.
		savedState = new HashMap<String, Object>(4);
		if (tools)
			savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_TOOLS);
		else
			savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_TESTS);
	}

}
