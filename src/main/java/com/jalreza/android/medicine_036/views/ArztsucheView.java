/*
 * Drives a doctor-search screen inside the host activity's content area as a small state machine
 * with a start panel, a category list with a picker wheel, a detail form, and a combined list and
 * map result view; each is one LinearLayout in llMain that setupState shows while
 * disposePreviousState hides the old one. Background AsyncTasks do the slow work: SpottingTask
 * turns the device position into geocoded addresses shown as the location text,
 * SpanishCategoriesTask loads the category list, and the search tasks fetch rows through
 * ConnectionManager into shared fields. A non-empty answer moves to STATE_KARTE, where
 * addMapOverlays turns each result row into a map pin and a list entry backed by one shared
 * entries list. handleBackBtn walks back through the states, closing an open wheel first. The
 * activity's single MapView is attached on entering the map state and must be detached on leaving
 * it or when the view goes away.
 */
package com.jalreza.android.medicine_036.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.jalreza.android.medicine_036.ConnectionManager;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.ArzteKategorienCtrl;
import com.jalreza.android.medicine_036.data.ArztsucheItemizedOverlay;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.LocationHelper;
import com.jalreza.android.medicine_036.helpers.TextProgressBar;
import com.jalreza.android.medicine_036.views.arztsuche.ArztsucheArzteWheelAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Overrides the back, top, onGone and ad page hooks of MiddleViewTemplate; all state lives in
 * fields because the listeners and tasks below are inner classes that share it.
 */
public class ArztsucheView extends MiddleViewTemplate {
	

	public static final int KEY_CATEGORY = 0;
	public static final int KEY_ORIENT_ID = 2;
	
	private static final int LAT_CENTER_OVERVIEW = 48500000;
	private static final int LON_CENTER_OVERVIEW = 9700000;
	private static final int ZOOM_OVERVIEW = 16;
	private static final float HAUPTVERWALTUNG_LAT = 48.820797f;
	private static final float HAUPTVERWALTUNG_LON = 9.270146f;
	
	private static final int LAT_CENTER_OVERVIEW_ESP = 40421860; //Nähe von Madrid
	private static final int LON_CENTER_OVERVIEW_ESP = -3697815; //Nähe von Madrid 
	private static final int ZOOM_OVERVIEW_SPANISH = 7;
	
	
	/**
	 * Each state value is also an index into llMain, so the four must stay distinct and within 0
	 * to 3.
	 */
	final int STATE_MAIN = 0;
	final int STATE_ARZTE = 1;
	final int STATE_DETAIL = 2;
	final int STATE_KARTE = 3;

	final int MSG_ADD_DOCTOR = 30;
	final int MSG_HIDE_PROGRESS = 31;
	final String MSG_KEY_DOCTOR = "doctor";

	/**
	 * -1 means no state has been set up yet; disposePreviousState relies on this to skip hiding
	 * anything on the first call.
	 */
	private int mState = -1;
	/**
	 * The state handleBackBtn returns to from the map state; every other state stores itself here.
	 */
	private int mArztsuchePrevSubstate;
	private LayoutInflater inflater;
	private LinearLayout[] llMain;

	private Button btnMainArzte;
	private Button btnMainDetail;
	private Button btnArzteAuswahlen;
	private TableLayout tableWeitere;
	private ListView lvArzte;

	private Button btnSuchen;
	private EditText etName;
	private TextView tvPlzOrt;
	private EditText etPlzOrt;
	private TextView tvFachgebiet;
	private EditText etFachgebiet;
	private EditText etFachklinik;
	
	private LinearLayout llArzteWheelAndPanel;
	private LinearLayout llDetailWheelAndPanel;
	
	private WheelView wheelArzte;
	private WheelView wheelDetail;
	
	private Button btnDetailAuswahlen;
	private Button btnDetailZuruck;
	private Button btnDetailWeiter;
	
	/**
	 * Parallel arrays from resources; onArzteItemClickListener indexes arzte_ids by list position,
	 * so both need the same order and length.
	 */
	private String[] arzte;
	private String[] fachgebietCategories;
	private String[] fachklinikCategories;
	private String[] arzte_ids;
	private Map<String, Object> fachgebietOrientIDs;
	private Map<String, Object> fachklinikOrientIDs;
	/**
	 * Wheel rows last committed for each detail field; reopening a field restores its wheel to
	 * this row, and row 0 stands for a cleared field.
	 */
	private int fachgebietPosition;
	private int fachklinikPosition;
	
	private View vDummyFocus;
	/**
	 * Geocoder results of the last SpottingTask; null until one succeeds, and left unchanged when
	 * a later run has no location or the lookup throws.
	 */
	private List<Address> addresses = null;
	/**
	 * Shared by both wheels: true while a drag or fling runs, so the arzte change listener leaves
	 * the button update to onScrollingFinished.
	 */
	private boolean wheelScrolled = false;
	
	private String[] allCategories;
	/**
	 * Maps a wheel row index to that row's orientation id; rebuilt each time the category wheel is
	 * opened.
	 */
	private Map<Integer, Object> allCategoriesOrientIDs;
	private ArzteKategorienCtrl arzteKategorienCtrl;
	
	private TextView tvStandort;
	private TextView tvDoctoraliaLabel;
	
	/**
	 * Raw answer of ArzteSearchTask; its "Array" entry holds the result rows.
	 */
	private Map<String, Object> results;
	
	//Doctolalia
	private LinearLayout llListe;
	private LinearLayout llKarte;
	private ImageButton btHideArrow;
	TextProgressBar progressBarArztsuche;
	/**
	 * Rows of the latest near-by or free search; both tasks null it before fetching, and
	 * addMapOverlays reads it when the map state is entered.
	 */
	private ArrayList<HashMap<String, Object>> spanishResults;
	private ArrayList<Map<String, Object>> spanishCategories;
	
