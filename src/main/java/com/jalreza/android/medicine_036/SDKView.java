/*
 * Lists the SDK service entries from a string array resource and opens the matching screen when
 * one is tapped. The constructor inflates the shared test list layout, and setupView then fills
 * its list view with an adapter of the names. The click listener maps each list position to a menu
 * item type for the activity.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

/**
 * List of SDK service entries.
 */
public class SDKView extends MiddleViewTemplate {

	/**
	 * List positions; they must follow the order of the names in sdk_names_array, since the click
	 * listener maps position to screen.
	 */
	public static final int KEY_BERATERSUCHE = 0;    
	public static final int KEY_FUR_INTERESSIERTE = 1; 
	public static final int KEY_FUR_MITGLIEDER = 2;     
	public static final int KEY_AUSLANDSKRANKENVERSICHERUNG = 3;

	private ListView lvResults;
	
	public SDKView(MedicineActivity activity,
			HashMap<String, Object> bundle) {
		super(activity, R.string.topPanelLabelSDKService, true,
				R.string.topPanelButtonMenu, -1);
		trackingName = "/SDKService";
		
		EasyTracker.getTracker().trackPageView(trackingName);

		final LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(
				inflater.inflate(
						MedicineActivity.getLayoutId("content_tests"), null),
				0,
				new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));

		setupView();
		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_SDK);
	}

	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_SDK;
	}
	
    @Override
    public String getKeyword() {
        return "homesdkservice";
    }
	
	private void setupView(){
		// Looked up through the activity, so the constructor must already have inflated the layout
		// into the content view.
		lvResults = (ListView)mActivity.findViewById(R.id.listViewTests);
        // A transparent cache color hint keeps the list background from being painted over while
        // scrolling.
        lvResults.setCacheColorHint(Color.TRANSPARENT);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, 
        		MedicineActivity.getLayoutId("test_list_item"), R.id.testName);
        final String strings[] = mActivity.getResources().getStringArray(R.array.sdk_names_array);
        // Notifications are off while adding, so the adapter does not report each entry; they are
        // turned back on before setAdapter so later changes update the list.
        adapter.setNotifyOnChange(false);
        for(int i=0; i<strings.length; i++){
        	adapter.add(strings[i]);
        }
        adapter.setNotifyOnChange(true);
        lvResults.setAdapter(adapter);
        
        lvResults.setOnItemClickListener(onItemClickListener);
	}
	
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			System.out.println("clicked position: "+position);
			// Two entries pass an explicit null second argument to handleMenuItemSelection;
			// positions above 3 do nothing.
			switch (position) {
				case KEY_AUSLANDSKRANKENVERSICHERUNG:
					mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SDK_AUSLANDS);
					break;
				case KEY_BERATERSUCHE:
					mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SDK_BERATERSUCHE, null);
					break;
				case KEY_FUR_INTERESSIERTE:
					mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SDK_FUR_INTERESSIERTE, null);
					break;
				case KEY_FUR_MITGLIEDER:
					mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SDK_FUR_MITGLIEDER);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void saveState() {
		// Stores only the SDK menu type as the view id, which makes isSaved() report true
		// afterwards.
		savedState = new HashMap<String, Object>(4);
		savedState.put(GLOBAL_KEY_VIEW_ID, Constants.MENU_ITEM_TYPE_SDK);
	}

}
