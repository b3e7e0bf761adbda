/*
 * Lists three entries, labelled with the same top-panel titles InteressierteConcreteView uses. A
 * tap opens that view with the tapped position stored under key "31". The constructor records the
 * page view, inflates the "content_tests" layout, fills the list and highlights the SDK navigation
 * item. The back button and the saved state both lead to the SDK menu.
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

public class InteressierteView extends MiddleViewTemplate{

    private ListView lvResults;
    
    public InteressierteView(MedicineActivity activity,
			HashMap<String, Object> bundle) {
		super(activity, R.string.topPanelLabelSDKInteressierte, true, R.string.topPanelLabelMenuBack,-1);
        trackingName = "/SDKService/FürInteressierte";
        EasyTracker.getTracker().trackPageView(trackingName);

        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mActivity.getLinearLayoutContent().removeAllViews();
        mActivity.getLinearLayoutContent().addView(
                inflater.inflate(MedicineActivity.getLayoutId("content_tests"), null), 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));

        setupView();
        mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_SDK);
    }
    
    @Override
    public int getSmartAdPageID() {
        return SmartAdServerHelper.PAGE_ID_SDK_FUR_INTERESSIERTE;
    }
    
    @Override
    public String getKeyword() {
        return "interessierte";
    }

    @Override
    public void handleBackBtn() {
        mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SDK);
    }

	private void setupView() {
        lvResults = (ListView) mActivity.findViewById(R.id.listViewTests);
        // A cache colour hint of 0 (transparent) lets the list background show while scrolling.
        lvResults.setCacheColorHint(0);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                mActivity, MedicineActivity.getLayoutId("test_list_item"), R.id.testName);
        // The order must match DIE_SDK_VERSICHERUNGEN, SERVICE_TELEFON and RUCKRUFSERVICE, because
        // the list position is passed on unchanged as the panel index.
        String[] strings = {
        		mActivity.getString(R.string.topPanelLabelSDKInterVersicherungen), 
        		mActivity.getString(R.string.topPanelLabelSDKInterServiceTelefon),
        		mActivity.getString(R.string.topPanelLabelSDKInterRuckrufservice) 
        };
        // Change notifications stay off while the three entries are added and are turned back on
        // before the adapter is attached.
        adapter.setNotifyOnChange(false);
        for (int i = 0; i < strings.length; i++) {
            adapter.add(strings[i]);
        }
        adapter.setNotifyOnChange(true);
        lvResults.setAdapter(adapter);

        lvResults.setOnItemClickListener(onItemClickListener);
	}
	

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position,
                long id) {

            System.out.println("clicked position: " + position);
            // An anonymous HashMap subclass whose initializer stores the position, so a tap on the
            // third entry passes 2.
            mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SDK_FUR_INTERESSIERTE_CONCRETE, new HashMap<String, Object>() {
                {
                    put("31", position);
                }
            });
        }
    };

    @Override
    public void saveState() {
        // Stores only the SDK menu id, so no list state is kept.
        savedState = new HashMap<String, Object>(4);
        savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_SDK);
    }
}