	private MapView mapView;
	private MapController mapController;
	private List<OverlayItem> overlayItems;
	private ArztsucheItemizedOverlay itemizedOverlay;
	private List<Overlay> mapOverlays;
	private FrameLayout flMap;
	private RelativeLayout rlMapTransparentBar;
	private RelativeLayout rlMapBottomBar;
	private View rlMapInfo;
	/**
	 * Backs both the result list adapter and the overlay in the same order, so a list position is
	 * also the overlay item index.
	 */
	private ArrayList<Object> entries;
	private ListView lvListe;
	private View tabButtons[];
	/**
	 * Last known device position from SpottingTask; used to center the map and as the origin of
	 * the near-by search.
	 */
	private Location myLocation;
	// Smarth ad id's
	
	@Override
	public int getSmartAdPageID() {		
		return SmartAdServerHelper.PAGE_ID_ARZTSUCHE;		
	}	
	@Override
	public String getKeyword() {	
		return "";	
	}
	
	/**
	 * Reuses the helper's latest fix without a new request, refreshing addresses and the location
	 * text.
	 */
	public void locationWasUpdated() {
		SpottingTask st = new SpottingTask(true);
		st.execute();
	}
	

	
	/**
	 * Clears the shared content area and inflates this screen at index 0, filling its parent.
	 * Order matters: tvStandort and llMain must be looked up before setupState(STATE_MAIN) touches
	 * them, and the SpottingTask started last asks for a fresh fix.
	 */
	public ArztsucheView(MedicineActivity activity, HashMap<String, Object> bundle) {		
		super(activity,
				com.jalretia.android.medicine_036_sp.R.string.topPanelLabelArztsuche,
				true, 
				com.jalretia.android.medicine_036_sp.R.string.topPanelLabelMenuBack, 
				-1);

		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivity.getLinearLayoutContent().removeAllViews();
        
		mActivity.getLinearLayoutContent().addView(inflater.inflate(
				MedicineActivity.getLayoutId("content_arztsuche"), null),
				0, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

		Resources res = mActivity.getResources();
		arzte = res.getStringArray(com.jalretia.android.medicine_036_sp.R.array.arzte_array);
		arzte_ids = res.getStringArray(com.jalretia.android.medicine_036_sp.R.array.arzte_keys);
		
		arzteKategorienCtrl = new ArzteKategorienCtrl(mActivity);
		
		tvStandort = (TextView)mActivity.findViewById(R.id.tvArztsucheStandort);
		
		setupGenericView();
		setupState(STATE_MAIN);
		
		// false makes onPreExecute call requestLocation before the last known location is read.
		SpottingTask st = new SpottingTask(false);
		st.execute(new Void[0]);

		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_ARZTSUCHE);

		
	
	}

	/**
	 * Each container is found once and kept; setupState only switches their visibility and looks
	 * up their children.
	 */
	private void setupGenericView() {
		llMain = new LinearLayout[4];
		llMain[STATE_MAIN] = (LinearLayout)mActivity.findViewById(R.id.llArztsucheMain);		
		llMain[STATE_ARZTE] = (LinearLayout)mActivity.findViewById(R.id.llArztsucheArzte);
		llMain[STATE_DETAIL] = (LinearLayout)mActivity.findViewById(R.id.llArztsucheDetail);		
		llMain[STATE_KARTE] = (LinearLayout)mActivity.findViewById(R.id.llArztsucheKarteAndListe);

	}

