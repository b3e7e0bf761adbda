/*
 * Wires the twelve menu buttons in the activity's layout to menu selection. Each button is tagged
 * with its 1-based position, and a click forwards that number to
 * MedicineActivity.handleMenuItemSelection. The constructor binds immediately, so the layout must
 * already contain every button.
 */
package com.jalreza.android.medicine_036.helpers;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.MedicineActivity;

public class LargeScreenNaviBar {
	
	private Activity mActivity;

	public LargeScreenNaviBar(Activity activity) {
		mActivity = activity;
		
		setupPanel();
	}
	
	private void setupPanel() {
		int[] resIds = { R.id.MenuItemButton1, R.id.MenuItemButton2, R.id.MenuItemButton3,
				R.id.MenuItemButton4, R.id.MenuItemButton5, R.id.MenuItemButton6,
				R.id.MenuItemButton7, R.id.MenuItemButton8, R.id.MenuItemButton9,
				R.id.MenuItemButton10, R.id.MenuItemButton11, R.id.MenuItemButton12 };
		
		for (int i = 0; i < resIds.length; i++ ) {
			Button naviButton = (Button) mActivity.findViewById(resIds[i]);
			
			// The tag is 1-based, so the first button sends 1 and the twelfth sends 12.
			naviButton.setTag(i + 1);
			naviButton.setOnClickListener(mNaviOnClickListener);
			
			// Index 10 is the eleventh button, tag 11, which is hidden.
			if (i == 10 ) {
				naviButton.setVisibility(View.GONE);
			}
		}
	}
	
	private OnClickListener mNaviOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			
			// A click is forwarded only when the activity is a MedicineActivity and the tag is an
			// Integer.
			if (mActivity != null
					&& mActivity instanceof MedicineActivity
					&& tag != null 
					&& tag instanceof Integer) {
				((MedicineActivity)mActivity).handleMenuItemSelection(((Integer)tag).intValue() );
			}
		}
	};
}
