package com.jalreza.android.medicine_036.views.profile;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.BMIWheelCtrl;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class BMIView extends MiddleViewTemplate {
	
	/**
	 * States index llMain, which has five entries, and are also compared with mState.
	 */
	final int STATE_BMI = 0;
	final int STATE_BMI_INPUT = 1;
	final int STATE_BMI_RESULT = 2;
	final int STATE_VERLAUF = 3;
	final int STATE_INFORMATIONEN = 4;
	
	final String SHARED_PREFS_FILE = "PREFS_BMI";
	final String SHARED_PREFS_DATA = "DATA";
	
	/**
	 * -1 means no state is shown yet, so disposePreviousState does nothing on the first call.
	 */
	private int mState = -1;
	private int mBMIPrevSubstate;
	/**
	 * Age, weight and height in that order. -1 means not entered.
	 */
	private int[] data;
	private int resultId;
	private int[] spinnerValues;
	private int currSpinner;
	private boolean bSpinnerScrolling;
	
	private DbWork db;
	private LayoutInflater inflater;

	private TableLayout tableIhre;
	
	private Button btnBMIBerechnen;
	private TextView tvAge;
	private TextView tvWeight;
	private TextView tvHeight;

	private LinearLayout[] llMain;
	
	private View[] tabButtons;
	
	// for input
	private EditText[] inputs;
	private WheelView wheel;
	private BMIWheelCtrl bmiWheelCtrl;
    private LinearLayout linearLayoutWheelContainer;
	
	// for results
	private ImageView resultIcon;
	private TextView resultFirstLine;
	private TextView resultSecondLine;
	private TextView resultDescription;
	
	// title panel
	View btnGreen;
	View btnSearch;
	
	private Button resultBtnBMIInVerlauf;
	private Button resultBtnBMIAndern;
	private Button resultBtnBMIWiederholen;
	
	// verlauf
    private GraphicView gvChart;
    private ListView lvVerlaufs;
	private int lvVerlaufHighlightedID;
	
	// cursor with the verlauf entries
	Cursor c;
	
	// member to hold BMI
	private float bmiIndex;
	
	// previous view state
	private Integer prevState;
	
	/**
	 * The layout is inflated before setupGenericView because its lookups go through the activity.
	 * Data is loaded before setupState, which reads it.
	 */
	public BMIView(MedicineActivity activity, HashMap<String, Object> bundle) {
		// assume we have a back btn on a menu
		super(activity, R.string.profilBMIVerlauf, true, R.string.topPanelLabelMenuBack, -1);
		
		// initialize members
		db = mActivity.getDB();
		inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// setup generic layout
    	mActivity.getLinearLayoutContent().removeAllViews();						// remove all views
    	mActivity.getLinearLayoutContent().addView(							// add new one
    			inflater.inflate(MedicineActivity.getLayoutId("content_bmi"), null),
    			0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	
    	// setup all elements
    	setupGenericView();
    	
    	// now that all generic elements are in place, load the data
    	loadDataFromPrefs();

    	// setup state now
    	setupState(STATE_BMI);
    	
    	// for calculating next smart view ID
    	if (bundle != null && bundle.containsKey("GLOBAL_KEY_AD_PARAM_PREVIOUS")){
    		// we are called by means of Ad Click, so get an argument passed
    		prevState = (Integer) bundle.get("GLOBAL_KEY_AD_PARAM_PREVIOUS");
    	}else{
    		// get ID of MainMenu, that is current ID in savedState holder
    		savedState = mActivity.getMiddleView().savedState;
    		// The ID of the view being replaced, used later by handleBackBtn and getSmartAdPageID.
    		prevState = (Integer) savedState.get("GLOBAL_KEY_VIEW_ID");
    	}
    	mActivity.updateNaviItemsHighlighting(prevState);
	}
	
	@Override
	public int getSmartAdPageID() {
		// prevState is unboxed and compared with the STATE_VERLAUF value.
		return prevState == STATE_VERLAUF ? SmartAdServerHelper.PAGE_ID_MEIN_PROFIL_BMI : SmartAdServerHelper.PAGE_ID_TESTS_BMI_RECHTER;
	}
	
	private void setupGenericView(){
		// get all frames' displays
		llMain = new LinearLayout[5];
		llMain[STATE_BMI] = (LinearLayout)mActivity.findViewById(R.id.llBMI0);
		llMain[STATE_BMI_INPUT] = (LinearLayout)mActivity.findViewById(R.id.llMBIInput);
		llMain[STATE_BMI_RESULT] = (LinearLayout)mActivity.findViewById(R.id.llBMIResults);
		llMain[STATE_VERLAUF] = (LinearLayout)mActivity.findViewById(R.id.llBMIGraphic);
		llMain[STATE_INFORMATIONEN] = (LinearLayout)mActivity.findViewById(R.id.llBMIInformation);
		
		// setup BMI information
		WebView wv = (WebView)mActivity.findViewById(R.id.wv1);
		if (MedicineActivity.is_large_screen) {
		    wv.loadUrl("file:///android_asset/bmi_info_spanish_large.html");
		    wv.setBackgroundColor(0x00000000);
		} else {
		    wv.loadUrl("file:///android_asset/bmi_info_spanish.html");
		}

		// get tab buttons and register listener
		tabButtons = new View[3];
		tabButtons[0] = mActivity.findViewById(R.id.btnTab0);
		tabButtons[1] = mActivity.findViewById(R.id.btnTab1);
		tabButtons[2] = mActivity.findViewById(R.id.btnTab2);
		tabButtons[0].setOnClickListener(tabButtonsListener);
		tabButtons[1].setOnClickListener(tabButtonsListener);
		tabButtons[2].setOnClickListener(tabButtonsListener);
		
		// get "green" button for enabling edit mode of data input
		btnGreen = mActivity.findViewById(R.id.topBarBtnGreen);
		btnSearch = mActivity.findViewById(R.id.topBarBtnSearch);
	}
	
	private void loadDataFromPrefs(){
		// load age, weight and height
		data = new int[3];
		data[0] = db.getBioparameterValue(0);
		data[1] = db.getBioparameterValue(1);
		data[2] = db.getBioparameterValue(2);
	}
	
	private void saveDataToPrefs(){
		// Writes the three values as index/value pairs, indices 0 age, 1 weight, 2 height.
		db.setBioparameterValue(0, data[0],
								1, data[1],
								2, data[2]);
	}

	/**
	 * Actual view switcher, any state may have a substate
	 * @param newState new view to setup
	 */
	private void setupState(int newState){
		// Re-selecting the current state does nothing, so clicking the active tab does not rebuild
		// it.
		if (newState == mState) {
			System.out.println("Tries to setup for an existing state, so return");
			return;
		}
		// Must run before the switch, because it uses the old mState to hide the previous layout
		// and reset its tab.
		disposePreviousState(newState);
		
		switch (newState) {
		case STATE_BMI:
			// On large screens the input table and the floating wheel live inside the STATE_BMI
			// layout, so editing happens without entering STATE_BMI_INPUT.
			if (MedicineActivity.is_large_screen) {
				bmiIndex = -1;
				
				LinearLayout ll = llMain[newState];
		    	
		    	// get table
		    	tableIhre = (TableLayout)ll.findViewById(R.id.tableBMIInput);
		    	// associate click action for editing to start
		    	tableIhre.setOnClickListener(mTableEditClickListener);
		    	
		    	// show/hide BMI berechnen button
		    	btnBMIBerechnen = (Button)ll.findViewById(R.id.btnBMI_berechnen);
		    	
		    	// get displays already set and associate fields anyway
		    	tvAge = (TextView)ll.findViewById(R.id.tvDMIAge);
		    	tvWeight = (TextView)ll.findViewById(R.id.tvDMIWeight);
		    	tvHeight = (TextView)ll.findViewById(R.id.tvDMIHeight);
		    	
		    	// form a presentation result
		    	
		    	boolean bTotallyFilled = isTotallyFilled(data);
		    	// True only when every value is negative; then the weight cell shows a prompt
		    	// instead of a blank.
		    	boolean bTotallyEmpty = isTotallyEmpty(data);
		    	// The Calculate button appears only when age, weight and height are all present.
		    	if (bTotallyFilled) {
		    		btnBMIBerechnen.setVisibility(View.VISIBLE);
		    		btnBMIBerechnen.setOnClickListener(mBtnBMIBerechnenListener);
		    	}
		    	else {
		    		btnBMIBerechnen.setVisibility(View.GONE);
		    	}
		    	
		    	// fill table
		    	tvAge.setText((data[0] == -1) ? "" : (data[0] + ""));
		    	tvWeight.setText(bTotallyEmpty ? mActivity.getString(R.string.eintragen) : ((data[1] == -1) ? "" : (data[1] + "")));
		    	tvHeight.setText((data[2] == -1) ? "" : (data[2] + ""));

		    	mBMIPrevSubstate = newState;
		    	
		    	// set active tab button's background
		    	tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);		    	

				// process table, filter out column needed
		    	
		    	TableLayout tl = (TableLayout)ll.findViewById(R.id.tableDataInput);
				
				// associate displays
				inputs = new EditText[3];
				inputs[0] = (EditText) tl.findViewById(R.id.row0).findViewById(R.id.inputText);
				inputs[1] = (EditText) tl.findViewById(R.id.row1).findViewById(R.id.inputText);
				inputs[2] = (EditText) tl.findViewById(R.id.row2).findViewById(R.id.inputText);
				
				// setup values for a spinner
				if (spinnerValues == null) spinnerValues = new int[] {data[0], data[1], data[2]};
				
				// fill table
				for (int i=0; i<3; ++i){
					inputs[i].setText((spinnerValues[i] == -1) ? "" : (spinnerValues[i] + ""));
					
					// TYPE_NULL keeps the soft keyboard away, so values can only come from the
					// wheel.
					inputs[i].setInputType(InputType.TYPE_NULL);
					// The tag carries the field index 0..2, which spinnerFieldFocusListener passes
					// to showSpinner.
					inputs[i].setTag(Integer.valueOf(i));
					inputs[i].setOnFocusChangeListener(spinnerFieldFocusListener);
				}
				
				// setup listeners
				TableRow row0 = ((TableRow) tl.findViewById(R.id.row0));
				row0.setClickable(true);
				row0.setTag(Integer.valueOf(0));
				row0.setOnClickListener(onClickSpinnerFieldFocusListener);
				TableRow row1 = ((TableRow) tl.findViewById(R.id.row1));
				row1.setClickable(true);
				row1.setTag(Integer.valueOf(1));
				row1.setOnClickListener(onClickSpinnerFieldFocusListener);
				TableRow row2 = ((TableRow) tl.findViewById(R.id.row2));
				row2.setClickable(true);
				row2.setTag(Integer.valueOf(2));
				row2.setOnClickListener(onClickSpinnerFieldFocusListener);
		    	
				linearLayoutWheelContainer = (LinearLayout)mActivity.findViewById(R.id.linearLayoutWheelContainer);

				// initialize spinner and show it according to focus
				bmiWheelCtrl = (BMIWheelCtrl)mActivity.findViewById(R.id.bmiWheelControl);
				// listeners
				bmiWheelCtrl.setAcceptListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// save to data
						data[0] = spinnerValues[0];
						data[1] = spinnerValues[1];
						data[2] = spinnerValues[2];

						// save
						saveDataToPrefs();
						
						// setupState returns at once when the state is already STATE_BMI, so the
						// Calculate button's visibility and the cells are recomputed here.
						setupState(STATE_BMI);
						
						if (MedicineActivity.is_large_screen) {
							boolean bTotallyFilled = isTotallyFilled(data);
					    	if (bTotallyFilled) {
					    		btnBMIBerechnen.setVisibility(View.VISIBLE);
					    		btnBMIBerechnen.setOnClickListener(mBtnBMIBerechnenListener);
					    	}
					    	else {
					    		btnBMIBerechnen.setVisibility(View.GONE);
					    	}
					    	tvAge.setText((data[0] == -1) ? "" : (data[0] + ""));
					    	tvWeight.setText(isTotallyEmpty(data) ? mActivity.getString(R.string.eintragen) : ((data[1] == -1) ? "" : (data[1] + "")));
					    	tvHeight.setText((data[2] == -1) ? "" : (data[2] + ""));
						}
						linearLayoutWheelContainer.setVisibility(View.GONE);
					}
				});
				
				wheel = bmiWheelCtrl.getWheelView();
				
				mBMIPrevSubstate = newState;
		    	
		    	// set active tab button's background
		    	tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);		    	
		    	
		    	// show whole view to a user
		    	ll.setVisibility(View.VISIBLE);
		    	
				break;
			}
			
			// -1 marks the BMI as stale, so the result state recomputes it.
			bmiIndex = -1;
			
			LinearLayout ll = llMain[newState];
	    	
	    	// get table
	    	tableIhre = (TableLayout)ll.findViewById(R.id.tableBMIInput);
	    	// associate click action for editing to start
	    	tableIhre.setOnClickListener(mTableEditClickListener);
	    	
	    	// show/hide BMI berechnen button
	    	btnBMIBerechnen = (Button)ll.findViewById(R.id.btnBMI_berechnen);
	    	
	    	// get displays already set and associate fields anyway
	    	tvAge = (TextView)ll.findViewById(R.id.tvDMIAge);
	    	tvWeight = (TextView)ll.findViewById(R.id.tvDMIWeight);
	    	tvHeight = (TextView)ll.findViewById(R.id.tvDMIHeight);
	    	
	    	// form a presentation result
	    	
	    	boolean bTotallyFilled = isTotallyFilled(data);
	    	boolean bTotallyEmpty = isTotallyEmpty(data);
	    	if (bTotallyFilled) {
	    		btnBMIBerechnen.setVisibility(View.VISIBLE);
	    		btnBMIBerechnen.setOnClickListener(mBtnBMIBerechnenListener);
	    	}
	    	else {
	    		btnBMIBerechnen.setVisibility(View.GONE);
	    	}
	    	
	    	// fill table
	    	tvAge.setText((data[0] == -1) ? "" : (data[0] + ""));
	    	tvWeight.setText(bTotallyEmpty ? mActivity.getString(R.string.eintragen) : ((data[1] == -1) ? "" : (data[1] + "")));
	    	tvHeight.setText((data[2] == -1) ? "" : (data[2] + ""));

	    	mBMIPrevSubstate = newState;
	    	
	    	// set active tab button's background
	    	tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);		    	
	    	
	    	// show whole view to a user
	    	ll.setVisibility(View.VISIBLE);
			break;
		case STATE_BMI_INPUT:
			
			// activate "green" button
			((Button)btnGreen).setText(R.string.topPanelBtnStopEdit);
	    	btnGreen.setVisibility(View.VISIBLE);
			btnSearch.setVisibility(View.GONE);
			
			LinearLayout ll2 = llMain[newState];

			// process table, filter out column needed
	    	
	    	TableLayout tl = (TableLayout)ll2.findViewById(R.id.tableDataInput);
			
			// associate displays
			inputs = new EditText[3];
			inputs[0] = (EditText) tl.findViewById(R.id.row0).findViewById(R.id.inputText);
			inputs[1] = (EditText) tl.findViewById(R.id.row1).findViewById(R.id.inputText);
			inputs[2] = (EditText) tl.findViewById(R.id.row2).findViewById(R.id.inputText);
			
			// setup values for a spinner
			if (spinnerValues == null) spinnerValues = new int[] {data[0], data[1], data[2]};
			
			// fill table
			for (int i=0; i<3; ++i){
				inputs[i].setText((spinnerValues[i] == -1) ? "" : (spinnerValues[i] + ""));
				
				inputs[i].setInputType(InputType.TYPE_NULL);
				inputs[i].setTag(Integer.valueOf(i));
				inputs[i].setOnFocusChangeListener(spinnerFieldFocusListener);
			}
			
			// setup listeners
			TableRow row0 = ((TableRow) tl.findViewById(R.id.row0));
			row0.setClickable(true);
			row0.setTag(Integer.valueOf(0));
			row0.setOnClickListener(onClickSpinnerFieldFocusListener);
			TableRow row1 = ((TableRow) tl.findViewById(R.id.row1));
			row1.setClickable(true);
			row1.setTag(Integer.valueOf(1));
			row1.setOnClickListener(onClickSpinnerFieldFocusListener);
			TableRow row2 = ((TableRow) tl.findViewById(R.id.row2));
			row2.setClickable(true);
			row2.setTag(Integer.valueOf(2));
			row2.setOnClickListener(onClickSpinnerFieldFocusListener);
			
			// initialize spinner and show it according to focus
			
			wheel = (WheelView)ll2.findViewById(R.id.wheel1);
			// The wheel stays hidden until a field gains focus.
			wheel.setVisibility(View.GONE);
			
			mBMIPrevSubstate = newState;
	    	
	    	// set active tab button's background
	    	tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);		    	
	    	
	    	// show whole view to a user
	    	ll2.setVisibility(View.VISIBLE);
	    	
			break;
		case STATE_BMI_RESULT:
			// bmiIndex is cached. Only STATE_BMI resets it to -1, so returning to the result via
			// the tab reuses the last value.
			if (bmiIndex < 0) {
				bmiIndex = calculateBMI();
			}
			
			// show coresponding result view
			LinearLayout ll3 = llMain[newState];
			
			// associate views
			resultIcon = (ImageView) ll3.findViewById(R.id.bmiIcon);
			resultFirstLine = (TextView) ll3.findViewById(R.id.firstLine);
			resultSecondLine = (TextView) ll3.findViewById(R.id.secondLine);
			resultDescription = (TextView) ll3.findViewById(R.id.tvBMIResult);  
			
			resultBtnBMIInVerlauf = (Button) ll3.findViewById(R.id.btnBMI_im_verlauf_speichern);  
			resultBtnBMIInVerlauf.setOnClickListener(btnResultsAddToVerlaufListener);
			
			resultBtnBMIAndern = (Button) ll3.findViewById(R.id.btnBMI_andern);  
			resultBtnBMIAndern.setOnClickListener(btnResultsBackListener);
			
			resultBtnBMIWiederholen = (Button) ll3.findViewById(R.id.btnBMI_wiederholen);  
			resultBtnBMIWiederholen.setOnClickListener(btnResultsBackListener);
			
			// fill with data
			bindDataResults();
			
			mBMIPrevSubstate = newState;
	    	
	    	// set active tab button's background
	    	tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);		    	
	    	
	    	// show whole view to a user
	    	ll3.setVisibility(View.VISIBLE);

			break;
		case STATE_VERLAUF:
			lvVerlaufHighlightedID = -1;
			LinearLayout ll4 = llMain[newState];
			
			// associate lvVerlaufs
			lvVerlaufs = (ListView) ll4.findViewById(R.id.listVerlaufs);

			// call DB and get back cursor with data
			gvChart = (GraphicView) ll4.findViewById(R.id.graphicVerlauf);
			gvChart.setCallBack(this);
			// Each visit to this state runs a fresh query, so the previous cursor is closed first.
			// onGone closes the last one.
			if (c != null){
				c.close();
				c = null;
			}
			
			// Rows come newest first, so list position 0 holds the highest id. The list and chart
			// code maps between them with id = count - position, which holds only while ids run
			// 1..count without gaps. For example, with 5 rows, position 0 is id 5 and position 4
			// is id 1.
			c = db.executeQuery("select id as _id, bmi, age, weight, height, result_id, date from bmi_verlauf order by id DESC");
			ListAdapter adapter = new VerlaufAdapter(mActivity, c);
	    	
	    	gvChart.setCursor(db);

	    	// associate adapter with listview
	    	lvVerlaufs.setAdapter(adapter);
	    	
	    	lvVerlaufs.setOnItemClickListener(lfVerlaufListener);
	    	
	    	if (adapter.getCount() > 0) {
	    		// The count equals the id of the newest row under the contiguous-id mapping.
	    		gvChart.buttonToScrollAtStart = adapter.getCount();
	    	}
	    	
	    	// set active tab button's background
	    	tabButtons[1].setBackgroundResource(R.drawable.tab_view_active_background);		    	
	    	
	    	ll4.setVisibility(View.VISIBLE);
			break;
		case STATE_INFORMATIONEN:
			
			LinearLayout ll5 = llMain[newState];

	    	// set active tab button's background
	    	tabButtons[2].setBackgroundResource(R.drawable.tab_view_active_background);		    	

			// show actual view
			
			ll5.setVisibility(View.VISIBLE);
			
			break;

		default:
			break;
		}
		mState = newState;
	}
	
	private void disposePreviousState(int newSate){
		// do we have active state?
		if (mState >= 0) {
			
			
			// invisible next state but reset right button's background
			if (mState == STATE_BMI_INPUT){
				// handle wheel as it can be opened but has no events as its parent is detached
				wheel = null;
				inputs = null;
				
				btnSearch.setVisibility(View.VISIBLE);
		    	btnGreen.setVisibility(View.GONE);
			}
			llMain[mState].setVisibility(View.GONE);
			
			// the domain of backgrounding: STATE_IFORMATIONEN & STATE_VERLAUF & others
			int tab = (mState == STATE_INFORMATIONEN) ? 2 : ((mState == STATE_VERLAUF) ? 1 : 0);

	    	tabButtons[tab].setBackgroundResource(R.drawable.tab_view_background);
			
		}
	}
	
	/**
	 * Any non-negative value counts as entered. An empty array is reported as empty.
	 */
	private boolean isTotallyEmpty(int[] arr){
		for (int i=arr.length-1; i>=0; --i){
			if (arr[i] >= 0) return false;
		}
		
		return true;
	}
	
	/**
	 * Only -1 counts as missing. An empty array is reported as filled.
	 */
	private boolean isTotallyFilled(int[] arr){
		for (int i=arr.length-1; i>=0; --i){
			if (arr[i] == -1) return false;
		}
		
		return true;
	}
	
	private void showSpinner(int id){
		// min/max pairs for age, weight and height
		final int AGE_MIN = 19;
		final int AGE_MAX = 100;
		
		final int WEIGHT_MIN = 30;
		final int WEIGHT_MAX = 200;
		
		final int HEIGHT_MIN = 100;
		final int HEIGHT_MAX = 250;
		
		// Pairs are indexed by field id: id*2 is the minimum and id*2+1 the maximum. Ids are 0
		// age, 1 weight, 2 height.
		final int[] values = new int[]{
				AGE_MIN, AGE_MAX,
				WEIGHT_MIN, WEIGHT_MAX,
				HEIGHT_MIN, HEIGHT_MAX
		};
		
		currSpinner = id;
				
		wheel.setVisibleItems(5);
		
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(mActivity, values[currSpinner*2], values[currSpinner*2+1]);
		
		wheel.setViewAdapter(numericWheelAdapter);
		
		// set correct value for position to highlight considering min/max
		int posToHL = 0;
		if (spinnerValues[currSpinner] >= 0){
			// we have already data available
			posToHL = spinnerValues[currSpinner] - values[currSpinner*2];
			System.out.println("have data, pos to HL: " + posToHL);
		}else{
			// no data, take a look for other fields
			String str = inputs[currSpinner].getText().toString();
			if (str != null && str.length()>0){
				// we got an earlier/dependant field entered, so get correct number of wheel
				posToHL = Integer.parseInt(str)-values[currSpinner*2];
				System.out.println("to previous: " + posToHL);
			}
		}
		
		wheel.setCurrentItem(posToHL);
		
		// The listeners read currSpinner when an event fires, not when they are added, so they act
		// on the field opened last.
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Item changes during a drag are ignored. The value is written once in
				// onScrollingFinished.
				if (!bSpinnerScrolling) {
					int val = values[currSpinner*2] + newValue;
					spinnerValues[currSpinner] = val;
					inputs[currSpinner].setText("" + spinnerValues[currSpinner]);
				}
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				bSpinnerScrolling = true;
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				bSpinnerScrolling = false;
				// spinnerValues is null after handleTopBtn, so a scroll finishing after that is
				// not stored.
				if (spinnerValues != null) {
					spinnerValues[currSpinner] = wheel.getCurrentItem() + values[currSpinner*2];
					inputs[currSpinner].setText("" + spinnerValues[currSpinner]);
				}
			}
		});
		
		wheel.setVisibility(View.VISIBLE);
		
		if (MedicineActivity.is_large_screen) {
			String name = mActivity.getString(id == 0 ? R.string.my_age : (id == 1 ? R.string.my_weight : R.string.my_height)); 
			bmiWheelCtrl.setNameBmiHeader(name);
			((NumericWheelAdapter)wheel.getViewAdapter()).setTextSize(24);
			// Offsets the wheel below the chosen row. With a row height of 40 px and id 2: 40*1.4
			// + 40*2*1.3 = 56 + 104 = 160 px.
			int margin = (int)((double)inputs[currSpinner].getHeight() * 1.4 + inputs[currSpinner].getHeight() * id * 1.3);
			((LinearLayout.LayoutParams)linearLayoutWheelContainer.getLayoutParams()).setMargins(0, margin, 0, 0);
			linearLayoutWheelContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Height is stored in centimetres. For example, 70 kg and 175 cm give 70 / (1.75 * 1.75) =
	 * 22.857, shown as 22.9. Float division yields Infinity or NaN for a zero height rather than
	 * throwing.
	 */
	private float calculateBMI(){
		// formula: BMI[kg/(m2)] = weight[kg] / height[m]2  
		// but a height is entered in sm however
		float h = data[2]/100f;
		return data[1]/(h * h);
	}
	
	private void bindDataResults(){

		// needed vars for calculation
		int age_min = 0, age_max = 0;
		//data = [0]Age, [1]Weight, [2]Height
		int age = data[0];
		float a_height = (data[2])/100f;
		int a_weight = data[1];
		float a_bmi = bmiIndex;
		// These defaults apply to ages outside 19..64. In that case age_min and age_max stay 0.
		float bmi_min = 22f, bmi_max = 26.9f;
		//Get age range to define limits
		if(age >=19 && age <= 24)
		{
			age_min = 19;
			age_max = 24;
			bmi_min = 18.5f;
			bmi_max = 24f;
		}
		else if( age > 24 && age <= 34 )
		{
			age_min = 25;
			age_max = 34;
			bmi_min = 20f;
			bmi_max = 25f;
		}
		else if( age > 34 && age <= 44 )
		{
			age_min = 35;
			age_max = 44;
			bmi_min = 21f;
			bmi_max = 26f;
		}
		else if( age > 44 && age <= 54 )
		{
			age_min = 45;
			age_max = 54;
			bmi_min = 22f;
			bmi_max = 27f;
		}
		else if( age > 54 && age <= 64 )
		{
			age_min = 55;
			age_max = 64;
			bmi_min = 23f;
			bmi_max = 28f;
		}
		//Calc the min and max weight ranges
		float weight_min = bmi_min*(a_height*a_height);
		float weight_max = bmi_max*(a_height*a_height);
		
		String result_bmi = String.format("%.1f "+mActivity.getString(R.string.kg_m2),a_bmi);
		String result_title;
		String result;
		int textColor,iconID;
		//Select a result
		if( a_bmi < bmi_min && age <= 64) // Underweight
		{
			// resultId is stored with the history row and later indexes VerlaufAdapter.results, so
			// it must stay within 0..3.
			resultId = 0;
			result_title = mActivity.getString(R.string.content_bmi_title1);
			result = String.format(mActivity.getString(R.string.content_bmi_text1), weight_min, weight_max);
			textColor = Color.rgb(215, 84, 16);
			iconID = R.drawable.bmi_2_icon;
		}
		else if( a_bmi < bmi_min && age > 64) // Underweight
		{
			resultId = 0;
			result_title = mActivity.getString(R.string.content_bmi_title1);
			result = String.format(mActivity.getString(R.string.content_bmi_text2), weight_min,weight_max);
			textColor = Color.rgb(215, 84, 16);
			iconID = R.drawable.bmi_2_icon;
		}
		else if( a_bmi >= bmi_min && a_bmi <= bmi_max )// Normal
		{
			resultId = 1; 
			result_title = mActivity.getString(R.string.content_bmi_title3);
			result = String.format(mActivity.getString(R.string.content_bmi_text3), weight_min, weight_max);
			textColor = Color.rgb(25, 28, 59);
			iconID = R.drawable.bmi_1_icon;
		}
		else if( a_bmi > bmi_max && a_bmi < 30) // Overweight 
		{
			resultId = 2;
			result_title = mActivity.getString(R.string.content_bmi_title4);
			result = String.format(mActivity.getString(R.string.content_bmi_text4), weight_min,weight_max);
			textColor = Color.rgb(215, 84, 16);
			iconID = R.drawable.bmi_2_icon;
		}
		else // Obesity
		{
			resultId = 3;
			result_title = mActivity.getString(R.string.content_bmi_title5);
			result = String.format(mActivity.getString(R.string.content_bmi_text5), weight_min,weight_max);
			textColor = Color.rgb(156, 0, 19);
			iconID = R.drawable.bmi_3_icon;
		}
		//Add the specification info
		if( age <= 64  )
		{
			result = result.concat(" "+String.format(mActivity.getString(R.string.content_bmi_concat1),age_min, age_max));
		}
		else
			result = result.concat(" "+mActivity.getString(R.string.content_bmi_concat2));
		//BMI VALUE
		resultIcon.setImageResource(iconID);
		resultFirstLine.setTextColor(textColor);
		resultFirstLine.setText(result_bmi);
		//BMI TitleResult
		resultSecondLine.setTextColor(textColor);
		resultSecondLine.setText(result_title);
		resultDescription.setText(result);
	}
	
	public void setSelectedID(int itemID){
		int itemMaxID = lvVerlaufs.getAdapter().getCount();
		// Inverse of the list mapping: position = count - id. With 5 rows, id 5 is position 0.
		int position = itemMaxID - itemID;
		lvVerlaufHighlightedID = itemID;
		lvVerlaufs.setSelection(position);
		// The redraw is posted 100 ms later so that bindView repaints the highlight after
		// setSelection has moved the list.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				((VerlaufAdapter)lvVerlaufs.getAdapter()).notifyDataSetChanged();
			}
		}, 100);
		
	}
	
	private Button.OnClickListener tabButtonsListener = new View.OnClickListener(){
		public void onClick(View view){
			// retrieve assigned state and act accordingly
			Object tag = view.getTag();
			
			if (tag != null){
				// Tab buttons must carry tags that parse as 0, 1 or 2. A button without a tag is
				// ignored.
				int state = Integer.parseInt(tag.toString());
				switch (state) {
				case 0:
					if (mState == STATE_BMI || mState == STATE_BMI_INPUT || mState == STATE_BMI_INPUT){
						return;
					}
					// Tab 0 returns to the last BMI substate, so a result that was showing is
					// shown again.
					setupState(mBMIPrevSubstate);
					break;
				
				case 1:
					setupState(STATE_VERLAUF);
					break;
				
				case 2:
					setupState(STATE_INFORMATIONEN);
					break;

				default:
					break;
				}
			}
		}
	};
	
	private View.OnClickListener mTableEditClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setupState(STATE_BMI_INPUT);
		}
	};
	
	private View.OnClickListener mBtnBMIBerechnenListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setupState(STATE_BMI_RESULT);
			// Re-enables saving for each new calculation. The save listener disables it after one
			// entry.
			resultBtnBMIInVerlauf.setEnabled(true);
		}
	};
	
	private View.OnClickListener onClickSpinnerFieldFocusListener = new View.OnClickListener() {
		
		// forward click event to fields' focus listener
		@Override
		public void onClick(View v) {
			// Rows carry the same 0..2 tags as their fields, so a row click behaves like the field
			// gaining focus.
			spinnerFieldFocusListener.onFocusChange(v, true);
		}
	};
	
	private View.OnFocusChangeListener spinnerFieldFocusListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				if (!MedicineActivity.is_large_screen) {
					wheel.setVisibility(View.VISIBLE);
				}
				// Stops any running scroll before showSpinner switches currSpinner to the newly
				// chosen field.
				wheel.stopScrolling();
				Integer id = (Integer) v.getTag();
				showSpinner(id.intValue());
			}
			else {
				if(MedicineActivity.is_large_screen) {
					linearLayoutWheelContainer.setVisibility(View.GONE);
				}
			}
		}
	};
	
	// listeners from result zone
	private View.OnClickListener btnResultsBackListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			setupState(STATE_BMI);
		}
	};
	
	// listeners from result zone
	private View.OnClickListener btnResultsAddToVerlaufListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			// Stores the cached bmiIndex with the current data and the resultId from the last
			// bindDataResults.
			db.addBMIVerlauf(bmiIndex, data[0], data[1], data[2], resultId);
			
			// the button should be click not more than once /for results/
			resultBtnBMIInVerlauf.setEnabled(false);
		}
	};

	
	AdapterView.OnItemClickListener lfVerlaufListener = new AdapterView.OnItemClickListener(){
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// need to call ad hoc calculation of ID of DB to scroll to
			// first element of an adapter is at it got count, so:
			// define button to scroll from clicked
			int itemMaxID = lvVerlaufs.getAdapter().getCount();
			// Same mapping as in setSelectedID. With 5 rows, tapping position 1 scrolls the chart
			// to id 4.
			int itemID = itemMaxID - position;

			System.out.println(String.format("onItemClick: pos: %d \t itemMaxID %d \t ID: %d", position, itemMaxID, itemID));
			
			// so scroll now to a button with defined id
			gvChart.scrollToButton(itemID);
			lvVerlaufHighlightedID = itemID;
			lvVerlaufs.invalidateViews();		// force redraw to highlight item
		}
	};
	
	/**
	 * Commits the wheel values and clears the working copy, so the next edit starts from the saved
	 * data.
	 */
	@Override
	public void handleTopBtn() {
		// save
		data[0] = spinnerValues[0];
		data[1] = spinnerValues[1];
		data[2] = spinnerValues[2];
		// release spinner data
		spinnerValues = null;
		
		saveDataToPrefs();
		
		// set state now
		setupState(STATE_BMI);
	}
	
	@Override
	public void onGone() {
		if (c != null){
			c.close();
			c = null;
		}
		super.onGone();
	}
	
	@Override
	public void handleBackBtn() {
		// Input and result return to the BMI overview; any other state leaves for the screen in
		// prevState.
		if (mState == STATE_BMI_INPUT || mState == STATE_BMI_RESULT){
			setupState(STATE_BMI);
		}else{
			// get menu id of a prev element and open that view
			int screenID = prevState;
			mActivity.handleMenuItemSelection(screenID);
		}
	}
	
    class VerlaufAdapter extends CursorAdapter{
        
    	/**
    	 * Order must match resultId 0..3 as set in bindDataResults.
    	 */
    	private final String[] results = new String[] {
    			mActivity.getString(R.string.content_bmi_result1),
    			mActivity.getString(R.string.content_bmi_result2),
    			mActivity.getString(R.string.content_bmi_result3),
    			mActivity.getString(R.string.content_bmi_result4)
    	};
    	
        public VerlaufAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
        	View v = inflater.inflate(MedicineActivity.getLayoutId("verlauf_result_item"), null);
        	return v;
        }
        
        @Override
        public void bindView(View view, Context context, Cursor c) {
        	TextView tvDate 		= (TextView) view.findViewById(R.id.tvDate);
        	TextView tvBMI 			= (TextView) view.findViewById(R.id.tvBMI);
        	TextView tvResultType 	= (TextView) view.findViewById(R.id.tvResultType);
        	TextView tvAge 			= (TextView) view.findViewById(R.id.tvAge);
        	TextView tvWeight 		= (TextView) view.findViewById(R.id.tvWeight);
        	TextView tvHeight 		= (TextView) view.findViewById(R.id.tvHeight);
        	
        	// Column order follows the select in STATE_VERLAUF. CursorAdapter requires the "_id"
        	// alias.
        	String id 				= c.getString(0);
        	float bmi 				= c.getFloat(1);
        	String formatBmi		= String.format("%.1f "+mActivity.getString(R.string.kg_m2),bmi);
        	String age 				= c.getString(2);
        	String weight 			= c.getString(3);
        	String height 			= c.getString(4);
        	int result_id 			= c.getInt(5);
        	String date 			= c.getString(6);
        	
        	tvDate.setText(id+" "+date);
        	tvBMI.setText(formatBmi);
        	tvResultType.setText(results[result_id]);
        	tvAge.setText(age);
        	tvWeight.setText(weight);
        	tvHeight.setText(height);
        	
        	// paint blue if it's been selected
        	view.setBackgroundColor(lvVerlaufHighlightedID == Integer.parseInt(id) ? Color.BLUE : Color.WHITE);
        }
    }
}