	/**
	 * Builds the views and listeners of the target state each time it is entered, so coming back
	 * to a state rebuilds it from the layout. Asking for the current state again returns at once,
	 * and mState changes only at the end, so every case below still sees the state being left.
	 */
	private void setupState(int state) {
		if (state == mState) {
			System.out.println("Tries to setup for an existing state, so return");
			return;
		}

		// Must come first: it hides the old container and, when leaving the map state, detaches
		// the MapView so it can be added again.
		disposePreviousState(state);
		switch (state) {
			case STATE_MAIN:
				
				trackingName = "/Arztsuche";
				EasyTracker.getTracker().trackPageView( trackingName);
				
				LinearLayout ll = llMain[STATE_MAIN];
				
				tvStandort.setVisibility(View.VISIBLE);
				
				btnMainArzte = (Button)ll.findViewById(R.id.btnArztsucheArzte);
				btnMainArzte.setOnClickListener(mBtnMainArzteListener);
	
				btnMainDetail = (Button)ll.findViewById(R.id.btnArztsucheDetail);
				btnMainDetail.setOnClickListener(mBtnMainDetailListener);
				
				tvDoctoraliaLabel = (TextView)mActivity.findViewById(R.id.tvDoctoraliaLabel);
				tvDoctoraliaLabel.setVisibility(View.VISIBLE);

	
				mArztsuchePrevSubstate = state;
				ll.setVisibility(View.VISIBLE);
				break;

			case STATE_ARZTE:
							
				trackingName = "/Arztsuche/Nahsuche";
				EasyTracker.getTracker().trackPageView( trackingName);
				
				ll = llMain[STATE_ARZTE];
				tvStandort.setVisibility(View.VISIBLE);
								
				// The list stays hidden here and is shown by SpanishCategoriesTask once categories
				// arrive.
				lvArzte = (ListView)mActivity.findViewById(R.id.lvArztsucheArzteList);			
				lvArzte.setCacheColorHint(Color.TRANSPARENT);				
				lvArzte.setBackgroundResource(R.drawable.article_gallery_item_border);
			
				((View)lvArzte.getParent()).setPadding(15, 15, 15, 15);

				tableWeitere = (TableLayout)ll.findViewById(R.id.tableArztsucheWeitere);
				tableWeitere.setOnClickListener(onArzteWeitereClickListener);
				
				
				
				// Both stay hidden until categories load; a null or empty fetch leaves the list
				// hidden.
				tableWeitere.setVisibility(View.GONE);
				lvArzte.setVisibility(View.GONE);
				
				tvDoctoraliaLabel = (TextView)mActivity.findViewById(R.id.tvDoctoraliaLabel);
				tvDoctoraliaLabel.setVisibility(View.GONE);
				
				
				// Starts the category fetch, whose onPostExecute fills lvArzte, so lvArzte has to
				// be assigned above before this call.
				getAllCategories();
				
				btnArzteAuswahlen = (Button) mActivity.findViewById(R.id.btnArztsucheArzteAuswahlen);
				btnArzteAuswahlen.setOnClickListener(onArzteAuswahlenListener);

				llArzteWheelAndPanel = (LinearLayout) mActivity.findViewById(R.id.llArztsucheArzteWheelAndPanel);
				wheelArzte = (WheelView) mActivity.findViewById(R.id.wheelArzteKategorien);

				wheelArzte.addChangingListener(wheelArzteChangeListener);
				wheelArzte.addScrollingListener(wheelArzteScrollListener);
				wheelArzte.addClickingListener(wheelArzteClickListener);
				
				mArztsuchePrevSubstate = state;
				ll.setVisibility(View.VISIBLE);
				break;
				
			case STATE_DETAIL:
				
				trackingName = "/Arztsuche/Detailsuche";
				EasyTracker.getTracker().trackPageView( trackingName);
					
				ll = llMain[STATE_DETAIL];
				tvStandort.setVisibility(View.VISIBLE);
				// vDummyFocus takes focus at the end of this case so no EditText holds it when the
				// form opens.
				vDummyFocus = ll.findViewById(R.id.view2);			
				etName = (EditText)ll.findViewById(R.id.etArztsucheName);				
				tvPlzOrt = (TextView)ll.findViewById(R.id.tvArztsuchePlzOrt);
				etPlzOrt = (EditText)ll.findViewById(R.id.etArztsuchePlzOrt);
				tvFachgebiet = (TextView)ll.findViewById(R.id.tvArztsucheFachgebiet);
				etFachgebiet = (EditText)ll.findViewById(R.id.etArztsucheFachgebiet);
				etFachgebiet.setOnFocusChangeListener(onFachgebietFocusChangeListener);
				etFachklinik = (EditText)ll.findViewById(R.id.etArztsucheFachklinik);
				etFachklinik.setOnFocusChangeListener(onFachklinikFocusChangeListener);
				
				etName.addTextChangedListener(textChangedListener);
				etPlzOrt.addTextChangedListener(textChangedListener);
				etFachgebiet.addTextChangedListener(textChangedListener);
				etFachklinik.addTextChangedListener(textChangedListener);
				
				llDetailWheelAndPanel = (LinearLayout) mActivity.findViewById(R.id.llArztsucheDetailWheelAndPanel);
				wheelDetail = (WheelView) mActivity.findViewById(R.id.wheelDetailArzteKategorien);
				
				wheelDetail.addChangingListener(wheelDetailChangeListener);
				wheelDetail.addScrollingListener(wheelDetailScrollListener);
				wheelDetail.addClickingListener(wheelDetailClickListener);


				btnDetailAuswahlen = (Button) mActivity.findViewById(R.id.btnArztsucheDetailAuswahlen);
				btnDetailAuswahlen.setOnClickListener(onDetailAuswahlenListener);
				
				btnDetailZuruck = (Button) llDetailWheelAndPanel.findViewById(R.id.btnArztsucheEditBack);
				btnDetailZuruck.setOnClickListener(onDetailEditBackListener);

				btnDetailWeiter = (Button) llDetailWheelAndPanel.findViewById(R.id.btnArztsucheEditNext);
				btnDetailWeiter.setOnClickListener(onDetailEditNextListener);
				
				// After this only the name field and the search button remain visible in the form.
				etName.setHint("");
				tvPlzOrt.setVisibility(View.GONE);
				etPlzOrt.setVisibility(View.GONE);
				tvFachgebiet.setVisibility(View.GONE);
				etFachgebiet.setVisibility(View.GONE);
				etFachklinik.setVisibility(View.GONE);
				btnDetailZuruck.setVisibility(View.GONE);
				btnDetailWeiter.setVisibility(View.GONE);
				
				btnSuchen = (Button)ll.findViewById(R.id.btnArztsucheDetailSuchen);
				btnSuchen.setOnClickListener(mBtnSuchenListener);

				mArztsuchePrevSubstate = state;
				ll.setVisibility(View.VISIBLE);
				vDummyFocus.requestFocus(); //force the EditText fields to lost focus and not show the keyboard
				hideKeyboard();
				// Sets the initial enabled state from whatever text the fields still hold.
				updateSearchButton();

				break;
			case STATE_KARTE:
				
				// Entering this state counts as a view of both the list page and the map page.
				trackingName = "/Arztsuche/Liste";
				EasyTracker.getTracker().trackPageView( trackingName);
				
				//And for Map as well
				EasyTracker.getTracker().trackPageView( "/Arztsuche/Karte");
				
				
				ll = llMain[STATE_KARTE];
				// The location text is hidden while results are shown.
				tvStandort.setVisibility(View.GONE);
				llListe = (LinearLayout)mActivity.findViewById(R.id.llArztsucheList);
				llKarte = (LinearLayout)mActivity.findViewById(R.id.llArztsucheMap);
				
				
				progressBarArztsuche = (TextProgressBar)ll.findViewById(R.id.progressBarArztsuche);
				
				View tabs = mActivity.findViewById(R.id.llArztsucheTabs);
				lvListe = (ListView)mActivity.findViewById(R.id.lvArztsucheList);
				
				// Keys of each result row, bound in order to the four text views of the list item.
				String[] from_col = new String[]{"name", "speciality", "L_Street", "L_ZipCode"};
				
				tabButtons = new View[2];
				tabButtons[0] = tabs.findViewById(R.id.btnArztsucheTab0);
				tabButtons[1] = tabs.findViewById(R.id.btnArztsucheTab1);
				
				tabButtons[0].setOnClickListener(tabButtonsListener);
				tabButtons[1].setOnClickListener(tabButtonsListener);
				
				// The map tab starts marked active.
				tabButtons[1].setBackgroundResource(com.jalretia.android.medicine_036_sp.R.drawable.tab_view_active_background);
		
				flMap = (FrameLayout)mActivity.findViewById(R.id.flArztsucheMap);
				rlMapBottomBar = (RelativeLayout)ll.findViewById(R.id.rlArztsucheBottomBar);
				rlMapInfo = ll.findViewById(R.id.rlArztsucheMapInfo);
				rlMapTransparentBar = (RelativeLayout)ll.findViewById(R.id.rlArztsucheTransparentBar);
				
				// The activity owns one MapView; it is added here and must be removed from flMap
				// by disposePreviousState or onGone before the next add, since an Android view can
				// have only one parent.
				mapView = mActivity.getMap();
				mapController = mapView.getController();
				flMap.addView(mapView, ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
								
				// initMap must run before the adapter is built, because addMapOverlays creates the
				// entries list the adapter wraps.
				initMap();
								
				// The double cast lets the List<Object> pass as the map list SimpleAdapter needs;
				// each element is a HashMap row from spanishResults.
				SimpleAdapter mSchedule = new SimpleAdapter(this.mActivity, (List<? extends Map<String, ?>>)(List<?>)entries,  MedicineActivity.getLayoutId("arztsuche_list_item"), from_col,
											 				new int[] {R.id.arztsucheFirstName, R.id.arztsucheAdditionalName, R.id.arztsucheStrasse, R.id.arztsuchePlz});
				
				lvListe.setAdapter(mSchedule);
				
				lvListe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
											
						tabButtons[1].performClick(); //switch to map
						itemizedOverlay.highlightItem(position); //and highlight the selected object within the map
										
					}
				});
				
				
				btHideArrow = (ImageButton)mActivity.findViewById(R.id.ibtArztsucheHideArrow);
				btHideArrow.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Toggles the info panel between visible and gone on each tap.
						if (rlMapInfo.getVisibility() == View.VISIBLE) {
							rlMapInfo.setVisibility(View.GONE);			
						} else {
							rlMapInfo.setVisibility(View.VISIBLE);	
						}		
					}
				});

				// mState still holds the state being left, so back from the map returns there; for
				// example a search started in STATE_DETAIL stores STATE_DETAIL.
				mArztsuchePrevSubstate = mState;	
				ll.setVisibility(View.VISIBLE);
				break;

		}
	
		mState = state;
	}
	
	private void getAllCategories() {
		SpanishCategoriesTask scT = new SpanishCategoriesTask();
		scT.execute();
	}
	
	/**
	 * Shows a cancelable alert with one OK button that cancels it; any exception while building or
	 * showing it is only printed.
	 */
	public void showResultsNotFoundDialog() {

		try {
	
			AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
			
			String text = mActivity.getString(R.string.arztsuche_msg_no_results);
			
			dlg.setMessage(text);
			dlg.setCancelable(true);

			dlg.setButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();

				}
			});

			dlg.show();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
		
	/**
	 * Same form as showResultsNotFoundDialog with the no-location message; used when there are no
	 * addresses or none carries a postal code.
	 */
	private void showLocationNotFoundDialog()
	{
		try {
			
			AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
			
			String text = mActivity.getString(R.string.arztsuche_msg_no_location);
			
			dlg.setMessage(text);
			dlg.setCancelable(true);

			dlg.setButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();

				}
			});

			dlg.show();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Loads the category rows in the background and lists them in lvArzte; the flag makes sure the
	 * global progress bar shown in onPreExecute is hidden once.
	 */
	private class SpanishCategoriesTask extends AsyncTask<String, Void, Void> {

		boolean bShowProgressBar = false;
		
		@Override
		protected void onPreExecute() {
		
			mActivity.showGlobalProgressBar();
			bShowProgressBar = true;
			
			
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(String... params) {
			
			spanishCategories = ConnectionManager
				.getInstance(mActivity).getSpanishArztsucheCategories();
		
			return null;
		}
		
		
		@Override
		protected void onPostExecute(final Void result) {
									
			if (bShowProgressBar) {
				mActivity.hideGlobalProgressBar();
				bShowProgressBar = false;
			}		
			
			// Null or empty leaves lvArzte hidden. Only the name column reaches the single text
			// view; the id stays in each row map for onSpanishArzteItemClickListener.
			if (spanishCategories != null && spanishCategories.size()>0) {
				
				String[] from_col = new String[]{"name", "id"};
				int[] to_item = new int[] {R.id.testName};
				
				SimpleAdapter adapter = new SimpleAdapter(mActivity, spanishCategories,  MedicineActivity.getLayoutId("test_list_item"), from_col,
						 to_item);
				
				lvArzte.setAdapter(adapter);
				
				lvArzte.setOnItemClickListener(onSpanishArzteItemClickListener);
				lvArzte.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	
	/**
	 * Resolves the device position to addresses off the UI thread, then writes the location text
	 * on it.
	 */
	private class SpottingTask extends AsyncTask<Void, Void, Void> {
		
		private boolean bJustUseLastLocation;

		public SpottingTask(boolean justUseLastLocation) {			
			this.bJustUseLastLocation = justUseLastLocation;
		}
		@Override
		protected void onPreExecute() {
			// Stored in a field so doInBackground can read it.
			locationHelper = LocationHelper.getInstance(mActivity);
			if (!bJustUseLastLocation) {
				locationHelper.requestLocation();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// Reset on each run, so a run without a fix also clears the map center and the near-by
			// search origin.
			myLocation = null;
			if (locationHelper != null) {
				myLocation = locationHelper.getLastKnownLocation();	
			}
						
			if (myLocation != null) {
				Geocoder geoCoder = new Geocoder(mActivity); 
				try {
					// Asks for up to five addresses; an IOException is printed and leaves
					// addresses at its previous value.
					addresses = geoCoder.getFromLocation(
						myLocation.getLatitude(), myLocation.getLongitude(), 5);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			
			String data = mActivity.getString(R.string.arztsuche_address);
			
			if (addresses != null && !addresses.isEmpty()) {
				for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) { 
					data += " " + addresses.get(0).getAddressLine(i);
				}
			
			}
			
			try {
					// Any Throwable from setting the text is only printed.
					tvStandort.setText(data);
				} catch (Throwable t) {
                          t.printStackTrace();
			}
			
		}
	}

	private View.OnClickListener mBtnMainArzteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			setupState(STATE_ARZTE);
			
		}
	};

	private View.OnClickListener mBtnMainDetailListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			setupState(STATE_DETAIL);	
		}
	};
	
	private AdapterView.OnItemClickListener onArzteItemClickListener = new AdapterView.OnItemClickListener() {
		// Searches with the key at the same position as the clicked row.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
			perfomSearchArtze(arzte_ids[position], null);
		}
	};
	
	
	private AdapterView.OnItemClickListener onSpanishArzteItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Reads the "id" value of the clicked row map; it must be an Integer, or the cast
			// throws.
			Integer id_category = (Integer)((HashMap<?,?>)parent.getItemAtPosition(position)).get("id");
			
			performSpanishNearBySearch(id_category);
			
			
		}
	};
	
	private View.OnClickListener onArzteWeitereClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			
			// Builds the wheel from all category lists; getAllLists is called again for each row
			// in the loop below.
			ArztsucheArzteWheelAdapter wheelAdapter = new ArztsucheArzteWheelAdapter((Context) mActivity, arzteKategorienCtrl.getAllLists());
			wheelAdapter.setTextSize(24);
			wheelArzte.setViewAdapter(wheelAdapter);
			// each wheel row's orientation id, from column 2 of its category row
			allCategoriesOrientIDs = new HashMap<Integer, Object>();
			for (int i = 0; i < arzteKategorienCtrl.getAllLists().size(); i++)
				allCategoriesOrientIDs.put(i, arzteKategorienCtrl.getAllLists().get(i)[2]);
			// Starts at the first row and hides the bottom panel while the wheel panel is open;
			// onArzteAuswahlenListener and handleBackBtn show it again.
			wheelArzte.setCurrentItem(0);
			
			llArzteWheelAndPanel.setVisibility(View.VISIBLE);
			
			mActivity.hideBottomPanel();
		}
	};
	
	OnWheelScrollListener wheelArzteScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;

			// Applies the enabled state for the row the scroll settled on.
			btnArzteAuswahlen.setEnabled(isClickableArztsuchePosition(wheel.getCurrentItem()));
		}
	};
	
	OnWheelClickedListener wheelArzteClickListener = new OnWheelClickedListener() {
		public void onItemClicked(WheelView wheel, int itemIndex) {
			// A click on a selectable row selects it and runs the Auswahlen button at once, so the
			// search starts without a second tap.
			if (isClickableArztsuchePosition(itemIndex)) {
				wheel.setCurrentItem(itemIndex);
				btnArzteAuswahlen.performClick();	
			}
		}
	};
	
	private OnWheelChangedListener wheelArzteChangeListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Change events during a scroll are skipped; onScrollingFinished sets the final state.
			if (!wheelScrolled) {
				btnArzteAuswahlen.setEnabled(isClickableArztsuchePosition(newValue));
			}
		}
	};

	/**
	 * Returns true for every row, so the Auswahlen button stays enabled and every wheel click
	 * searches.
	 */
	private boolean isClickableArztsuchePosition(int pos) {
		return true;
	}
	
	/**
	 * Closes the wheel, restores the bottom panel and searches with the orientation id of the
	 * selected row.
	 */
	private View.OnClickListener onArzteAuswahlenListener = new View.OnClickListener() {
		public void onClick(View view) {
			mActivity.showBottomPanel();
			llArzteWheelAndPanel.setVisibility(View.GONE);

			int pos = wheelArzte.getCurrentItem();
			String orientID = (String) allCategoriesOrientIDs.get(pos);
			perfomSearchArtze(orientID, null);
		}
	};

	
	/**
	 * Needs geocoded addresses and takes the postal code of the first address that has one; if the
	 * first address has none and the second has one, the second is used. With no addresses, or
	 * none with a postal code, it shows the no-location dialog and stops. The four task arguments
	 * select the four-parameter branch of ArzteSearchTaskWorker.
	 */
	private void perfomSearchArtze(String orientID, String provinceQuery) {
		
		if (addresses != null) {
			
		    String postCode = null;
		    
		    for(int i = 0; i<addresses.size() ; i++) {
				if (addresses.get(i).getPostalCode()!= null) {
					postCode = addresses.get(i).getPostalCode();
				    break; //if first postcode was found - then stop lookup in following addresses list
				}
			}		   		
		    
			if(postCode == null) {
				showLocationNotFoundDialog();
				return;
				            
			}
					
		    // Marks the search as position based; initMap hands this flag to the overlay.
		    bConsiderUserCoords = true;

			new ArzteSearchTask().execute(null, orientID, null, postCode);
			
		} else {
			showLocationNotFoundDialog();
		}		
	}
	
	
	private TextWatcher textChangedListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			// Every edit in any of the four fields re-checks the search button.
			updateSearchButton();
			
		}
	};

	/**
	 * false while an etFachgebiet or etFachklinik field has focus, which is when its wheel panel
	 * replaces the bottom panel.
	 */
	public boolean bShowBottomPanel() {
		
		return !(etFachgebiet.isFocused() || etFachklinik.isFocused());
	}
	
	private void updateSearchButton() {
		// Enabled by a name alone, or by both etPlzOrt and etFachgebiet; for example an empty
		// name, etPlzOrt "x" and an empty etFachgebiet leave it disabled.
		btnSuchen.setEnabled(etName.getText().length() > 0 || (etPlzOrt.getText().length()>0 && etFachgebiet.getText().length() > 0));
	}
	
	private View.OnFocusChangeListener onFachgebietFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View view, boolean hasFocus) {	
			// Focusing etFachgebiet opens the detail wheel on fachgebietCategories instead of the
			// keyboard; as the first of the two fields it disables back and enables next. Losing
			// focus re-checks the search button.
			if (hasFocus) {
			
				hideKeyboard();

				btnDetailZuruck.setEnabled(false);
				btnDetailWeiter.setEnabled(true);

				// Wheel rows are left aligned on a single line and cut with an ellipsis at the
				// end.
				ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>((Context) mActivity, fachgebietCategories) {
					@Override
					protected void configureTextView(TextView view) {
						super.configureTextView(view);
						view.setGravity(Gravity.LEFT);
						view.setSingleLine();
						view.setEllipsize(TextUtils.TruncateAt.END);
					}
				};

				wheelAdapter.setTextSize(24);
				wheelDetail.setViewAdapter(wheelAdapter);
				// Restores the row chosen last time for this field.
				wheelDetail.setCurrentItem(fachgebietPosition);
				
				llDetailWheelAndPanel.setVisibility(View.VISIBLE);
				mActivity.hideBottomPanel();
			} else {
				updateSearchButton();
			}
		}
	};
	
	private View.OnFocusChangeListener onFachklinikFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View view, boolean hasFocus) {
			// Mirror of the etFachgebiet listener for etFachklinik, the second field: back
			// enabled, next disabled, wheel on fachklinikCategories at fachklinikPosition.
			if (hasFocus) {
				
				hideKeyboard();

			btnDetailZuruck.setEnabled(true);
			btnDetailWeiter.setEnabled(false);

			ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>((Context) mActivity, fachklinikCategories) {
				@Override
				protected void configureTextView(TextView view) {
					super.configureTextView(view);
					view.setGravity(Gravity.LEFT);
					view.setSingleLine();
					view.setEllipsize(TextUtils.TruncateAt.END);
				}
			};
			wheelAdapter.setTextSize(24);
			wheelDetail.setViewAdapter(wheelAdapter);
			wheelDetail.setCurrentItem(fachklinikPosition);
			
			llDetailWheelAndPanel.setVisibility(View.VISIBLE);
			mActivity.hideBottomPanel();
			} else {
				updateSearchButton();
			}
		}
	};
	
	OnWheelScrollListener wheelDetailScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}
		public void onScrollingFinished(WheelView wheel) {
			// Only the flag is cleared; the detail wheel has no button state to update.
			wheelScrolled = false;
		}
	};
	
	OnWheelClickedListener wheelDetailClickListener = new OnWheelClickedListener() {
		public void onItemClicked(WheelView wheel, int itemIndex) {
			// Clicking a row only selects it; the choice is committed by the Auswahlen, back or
			// next buttons.
			wheel.setCurrentItem(itemIndex);
		}
	};
	
	private OnWheelChangedListener wheelDetailChangeListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) { }
	};

	private View.OnClickListener onDetailAuswahlenListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Commits the wheel row to whichever field has focus: row 0 clears it, any other row
			// writes that category, so row 3 writes fachgebietCategories[3]. The row is remembered
			// for the next opening before focus is dropped.
			int currentWheelPosition = wheelDetail.getCurrentItem();

			if (etFachgebiet.isFocused()) {
				if (currentWheelPosition == 0) {
					etFachgebiet.setText("");
				} else {
					etFachgebiet.setText(fachgebietCategories[currentWheelPosition].toString());
				}

				fachgebietPosition = currentWheelPosition;
				etFachgebiet.clearFocus();
			} else if (etFachklinik.isFocused()) {
				if (currentWheelPosition == 0) {
					etFachklinik.setText("");
				} else {
					etFachklinik.setText(fachklinikCategories[currentWheelPosition].toString());
				}

				fachklinikPosition = currentWheelPosition;
				etFachklinik.clearFocus();
			}
			
			vDummyFocus.requestFocus(); //force the EditText fields to lost focus and not show the keyboard
			hideKeyboard();	
			
			// Closes the wheel and brings back the bottom panel.
			llDetailWheelAndPanel.setVisibility(View.GONE);
			mActivity.showBottomPanel();
		}
	};
	
	private View.OnClickListener onDetailEditBackListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Commits the current row to etFachklinik, then moves focus to etFachgebiet, whose
			// focus listener swaps the wheel to its own list.
			int currentWheelPosition = wheelDetail.getCurrentItem();

			if (currentWheelPosition == 0) {
				etFachklinik.setText("");
			} else {
				etFachklinik.setText(fachklinikCategories[currentWheelPosition].toString());
			}

			fachklinikPosition = currentWheelPosition;

			etFachgebiet.requestFocus();
		}
	};
	
	private View.OnClickListener onDetailEditNextListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Commits the current row to etFachgebiet, then moves focus to etFachklinik, whose
			// focus listener reloads the wheel for it.
			int currentWheelPosition = wheelDetail.getCurrentItem();

			if (currentWheelPosition == 0) {
				etFachgebiet.setText("");
			} else {
				etFachgebiet.setText(fachgebietCategories[currentWheelPosition].toString());
			}

			fachgebietPosition = currentWheelPosition;
			
			etFachklinik.requestFocus();
		}
	};

	private View.OnClickListener mBtnSuchenListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Only a non-empty name starts a request, through the free-text search;
			// bConsiderUserCoords is cleared first so initMap tells the overlay not to use the
			// user coordinates.
			String nameS = null;
			String areaS = null;
			
			if (etName.getText().length() > 0) {
				nameS = etName.getText().toString();
			}
			
			if (etPlzOrt.getText().length() > 0) {
				areaS = etPlzOrt.getText().toString();
			}
			
			bConsiderUserCoords = false;
				
			if (nameS!=null) {
				performSpanishFreeSearch(nameS);
			}
		}
	};
	
	private void hideKeyboard() {
		// Uses the window tokens of etName and etPlzOrt, so STATE_DETAIL must have been set up
		// before this runs.
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etPlzOrt.getWindowToken(), 0);
	}
	
	/**
	 * Needs the detail state to have been set up once, since llDetailWheelAndPanel is looked up
	 * there.
	 */
	public void ensureWheelClosed() {
		llDetailWheelAndPanel.setVisibility(View.GONE);
	}	
	

	/**
	 * Sets plain map mode with no reticle, adds pins for the current results, then centers on the
	 * device position or, without one, on the fixed fallback center; the zoom is 7 either way.
	 */
	private void initMap()
	{
		Drawable marker=mActivity.getResources().getDrawable(R.drawable.pin_arztsuche_inactiv);
		
		mapView.setSatellite(false);
		mapView.setStreetView(false);
		mapView.setTraffic(false);

		
		mapView.setKeepScreenOn(true);
		mapView.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_NEVER);
		
		mapView.setClickable(true);
		mapView.setEnabled(true);
		
		
		addMapOverlays();
		
		if(myLocation == null){
			mapController.setCenter(new GeoPoint(LAT_CENTER_OVERVIEW_ESP,LON_CENTER_OVERVIEW_ESP ));
		}
		else {
			// GeoPoint takes integer microdegrees, so degrees are scaled by one million and the
			// cast truncates any remainder.
			mapController.setCenter(new GeoPoint((int) (myLocation.getLatitude() * 1E06), (int) (myLocation.getLongitude() * 1E06)));
		}
		
			
		mapController.setZoom(ZOOM_OVERVIEW_SPANISH);
		// Must follow addMapOverlays, which creates itemizedOverlay.
		itemizedOverlay.setConsiderUserCoords(bConsiderUserCoords);
	}
	
	/**
	 * Creates fresh entry, overlay and item lists on each entry into the map state and clears any
	 * overlays left on the shared MapView so only this one remains. Each row of spanishResults
	 * becomes one pin and one list entry, in order, so spanishResults must be set before this
	 * runs.
	 */
	private void addMapOverlays() {
		
		Drawable marker=mActivity.getResources().getDrawable(R.drawable.pin_arztsuche_inactiv);
		
		entries = new ArrayList<Object>();
		itemizedOverlay = new ArztsucheItemizedOverlay(mActivity, this, marker,mapView,llMain[STATE_KARTE], entries, MedicineActivity.is_large_screen);
		overlayItems = new ArrayList<OverlayItem>();
		mapOverlays = mapView.getOverlays();
		mapOverlays.clear();
		mapOverlays.add(itemizedOverlay);
		
				
		for (HashMap<String, Object> result : spanishResults) {
			addOverlayItem(result);
		}
		
		
	}
	
	/**
	 * Needs an "L_EntryId" value, used as the pin title. Coordinates are parsed from the string
	 * form of the latitude and longitude values; if either is missing, the HAUPTVERWALTUNG
	 * position is used. Each row gets its own marker drawable.
	 */
	private void addOverlayItem(HashMap<String, Object> itemMap) {
		
		Drawable marker = mActivity.getResources().getDrawable(R.drawable.pin_arztsuche_inactiv);
		
		String entryID = itemMap.get("L_EntryId").toString();
		
		float lat;
		float lon;
		
		if (itemMap.get("L_GeoLongitude") != null && itemMap.get("L_GeoLatitude") != null) {
			
			lat =  Float.parseFloat(itemMap.get("L_GeoLatitude").toString());
			lon =  Float.parseFloat(itemMap.get("L_GeoLongitude").toString());
		
		} else {
			// no coordinates given: fall back to the head office position
			lat = HAUPTVERWALTUNG_LAT;
			lon = HAUPTVERWALTUNG_LON;
		}
		
		// For example latitude 40.5 and longitude -3.75 give 40500000 and -3750000.
		GeoPoint sdkGeoPoint = new GeoPoint((int) (lat * 1E06), (int) (lon * 1E06));
		
		OverlayItem sightItem = new OverlayItem(sdkGeoPoint, entryID, "");
		
		// The overlay item and the row are appended together, keeping list positions and overlay
		// indices aligned.
		overlayItems.add(sightItem);
		itemizedOverlay.addOverlay(sightItem, marker);		
		entries.add(itemMap);
		
	}
	
	/**
	 * Runs arztsucheSearchForLastName off the UI thread into results, then enters the map state
	 * when the "Array" list has entries and otherwise shows the no-results dialog.
	 */
	private class ArzteSearchTask extends AsyncTask<String, Void, Void> {
		
		boolean bShowProgressBar = false;
	
		@Override
		protected void onPreExecute() {
		
			mActivity.showGlobalProgressBar();
			bShowProgressBar = true;
			
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(String... params) {
			
			ArzteSearchTaskWorker(params);
		
			return null;
		}

		
		@Override
		protected void onPostExecute(final Void result) {
			
			ArrayList<Object> arrayOfResults = null;
			
			if (results != null) {
				// A null results map and a missing "Array" key both count as zero entries.
				arrayOfResults = (ArrayList<Object>) results.get("Array");
			}
			
			int numEntries = 0;
						
			
			if (bShowProgressBar) {
				mActivity.hideGlobalProgressBar();
				bShowProgressBar = false;
			}		
			
			if (arrayOfResults != null) {
				
				numEntries = arrayOfResults.size();
				
				System.out.println("We have numEntries: " + numEntries);
			}
			
			if (numEntries > 0) {
				setupState(STATE_KARTE);	
				
			} else {
										
				showResultsNotFoundDialog();
				
			}
		}
	}
	
	/**
	 * Exactly four arguments use the four-parameter request; any other count uses the
	 * six-parameter one and needs at least six elements, or the array access throws.
	 */
	private void ArzteSearchTaskWorker(String... params) {
		
		if (params.length == 4) {
			results = ConnectionManager.getInstance(mActivity).arztsucheSearchForLastName(params[0], params[1], params[2], params[3]);
		} else {
			results = ConnectionManager.getInstance(mActivity).arztsucheSearchForLastName(params[0], params[1],params[2], params[3], params[4], params[5]);
		}
	}
	
	/**
	 * Needs geocoded addresses before starting; the request itself uses myLocation, and without a
	 * location spanishResults stays null so the no-results dialog shows.
	 */
	private void performSpanishNearBySearch(final Integer categoryID) {
		
		
		if (addresses == null) {
			showLocationNotFoundDialog();
		} else {
			
			new AsyncTask<Void, Void, Void>() {
				boolean bShowProgressBar = false;
				
				@Override
				protected void onPreExecute() {
					
					mActivity.showGlobalProgressBar();
					bShowProgressBar = true;
					
				}
				
				@Override
				protected Void doInBackground(Void... params) {
					
					// Cleared first so a run without a location cannot reuse older rows.
					spanishResults = null;
					
					if (myLocation != null) {
						spanishResults = ConnectionManager.getInstance(mActivity).getSpanishArztsucheNearBy(myLocation.getLatitude(), myLocation.getLongitude(), categoryID);
					}
				
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					
					if (bShowProgressBar) {
						mActivity.hideGlobalProgressBar();
						bShowProgressBar = false;
					}		
					
					if (spanishResults != null && spanishResults.size()>0) {
						// The map state builds its pins and list from spanishResults.
						setupState(STATE_KARTE);	
					} else {
						showResultsNotFoundDialog();
					}
					
				}
				
			}.execute((Void[])null);	
			
		}
						
	}
	
	/**
	 * Same flow as the near-by search without any location requirement; the typed text goes
	 * straight to the free search.
	 */
	private void performSpanishFreeSearch(final String text) {
	
			
		new AsyncTask<Void, Void, Void>() {
			boolean bShowProgressBar = false;
		
			
			@Override
			protected void onPreExecute() {
				
				mActivity.showGlobalProgressBar();
				bShowProgressBar = true;
				
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				
				spanishResults = null;
				
				
				spanishResults = ConnectionManager.getInstance(mActivity).getSpanishArztsucheFree(text);
				
			
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				
				if (bShowProgressBar) {
					mActivity.hideGlobalProgressBar();
					bShowProgressBar = false;
				}		
				
				if (spanishResults != null && spanishResults.size()>0) {
					setupState(STATE_KARTE);	
				} else {
					showResultsNotFoundDialog();
				}
				
			}
			
		}.execute((Void[])null);	
			
		
					
	}


	@Override
	public void onGone() {
		// flMap is null when the map state was never entered, and then there is nothing to detach.
		super.onGone();
		// the shared map goes back for the next map screen
		if (flMap != null) {
			flMap.removeView(mapView);
		}
	}
	
	
	/**
	 * Hides the container of the state being left; newState is not read. Leaving the map state
	 * detaches the shared MapView from flMap.
	 */
	private void disposePreviousState(int newState) {
		if (mState < 0) {
			return;
		}

		llMain[mState].setVisibility(View.GONE);
		if (mState == STATE_KARTE) {
			flMap.removeView(mapView);
		}
	}

	/**
	 * The top button has no action on this screen.
	 */
	@Override
	public void handleTopBtn() {
	}

	/**
	 * Always shows the bottom panel first. In the list or detail state an open wheel is closed and
	 * only a second back returns to the start state; from the map it returns to the state that
	 * started the search, and from the start state the menu item is selected.
	 */
	@Override
	public void handleBackBtn() {
		mActivity.showBottomPanel();
		if (mState == STATE_ARZTE || mState == STATE_DETAIL) {
			if (mState == STATE_DETAIL) {
				hideKeyboard();
			}

			if (mState == STATE_ARZTE && llArzteWheelAndPanel.getVisibility() == View.VISIBLE) {
				llArzteWheelAndPanel.setVisibility(View.GONE);
			} else if (mState == STATE_DETAIL && llDetailWheelAndPanel.getVisibility() == View.VISIBLE) {
				llDetailWheelAndPanel.setVisibility(View.GONE);
			} else {
				setupState(STATE_MAIN);
			}
		} else if (mState == STATE_KARTE) {
			setupState(mArztsuchePrevSubstate);
		} else {
			mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_MENU);
		}
	}
	
	/**
	 * Set by SpottingTask.onPreExecute and read in its doInBackground.
	 */
	private LocationHelper locationHelper;
	
	
	/**
	 * Written by the searches before entering the map state and passed to the overlay by initMap.
	 */
	private boolean bConsiderUserCoords = false;
	
	//***** TABS PART **//
	View.OnClickListener tabButtonsListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// true only when the tapped tab's panel was hidden, so repeated taps on the active tab
			// are not tracked again.
			boolean bChanged = false; 
			
			//just check if the current tab is the one which is STILL not yet activated
			if ((v.getId() == R.id.btnArztsucheTab0 && llListe.getVisibility() == View.GONE) ||
				(v.getId() == R.id.btnArztsucheTab1 && llKarte.getVisibility() == View.GONE)			
					) {
				bChanged = true;
			}
			
			
			// The tapped tab's panel shows and the other hides; the two buttons' backgrounds
			// follow the same choice.
			llListe.setVisibility(v.getId() == R.id.btnArztsucheTab0 ? View.VISIBLE : View.GONE);
			llKarte.setVisibility(v.getId() == R.id.btnArztsucheTab1 ? View.VISIBLE : View.GONE);
																				
			tabButtons[0].setBackgroundResource(v.getId() == R.id.btnArztsucheTab0 ? 
					com.jalretia.android.medicine_036_sp.R.drawable.tab_view_active_background : com.jalretia.android.medicine_036_sp.R.drawable.tab_view_background);
			
			tabButtons[1].setBackgroundResource(v.getId() == R.id.btnArztsucheTab1 ? 
					com.jalretia.android.medicine_036_sp.R.drawable.tab_view_active_background : com.jalretia.android.medicine_036_sp.R.drawable.tab_view_background);
			
			if (bChanged) {
				EasyTracker.getTracker().trackPageView(v.getId() == R.id.btnArztsucheTab0 ? 
						"/Arztsuche/Liste" : "/Arztsuche/Karte");
			}
			
		}

	};


}
