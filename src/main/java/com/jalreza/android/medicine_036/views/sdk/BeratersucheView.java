/*
 * Lets the user look up a Berater by postal code or by the device's last known location, then
 * shows the chosen entry on an embedded map on large screens or opens a separate map screen on
 * small screens. Each search runs in an AsyncTask that calls ConnectionManager.requestSearch. Its
 * onPostExecute copies the response into the results field and branches on the response's "status"
 * and the size of its "array". The chosen entry is stored in the static beraterItem, which
 * getBeraterItem exposes, and processResult then displays it. current_view switches between the
 * search form (MAIN) and the not-found panel (DEFAULT).
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.LocationHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeratersucheView extends MiddleViewTemplate {

	private LinearLayout llBeraterMain;
	private EditText inputTextPLZ;
	private Button btnSDKGetLocation;
	private ListView listViewDocs;
	private LinearLayout llDocListContainer;
	/**
	 * Static, so the chosen entry outlives this view and can be read through getBeraterItem. Every
	 * selection path replaces it and sets its "id" key: "0" for a single or chosen match, the list
	 * position for a row click, and "-1" in processNotFound.
	 */
	private static HashMap<String, String> beraterItem = new HashMap<String, String>();
	MedicineActivity mActivity;
	private int current_view;
	/**
	 * Values for current_view. showCurrentView shows llBeraterMain for MAIN and
	 * linearLayoutDefault for DEFAULT; it has no branch for MAP, so with MAP both panels are gone.
	 */
	public static final int MAIN = 0;
	public static final int MAP = 1;
	public static final int DEFAULT = 2;
	private LinearLayout linearLayoutDefault;
	private Button buttonDefault1;
	private Button buttonDefault2;
	/**
	 * Last search response, written by both search tasks. showList, the list click handler and
	 * processChoosen all index into its "array" entry, so it must be set before any of them runs.
	 */
	private Map<String, Object> results;
	private FrameLayout flMap;
	private Drawable marker;
	private MapView mapView;
	private MapController mapController;
	private List<Overlay> mapOverlays;
	private List<OverlayItem> overlayItems;
	private SdkItemizedOverlay itemizedOverlay;
	GeoPoint sdkGeoPoint = null;
	private LinearLayout linearLayout3;
	private LocationHelper locationHelper;
	/**
	 * Map centre in microdegrees, the GeoPoint unit. initMap uses it when there is no last known
	 * location.
	 */
	private static final int LAT_CENTER_OVERVIEW = 48500000;
	private static final int LON_CENTER_OVERVIEW = 9700000;
	/**
	 * Fallback position in degrees, used by animateMap when the entry has an empty locy or locx.
	 */
	private static final float HAUPTVERWALTUNG_LAT = 48.820793f;
	private static final float HAUPTVERWALTUNG_LON = 9.270154f;
	private static final int ZOOM_LARGE_SCREEN = 6;

	public BeratersucheView(MedicineActivity activity, HashMap<String, Object> state) {

		super(activity, R.string.topPanelLabelSDKBeratersuche, true, R.string.topPanelLabelMenuBack, -1);

		trackingName = "/SDKService/Beratersuche";
		EasyTracker.getTracker().trackPageView(trackingName);

		mActivity = activity;
		current_view = MAIN;

		// get inflater
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// clear content view
		mActivity.getLinearLayoutContent().removeAllViews();
		// create and place contents into the content area
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_sdk_beratersuche_viev"), null), 0, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// The pin drawable is kept in a field because animateMap passes it to the overlay for
		// every item it adds.
		marker = activity.getResources().getDrawable(R.drawable.pin_sdk);

		// general setup for views
		setupView();

		showCurrentView();

		// locationHelper is still null while setupView runs. initMap therefore centres on
		// LAT_CENTER_OVERVIEW/LON_CENTER_OVERVIEW during construction.
		locationHelper = LocationHelper.getInstance(mActivity);
		// Asks for a fix so that the location button can later read one through
		// getLastKnownLocation.
		locationHelper.requestLocation();
		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_SDK);
	}
	
	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_SDK_BERATERSUCHE;
	}

	@Override
	public String getKeyword() {
		return "beratersuche";
	}

	@Override
	public void handleBackBtn() {
		mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SDK);
	}

	private void setupView() {

		llBeraterMain = (LinearLayout) mActivity.findViewById(R.id.llBeraterMain);

		inputTextPLZ = (EditText) mActivity.findViewById(R.id.inputTextPLZ);
		inputTextPLZ.setOnKeyListener(searchOnKeyListener);

		Button addBtnSearch = (Button) mActivity.findViewById(R.id.addBtnSearch);
		addBtnSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onHideKeyboard writes this hint into the field as real text. A click while the
				// hint is still there does nothing; otherwise the click goes through the Enter-key
				// path with a synthetic ACTION_DOWN event and a null view, which onKey does not
				// read.
				String hint = mActivity.getString(R.string.eintragen);
				if (!hint.equalsIgnoreCase(inputTextPLZ.getEditableText().toString())) {
					searchOnKeyListener.onKey(null, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
				}
			}
		});

		btnSDKGetLocation = (Button) mActivity.findViewById(R.id.btnSDKGetLocation);
		btnSDKGetLocation.setOnClickListener(btnGetLocationClickListener);

		flMap = (FrameLayout) mActivity.findViewById(R.id.flBeraterMap);

		// On large screens the activity's MapView is placed inside this screen, and onGone takes
		// it out again. On small screens the map is a separate screen reached through
		// processResult.
		if (MedicineActivity.is_large_screen) {
			// Init and add the MapView

			mapView = mActivity.getMap();
			mapController = mapView.getController();
			flMap.addView(mapView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			initMap();
		} else {
			// for small screen, focus the edit text and show the keyboard on click on the caption
			View table = mActivity.findViewById(R.id.tableDataInput);
			table.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					inputTextPLZ.requestFocus();
					InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(inputTextPLZ, InputMethodManager.SHOW_FORCED);
				}
			});
		}

		llDocListContainer = (LinearLayout) mActivity.findViewById(R.id.llDocListContainer);
		listViewDocs = (ListView) mActivity.findViewById(R.id.listViewDocs);
		listViewDocs.setOnItemClickListener(itemDoctorClickListener);
		// A cache colour hint of 0 keeps the list background transparent while it scrolls.
		listViewDocs.setCacheColorHint(0);
		listViewDocs.setSelector(R.drawable.answer_mid_selected);

		linearLayoutDefault = (LinearLayout) mActivity.findViewById(R.id.linearLayoutDefault);
		buttonDefault1 = (Button) mActivity.findViewById(R.id.btnDefault1);
		buttonDefault1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				current_view = MAIN;
				showCurrentView();
			}
		});

		buttonDefault2 = (Button) mActivity.findViewById(R.id.btnDefault2);
		buttonDefault2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the built-in fallback entry. On large screens the view also returns to
				// MAIN, so the search form appears again next to the map. On small screens
				// processResult has already moved to another screen.
				processNotFound();
				if (MedicineActivity.is_large_screen) {
					current_view = MAIN;
					showCurrentView();
				}
			}
		});

	}// setupView()

	private void showCurrentView() {
		llBeraterMain.setVisibility(current_view == MAIN ? View.VISIBLE : View.GONE);
		linearLayoutDefault.setVisibility(current_view == DEFAULT ? View.VISIBLE : View.GONE);
	}// showCurrentView()

	/**
	 * Large screens pin the current beraterItem on the embedded map. Small screens ask the
	 * activity to switch to the MENU_ITEM_TYPE_SDK_BERATER_MAP screen.
	 */
	private void processResult() {
		if (MedicineActivity.is_large_screen) {
			animateMap();
		} else {
			mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SDK_BERATER_MAP);
		}
	}

	/**
	 * Status "200" with exactly one entry selects that entry. Any other count, including zero,
	 * shows the list. "205" asks the user to pick between two answers, and any other status shows
	 * the DEFAULT panel. A null response only hides the progress bar.
	 */
	private void performSearch(String filter) {
		new AsyncTask<String, Void, Void>() {
			// This task's own result, handed to the view on the UI thread in onPostExecute.
			private Map<String, Object> results;
			
			@Override
			protected void onPreExecute() {
				mActivity.showGlobalProgressBar();
			}
			
			@Override
			protected Void doInBackground(String... params) {
				results = ConnectionManager.getInstance(mActivity).requestSearch(params[0]);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				mActivity.hideGlobalProgressBar();
				
				if (results != null) {
					// Stored in the shared field with the list it shows, so the list click handler
					// and processChoosen read this same map.
					BeratersucheView.this.results = results;

					if (results.get("status").toString().equals("200")) {
						ArrayList<Object> arrResults = (ArrayList<Object>) results.get("array");

						if (arrResults.size() == 1) {

							beraterItem = (HashMap<String, String>) arrResults.get(0);
							// A single match counts as position 0, the same value a click on the
							// first list row would give.
							beraterItem.put("id", "0");

							// An entry without both coordinates cannot be pinned, so the not-found
							// panel is shown instead.
							if (!beraterItem.get("locy").equalsIgnoreCase("") && !beraterItem.get("locx").equalsIgnoreCase("")) {
								processResult();
							} else {
								current_view = DEFAULT;
								showCurrentView();
							}

						} else {
							showList();
						}
					} else if (results.get("status").toString().equals("205")) {
						AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
						dialog.setTitle(R.string.beraterMainDefaultTitle);
						dialog.setMessage(mActivity.getString(R.string.in_dem_von_ihnen_gewahlten));
						dialog.setCancelable(true);

						// The first answer calls processChoosen(0), which selects entries whose
						// "volksbank" is "1". The second answer calls processChoosen(1), which
						// selects "0".
						dialog.setButton(mActivity.getResources().getStringArray(R.array.answers)[0], new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {

								processChoosen(0);
								dialog.cancel();
							}
						});

						dialog.setButton2(mActivity.getResources().getStringArray(R.array.answers)[1], new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {

								processChoosen(1);
								dialog.cancel();
							}
						});

						dialog.show();
					} else {
						current_view = DEFAULT;
						showCurrentView();
					}
				}
			}
		}.execute(filter);
	}
	
	OnKeyListener searchOnKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean processed = false;

			// Acts only on the key-down Enter event with non-empty text. It returns true then, so
			// the event is consumed; every other key is passed on.
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && (inputTextPLZ.getText().length() > 0)) {
				hideSoftKeyboard();
				performSearch(inputTextPLZ.getText().toString());
				processed = true;
			}

			return processed;
		}
	};	// searchOnKeyListener{}

	AdapterView.OnItemClickListener itemDoctorClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> a, View v, int position, long id) {

			// The row position indexes the same "array" that showList gave the adapter, in the
			// same order. For example, the third row selects arrResults.get(2) and its id becomes
			// "2".
			Integer p = new Integer(position);
			ArrayList<Object> arrResults = (ArrayList<Object>) results.get("array");
			beraterItem = (HashMap<String, String>) arrResults.get(p);
			beraterItem.put("id", p.toString());

			llDocListContainer.setVisibility(View.GONE);
			processResult(); 
		}// onItemClick()
	};	// itemDoctorClickListener {}

	private void showList() {

		// A failure to hide the keyboard is only logged, so the list is still filled and shown.
		try {
			hideSoftKeyboard();
		} catch (Exception e) {
			e.printStackTrace();
		}

		ArrayList<Map<String, Object>> arrListResults = (ArrayList<Map<String, Object>>) results.get("array");
		// Small screens list "vorname nachname" strings. Large screens bind six keys, in order, to
		// six TextViews of berater_map_list_item, so the from array and the id array must stay the
		// same length and order.
		if (!MedicineActivity.is_large_screen) {
			String[] listSource = new String[arrListResults.size()];		

			int i = 0;
			for (Map<String, Object> dictResult : arrListResults) {
				listSource[i] = (String) dictResult.get("vorname") + " " + (String) dictResult.get("nachname");
				i++;
			}	
			listViewDocs.setAdapter(new ArrayAdapter<String>(mActivity, MedicineActivity.getLayoutId("article_view_content_list_item"), listSource));	
		} else {
			String[] from = {"vorname", "nachname", "strasse", "nummer", "plz", "ort"};

			SimpleAdapter adapter = new SimpleAdapter(mActivity, arrListResults, MedicineActivity.getLayoutId("berater_map_list_item"), 
				from, new int[]{R.id.beraterVorname, R.id.beraterNachname, R.id.beraterStrasse, R.id.beraterNummer, R.id.beraterPlz, R.id.beraterOrt});
	
			listViewDocs.setAdapter(adapter);
		}
		llDocListContainer.setVisibility(View.VISIBLE);
	}	// showList()

	private void processChoosen(int buttonIndex) {
		ArrayList<HashMap<String, String>> arrResults = (ArrayList<HashMap<String, String>>) results.get("array");

		for (HashMap<String, String> dictResult : arrResults) {

			// Matches each entry against "1" minus the button index. For example, buttonIndex 1
			// gives 1 - 1 = 0, which selects entries whose "volksbank" is "0".
			if (dictResult.get("volksbank").equalsIgnoreCase(new Integer(1 - buttonIndex).toString())) {
				beraterItem = dictResult;
				beraterItem.put("id", "0");

				processResult();
			}
		}
	}	// processChoosen()

	private void processNotFound() {

		// Builds a complete entry with id "-1" so that the map popup has every field it reads. Its
		// locy and locx are non-empty, so animateMap uses them directly.
		beraterItem = new HashMap<String, String>();

		beraterItem.put("vorname", "Hauptverwaltung");
		beraterItem.put("nachname", "Musterkasse");
		beraterItem.put("adresse", "Musterstra\u00dfe 1, 12345 Musterstadt");
		beraterItem.put("strasse", "Musterstra\u00dfe");
		beraterItem.put("nummer", "1");
		beraterItem.put("plz", "12345");
		beraterItem.put("ort", "Musterstadt");
		beraterItem.put("telefon", "0000 0000 0");
		beraterItem.put("mobil", "");
		beraterItem.put("fax", "0000 0000 000");
		beraterItem.put("email", "info@musterkasse.example");
		beraterItem.put("locy", "48.820792");
		beraterItem.put("locx", "9.270154");
		beraterItem.put("id", "-1");

		processResult();
	}	// processNotFound()

	/**
	 * On small screens the hint is kept as real field text. It is cleared when the keyboard opens,
	 * so the user does not type after it.
	 */
	public void onShowKeyboard() {
		if (!MedicineActivity.is_large_screen && current_view == MAIN) {
			String hint = mActivity.getString(R.string.eintragen);
			if (hint.equalsIgnoreCase(inputTextPLZ.getEditableText().toString())) {
				inputTextPLZ.setText("");
			}
		}
	}

	public void onHideKeyboard() {
		if (!MedicineActivity.is_large_screen && current_view == MAIN) {
			String hint = mActivity.getString(R.string.eintragen);
			// Puts the hint back only into an empty field and moves the cursor to its end.
			if ("".equalsIgnoreCase(inputTextPLZ.getEditableText().toString())) {
				inputTextPLZ.setText(hint);
				inputTextPLZ.setSelection(hint.length());
			}
		}
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputTextPLZ.getWindowToken(), 0);
	}

	/**
	 * Looks up a postal code for the last known location and searches with it. Unlike
	 * performSearch, a null response or any status other than "200" shows the DEFAULT panel, and
	 * there is no "205" dialog. Without a location, only a message dialog appears.
	 */
	private View.OnClickListener btnGetLocationClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			hideSoftKeyboard();

			Location lastLocation = null;
			if (locationHelper != null) {
				lastLocation = locationHelper.getLastKnownLocation();
			}

			if (lastLocation !=  null) {
				// resolve the postal code of the location and search for it
				new AsyncTask<Location, Void, Void>() {
					// this task's own result, handed to the view in onPostExecute
					private Map<String, Object> results;
					@Override
					protected void onPreExecute() {
						mActivity.showGlobalProgressBar();
					};
					@Override
					protected Void doInBackground(Location... params) {
						String plz = null;
						Geocoder geocoder = new Geocoder(mActivity);
						List<Address> addresses = null;
						try {
							// Asks the Geocoder for at most five addresses and uses the first one
							// that has a postal code. An IOException leaves addresses null, so plz
							// stays null and no search is sent.
							addresses = geocoder.getFromLocation(params[0].getLatitude(), params[0].getLongitude(), 5);
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (null != addresses) {
							for (int i = 0; i < addresses.size(); i++) {
								if (addresses.get(i).getPostalCode() != null) {
									plz = addresses.get(i).getPostalCode();
									break;
								}
							}
						}
						if (plz == null) {
							results = null;
						} else {
							results = ConnectionManager.getInstance(mActivity).requestSearch(plz);
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						mActivity.hideGlobalProgressBar();
						// This is set before the null check, so a failed lookup also clears the
						// previous response.
						BeratersucheView.this.results = results;
						if (results == null) {
							// nothing found at this point
							current_view = DEFAULT;
							showCurrentView();
						} else if (results.get("status").toString().equals("200")) {
							ArrayList<Object> arrResults = (ArrayList<Object>) results.get("array");
	
							if (arrResults.size() == 1) {
								beraterItem = (HashMap<String, String>) arrResults.get(0);
								beraterItem.put("id", "0");
								processResult();
							} else {
								showList();
							}
						} else {
							// nothing found at this point
							current_view = DEFAULT;
							showCurrentView();
						}
					}
				}.execute(lastLocation);
			} else {
				AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
				dialog.setMessage(mActivity.getString(R.string.arztsuche_msg_no_location));
				dialog.setCancelable(true);

				dialog.setButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

				dialog.show();
			}
		}	// onClick()
	};	// btnGetLocationClickListener

	public static HashMap<String, String> getBeraterItem() {
		return beraterItem;
	}

	// ---------------------------------------------------- Map related code ----------------------------------------------------
	private void initMap() {
		mapView.setSatellite(false);
		mapView.setStreetView(false);
		mapView.setTraffic(false);
		mapView.setKeepScreenOn(true);
		mapView.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_NEVER);
		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapView.setBuiltInZoomControls(true);
		Location lastKnownLocation = null;
		if (locationHelper != null) {
			lastKnownLocation = locationHelper.getLastKnownLocation();
		}
		if (lastKnownLocation == null) {
			mapController.setCenter(new GeoPoint(LAT_CENTER_OVERVIEW, LON_CENTER_OVERVIEW));
		} else {
			mapController.setCenter(new GeoPoint((int)(lastKnownLocation.getLatitude() *1E6), (int)(lastKnownLocation.getLongitude() *1E6)));
		}
		mapController.setZoom(ZOOM_LARGE_SCREEN);

        overlayItems = new ArrayList<OverlayItem>();
        mapOverlays = mapView.getOverlays();
        // The MapView comes from the activity, so overlays from earlier use are removed.
        mapOverlays.clear();
	}

	/**
	 * Rebuilds the overlays for each call so that only the current beraterItem is pinned. The
	 * single overlay object is reused after clear, or created on first use. locy is read as
	 * latitude and locx as longitude; empty values fall back to the HAUPTVERWALTUNG coordinates.
	 */
	private void animateMap() {
		overlayItems.clear();		
        mapOverlays = mapView.getOverlays();
        mapOverlays.clear();
        
		if (itemizedOverlay != null) {
			itemizedOverlay.clear();
		} else {
			itemizedOverlay = new SdkItemizedOverlay(marker, mapView, MedicineActivity.is_large_screen, 35);
		}
		
		mapOverlays.add(itemizedOverlay);

		GeoPoint sdkPoint;
		float lat, lon;
        if (!beraterItem.get("locy").equalsIgnoreCase("") && !beraterItem.get("locx").equalsIgnoreCase("") ) {
    		lat = Float.parseFloat(beraterItem.get("locy"));
    		lon = Float.parseFloat(beraterItem.get("locx"));
        } else {
    		lat = HAUPTVERWALTUNG_LAT;
    		lon = HAUPTVERWALTUNG_LON;
        }

		sdkPoint = new GeoPoint((int)(lat *1E6), (int)(lon *1E6));

		OverlayItem sightItem = new OverlayItem(sdkPoint, "", "");
		overlayItems.add(sightItem);

		for(int i=0; i < overlayItems.size(); i++){
			itemizedOverlay.addOverlay(overlayItems.get(i), marker);
		}
		// Opens the popup for the added pin. postInvalidate then requests a redraw so the new
		// overlay appears.
		itemizedOverlay.showBeraterPopup();
		mapView.postInvalidate();
	}

	@Override
	public void onGone() {
		if (MedicineActivity.is_large_screen) {
			if (flMap != null) {
				flMap.removeAllViews();
			}
			if (itemizedOverlay != null) {
				itemizedOverlay.dismissPopup();
			}
		}
		hideSoftKeyboard();
	}

}
