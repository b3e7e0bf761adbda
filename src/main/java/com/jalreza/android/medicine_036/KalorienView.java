/*
 * Shows a calorie check with two lists: foods, one of which can be ticked, and activities, which
 * after a calculation show how long each must be done to burn the chosen food's kilocalories. A
 * tap on a food sets checkedFood and clears currentKCal. The Calculate button asks KalorienCtrl
 * for that food's kilocalories. Both paths then call updateKalories, which rebuilds the activity
 * adapter from those two fields. On small screens the two lists sit in tabs switched by two
 * buttons; on large screens no tab buttons are wired.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.data.KalorienCtrl;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class KalorienView extends MiddleViewTemplate {
	
	private ListView foodsWheelView; 
	private ListView activWheelView;

	/**
	 * Position of the ticked food, or -1 before any tap; FoodAdapter reads it to draw the checkbox
	 * and to disable that row.
	 */
	private int checkedFood = -1;
	/**
	 * Kilocalories from the last calculation; -1 means activity durations are left blank.
	 */
	private int currentKCal = -1;

	private KalorienCtrl kalorienCtrl;
	
	Button buttonTab1;
	Button buttonTab2;
	
	private LinearLayout tab1;
	private LinearLayout tab2;
	
    public KalorienView(final MedicineActivity activity)
    {
        super(activity, R.string.topPanelLabelKalorienverbauch, true, R.string.topPanelLabelMenuBack, -1);
        mActivity.getLinearLayoutContent().removeAllViews();
        // Field initializers run right after super() returns, so inflater is already assigned when
        // this line uses it.
        mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("test_kalorien_view"),
                null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Must exist before setupView, because FoodAdapter's field initializer and updateKalories
        // both call it.
        kalorienCtrl = new KalorienCtrl(mActivity);
        setupView();
        saveState();
    }

    private LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_TESTS_KALORIENVERBRAUCHS_CHECK;
	}

	@Override
	public void handleBackBtn() {
		mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TESTS);
	}
	
	public void setupView() {
		final Context ctx = mActivity;
		foodsWheelView =  (ListView) mActivity.findViewById(R.id.foodsWheelView);
		foodsWheelView.setAdapter(new FoodAdapter(ctx));
		foodsWheelView.setScrollingCacheEnabled(false);
		foodsWheelView.setDivider(null);
		foodsWheelView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Changing the food clears the old result, so durations stay blank until Calculate
				// is pressed again; invalidateViews redraws the rows so the checkbox moves.
				checkedFood = position;
				foodsWheelView.invalidateViews();
				currentKCal = -1;
				updateKalories();
			}
		});
		activWheelView =  (ListView) mActivity.findViewById(R.id.activWheelView);
		activWheelView.setScrollingCacheEnabled(false);
		activWheelView.setDivider(null);
		
		// On large screens tab1, tab2 and both tab buttons stay null and tabClickListener is never
		// attached.
		if (!MedicineActivity.is_large_screen)
		{
			tab1 = (LinearLayout) mActivity.findViewById(R.id.linearLayoutTab1);
			tab2 = (LinearLayout) mActivity.findViewById(R.id.linearLayoutTab2);
			buttonTab1 = (Button) mActivity.findViewById(R.id.btnKalorien0);
			buttonTab2 = (Button) mActivity.findViewById(R.id.btnKalorien1);
			buttonTab1.setOnClickListener(tabClickListener);
			buttonTab2.setOnClickListener(tabClickListener);
		}

		buttonCalculate = (Button)mActivity.findViewById(R.id.buttonCalculateActivity);
		buttonCalculate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Uses whichever food is ticked at this moment; updateKalories then derives every
				// duration from the returned value.
				currentKCal = kalorienCtrl.getFoodKalories(checkedFood);
				updateKalories();
			}
		  });
		// First fill of the activity list; currentKCal is still -1, so only names appear.
		updateKalories();
	}
	
	private Button buttonCalculate;
	
	View.OnClickListener tabClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// The clicked button's id decides which panel is visible and which button gets the
			// active background; the other button gets the plain one.
			tab1.setVisibility(v.getId()==R.id.btnKalorien0 ? View.VISIBLE : View.GONE);
			tab2.setVisibility(v.getId()==R.id.btnKalorien1 ? View.VISIBLE : View.GONE);
			buttonTab1.setBackgroundResource(v.getId()==R.id.btnKalorien0 ? R.drawable.tab_view_active_background : R.drawable.tab_view_background);
			buttonTab2.setBackgroundResource(v.getId()==R.id.btnKalorien1 ? R.drawable.tab_view_active_background : R.drawable.tab_view_background);
		}
	};
	
	private void updateKalories() {
		// Each entry holds the activity name at index 0 and, at index 1, a numeric string that
		// divides the kilocalories.
		ArrayList<String[]> dataList = kalorienCtrl.getActivityList();
		String[] from = new String[]{"name", "value"};
		int[] to = new int[]{R.id.activ_name, R.id.activ_lenght};
		ArrayList<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		for (String[] data:dataList) {
			String textValue = "";
			if (currentKCal!=-1) {
				float value = Float.parseFloat(data[1]);
				// The result is currentKCal / value * 10 minutes, rounded before the split. For
				// example, 350 kcal at value 50 gives 70 minutes, shown as "1 Std 10 min". Exactly
				// 60 minutes stays "60 min", because the split needs more than 60.
				float minutes = Math.round((currentKCal/value)*10);
				float hours = 0;
				// Above 60 minutes, whole hours are split off by floor and the remainder stays in
				// minutes: 130 minutes gives hours 2 and minutes 10.
				if (minutes>60) {
					hours = (float)Math.floor(((double)minutes)/60);
					minutes -= hours*60;
				}
				String min = mActivity.getString(R.string.min);
				String std = mActivity.getString(R.string.std);
				// The hour part and its trailing space appear only when hours is non-zero;
				// otherwise only the minutes and the min string are printed.
				textValue = String.format("%s%.0f " + min, (hours!=0) ? String.format("%.0f "+std+" ", hours) : "", minutes);
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", data[0]);
			map.put("value", textValue);
			fillMaps.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(mActivity, fillMaps, MedicineActivity.getLayoutId("test_kalorien_activ_layout"), from, to); 
		activWheelView.setAdapter(adapter);
		// After a calculation the list jumps to a random activity; dataList must not be empty,
		// because nextInt needs a positive bound.
		if (currentKCal!=-1) {
			Random r = new Random();
			activWheelView.setSelection(r.nextInt(dataList.size()));
		}
	}

	@Override
	public void saveState() {
		// Only the view id and test id are stored, so the ticked food and the result are not kept.
		savedState = new HashMap<String, Object>(4);
		savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_TESTS);
		savedState.put("TEST_ID", 13);
	}

    private class FoodAdapter extends BaseAdapter {

		
		private String[] foods = kalorienCtrl.getFoodsList();
		private LayoutInflater factory;

		public FoodAdapter(final Context ctx) {
			factory = LayoutInflater.from(ctx);
			
		}
		@Override
		public int getCount() { return foods.length; }

		@Override
		public Object getItem(final int position) { return foods[position]; }

		@Override
		public long getItemId(final int position) { return position; }

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// A fresh row is inflated on every call, so unchecked rows keep the layout's default
			// text colour without having to be reset.
			View view = factory.inflate(MedicineActivity.getLayoutId("test_kalorien_food_layout"), null);
			TextView tv = ((TextView)view.findViewById(R.id.food_name));
			tv.setText(foods[position]);
			ImageView img = (ImageView)view.findViewById(R.id.flag);
			if (position==checkedFood) {
				tv.setTextColor(0xFF003A4F);
				img.setImageResource(R.drawable.checkbox_plain_on);
			} else {
				img.setImageResource(R.drawable.checkbox_plain_off);
			}
			return view;
		}
		
		/**
		 * The ticked row is disabled, so tapping it again fires no item click and does not clear
		 * the result.
		 */
		@Override
		public boolean isEnabled(final int position) { return (position!=checkedFood); }

    }

}
