/*
 * Shows one or more office or Berater locations on the activity's shared MapView as the main
 * content view. The constructor chooses the title and the entries: on large screens all Verwalt
 * entries from FurMitgliederConcreteView, otherwise the single selected Verwalt or Berater item.
 * It then inflates content_map_view and calls setupView, which attaches the map and calls initMap
 * to place pins and center it. setupView also wires either the selectable list on large screens or
 * the info panel with save, call and hide buttons on small screens. onGone detaches the map and
 * closes any marker popup, and handleBackBtn returns to the screen the user came from.
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SdkMapView extends MiddleViewTemplate {

	/**
	 * Position in degrees used for any entry whose locy or locx is empty.
	 */
	private static final float HAUPTVERWALTUNG_LAT = 48.820793f;
	private static final float HAUPTVERWALTUNG_LON = 9.270154f;
	
	/**
	 * Already in microdegrees, the integer unit GeoPoint takes, unlike the float degree constants
	 * above.
	 */
	private static final int LAT_CENTER_LARGE_SCREEN = 48500000;
	private static final int LON_CENTER_LARGE_SCREEN = 9700000;
	/**
	 * Zoom for the single small-screen entry and after a list selection; the large-screen overview
	 * uses ZOOM_LARGE_SCREEN instead.
	 */
	private static final int ZOOM = 16;
	private static final int ZOOM_LARGE_SCREEN = 8;
	
	private MapView mapView;
	private MapController mapController;
	private List<Overlay> mapOverlays;
	private SdkItemizedOverlay itemizedOverlay;
	private List<OverlayItem> overlayItems;
	private FrameLayout flMap;
	private LinearLayout llSdkMapListContainer;
	private ListView lvMapList;
	private SdkMapListContainer listContainer;
	private RelativeLayout rlMapInfo;
	private TextView tvBarText, tvName, tvAddress, tvTel, tvFax;
	private TextView tvMobil;
	private ImageView ivPhoto;
	private ImageButton btHideArrow;
	private Button btAuswahlen, btSpeichern, btAnrufen;
	
	/**
	 * Set by initMap only on the small-screen Verwalt map when the shown entry has id "4"; it
	 * switches that pin to pin_mhplus.
	 */
	private boolean mhplus = false;
	private int mapViewType;
	/**
	 * Set only on small screens; it is the entry shown in the info panel, saved to contacts and
	 * called.
	 */
	private HashMap<String, String> item = new HashMap<String, String>();
	/**
	 * Every entry in this list gets one pin in initMap.
	 */
	private List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	
	private LayoutInflater inflater;
	
	GeoPoint sdkGeoPoint = null;
	
	//listeners
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		// Takes locy (latitude) and locx (longitude); an entry without them falls back to the head
		// office, as in initMap.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Closes any open marker popup and hides the list so that the map is visible at the
			// selected entry.
			itemizedOverlay.dismissPopup();
			llSdkMapListContainer.setVisibility(View.GONE);
			// The list adapter must hold HashMap<String, String> rows with the same keys as items.
			HashMap<String, String> verwaltItem = (HashMap<String, String>)parent.getItemAtPosition(position);
			tvName.setText(verwaltItem.get("vorname"));
			tvAddress.setText(verwaltItem.get("adresse"));
			boolean bCoords = !verwaltItem.get("locy").equalsIgnoreCase("") && !verwaltItem.get("locx").equalsIgnoreCase("");
			float lat = bCoords ? Float.parseFloat(verwaltItem.get("locy")) : HAUPTVERWALTUNG_LAT; 
			float lon = bCoords ? Float.parseFloat(verwaltItem.get("locx")) : HAUPTVERWALTUNG_LON;
			//get geopoint for the option selected
			GeoPoint sdkGeoPoint = new GeoPoint((int)(1e6*lat), (int)(1e6*lon));
			
			mapController.animateTo(sdkGeoPoint);
			mapController.setZoom(ZOOM);
		}
	};
	
	public SdkMapView(MedicineActivity activity, HashMap<String, Object> bundle, int mapViewType) {
		super(activity, -1, true, R.string.topPanelLabelMenuBack, -1);
		
		//keep previous saved state
		savedState = mActivity.getMiddleView().savedState;

		this.mapViewType = mapViewType;
		
		// 35: map for the Berater search
		if (mapViewType == Constants.MENU_ITEM_TYPE_SDK_BERATER_MAP) {
			iLabelResId = R.string.topPanelLabelSDKBeratersuche;
			// Large screens list all Verwalt entries even on the Berater map, while small screens
			// hold only the chosen Berater item.
			if (MedicineActivity.is_large_screen)
				items = FurMitgliederConcreteView.getAllVerwalts();
			else {
				item = BeratersucheView.getBeraterItem();
				items.add(item);
			}
		}
		
		else {
			iLabelResId = R.string.topPanelLabelSDKMitgliederVerwaltungsstellen;
			
			// Same split as the Berater case: all entries for the large-screen list, one selected
			// entry otherwise.
			if (MedicineActivity.is_large_screen)
				items = FurMitgliederConcreteView.getAllVerwalts();
			else {
				item = FurMitgliederConcreteView.getVerwaltItem();
				items.add(item);
			}
		}

		
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The content area is emptied before content_map_view is added at position 0, so the ids
		// looked up in setupView resolve to the new layout.
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_map_view"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Must run after the inflate above, because setupView finds every view by id through the
		// activity.
		setupView();
	}



	@Override
	public int getSmartAdPageID() {
		return getCurrentSmartAdPageID();
	}

	/**
	 * Looks up the views, attaches the map, runs initMap, then wires controls for the screen size.
	 * name and address are used only in the small-screen branch.
	 */
	public void setupView() {
		String name, address;

		flMap = (FrameLayout)mActivity.findViewById(R.id.flSdkMap);
		rlMapInfo = (RelativeLayout)mActivity.findViewById(R.id.rlMapInfo);
		llSdkMapListContainer = (LinearLayout)mActivity.findViewById(R.id.llSdkMapListContainer);
		tvBarText = (TextView)mActivity.findViewById(R.id.tvBarText);
		//sdk place
		tvName = (TextView)mActivity.findViewById(R.id.tvMapVorname);
		tvAddress = (TextView)mActivity.findViewById(R.id.tvAdresseText);
		tvTel = (TextView)mActivity.findViewById(R.id.tvTelNumber);
		tvMobil = (TextView)mActivity.findViewById(R.id.tvMobilNumber);
		tvFax = (TextView)mActivity.findViewById(R.id.tvFaxNumber);
		ivPhoto = (ImageView)mActivity.findViewById(R.id.ivDocPhoto);
		
		// The MapView belongs to the activity and is reused. onGone removes it from flMap again,
		// since a view can have only one parent and addView would fail on the next map view
		// otherwise.
		mapView = mActivity.getMap();
		mapController = mapView.getController();
		
		flMap.addView(mapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// initMap relies on mapView and mapController being assigned above.
		initMap();
		
		 if (MedicineActivity.is_large_screen) {
			listContainer = (SdkMapListContainer)mActivity.findViewById(R.id.sdkMapListContainer);
			lvMapList = listContainer.getMapList();
			// A tap on a list row moves the map to that entry through onItemClickListener.
			lvMapList.setOnItemClickListener(onItemClickListener);
			
			btAuswahlen = (Button)mActivity.findViewById(R.id.btnMapAuswahlen);
			btAuswahlen.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The Auswahlen button toggles the list between shown and gone.
					if (llSdkMapListContainer.getVisibility() == View.VISIBLE )
						llSdkMapListContainer.setVisibility(View.GONE);
					else 
						llSdkMapListContainer.setVisibility(View.VISIBLE);
				}
			});
		}
		else {
			// Berater items other than id "-1" get the Berater title, a street address built from
			// its parts, the mobile number and a photo; the "-1" item and Verwalt items use the
			// plain vorname and adresse fields.
			if (mapViewType == Constants.MENU_ITEM_TYPE_SDK_BERATER_MAP && !item.get("id").equalsIgnoreCase("-1")) {
				tvBarText.setText(R.string.SDK_Berater);
				name = item.get("vorname") + " " + item.get("nachname");
				address = item.get("strasse") + " " + item.get("nummer") + ", "+ item.get("plz") + " " + item.get("ort");
				tvMobil.setText(item.get("mobil"));
				// The download runs on its own thread, and the photo is set on the UI thread.
				final String photoUrl = item.get("url");
				// setDocPhoto posts to ivPhoto, so ivPhoto has to be found before this thread
				// starts, as it is in setupView.
				new Thread() { public void run() { setDocPhoto(photoUrl); } }.start();
			}
			else {
				tvBarText.setText(iLabelResId);
				name = item.get("vorname");
				address = item.get("adresse");
			}
			
			tvName.setText(name);
			tvAddress.setText(address);
			tvTel.setText(item.get("telefon"));
			// Phone and fax are filled for every small-screen entry, while the mobile row is
			// filled only for the Berater case above.
			tvFax.setText(item.get("fax"));
			
			btHideArrow = (ImageButton)mActivity.findViewById(R.id.hideArrow);
			btHideArrow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The hide arrow toggles the info panel so that the map can be seen without
					// it.
					if (rlMapInfo.getVisibility() == View.VISIBLE)
						rlMapInfo.setVisibility(View.GONE);
					else
						rlMapInfo.setVisibility(View.VISIBLE);
					
				}
			});
				
			btSpeichern = (Button)mActivity.findViewById(R.id.btnMapSpeichern);
			btSpeichern.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// insertContact catches its own failures, so the dialog shows either way.
					insertContact();
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setMessage(R.string.speichernDialogMsg)
					       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   dialog.dismiss();
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
				}
				
			});
			
			btAnrufen = (Button)mActivity.findViewById(R.id.btnMapAnrufen);
			btAnrufen.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// ACTION_CALL dials at once and needs the CALL_PHONE permission. The URI is
					// the tel_small string, a colon, then the stored phone number.
					String url = mActivity.getString(R.string.tel_small) + ":" + item.get("telefon");
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
					mActivity.startActivity(intent);
				}
			});
			
		}
		
	}
	
	@Override
	public void onGone() {
		// Removing the shared MapView frees it to be added to the next map view's frame.
		flMap.removeAllViews();
		itemizedOverlay.dismissPopup();
	}

	@Override
	public void handleBackBtn() {
		
		if (mapViewType == Constants.MENU_ITEM_TYPE_SDK_BERATER_MAP)
			mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SDK_BERATERSUCHE);
		else {
			// savedState must contain GLOBAL_KEY_VIEW_ID as an Integer; its value picks the view
			// to return to, and the whole state is passed back to it.
			int key = (Integer) savedState.get("GLOBAL_KEY_VIEW_ID");
			mActivity.handleMenuItemSelection(key, savedState);
		}
	}
	
	/**
	 * Sets the map modes, builds the marker overlay from items, centers and zooms for the screen
	 * size, then adds one pin per entry.
	 */
	private void initMap(){
		float lat = 0.0f;
		float lon = 0.0f;

		Drawable marker = mActivity.getResources().getDrawable(R.drawable.pin_sdk);
		
		mapView.setSatellite(false);
		mapView.setStreetView(false);
		mapView.setTraffic(false);
		mapView.setKeepScreenOn(true);
		mapView.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_NEVER);
		mapView.setClickable(true);
		mapView.setEnabled(true);
		
		itemizedOverlay = new SdkItemizedOverlay(marker, mapView, MedicineActivity.is_large_screen, mapViewType);
	    
	    overlayItems = new ArrayList<OverlayItem>();
		mapOverlays = mapView.getOverlays();
		// Cleared because the MapView is shared and may still carry the overlay of an earlier map
		// view.
		mapOverlays.clear();
		mapOverlays.add(itemizedOverlay);
		
	    // After the loop, lat and lon hold the last entry's position. On small screens items has
	    // exactly one entry, so the center follows it.
	    for (HashMap<String, String> verwalt : items) {
	    	// Each entry needs locy and locx keys; an empty value for either one counts as no
	    	// coordinates.
	    	if (!verwalt.get("locy").equalsIgnoreCase("") 
	    	 && !verwalt.get("locx").equalsIgnoreCase("")) {
	    		lat = Float.parseFloat(verwalt.get("locy"));
	    		lon = Float.parseFloat(verwalt.get("locx"));
	    	}
	    	else {
	    		// no coordinates: fall back to the head office
	    		lat = HAUPTVERWALTUNG_LAT;
	    		lon = HAUPTVERWALTUNG_LON;
	    	} 
	    	GeoPoint sdkGeoPoint = new GeoPoint((int)(1e6*lat), (int)(1e6*lon));
			    
	    	OverlayItem sightItem = new OverlayItem(sdkGeoPoint,"","");
		    overlayItems.add(sightItem);
		    //  mhplus
		    if (mapViewType == Constants.MENU_ITEM_TYPE_SDK_VERWALT_MAP 
			 && verwalt.get("id").equalsIgnoreCase("4") 
			 && !MedicineActivity.is_large_screen) {
		    	mhplus = true;
		    }
	    }
	    
	    if (MedicineActivity.is_large_screen) {
	    	mapView.setBuiltInZoomControls(true); 
	    	// Large screens show a fixed overview center and wider zoom, whatever the entries are.
	    	mapController.setCenter(new GeoPoint(LAT_CENTER_LARGE_SCREEN, LON_CENTER_LARGE_SCREEN));
			mapController.setZoom(ZOOM_LARGE_SCREEN);
	    }
	    else {
	    	// shift the center slightly south of the marker
	    	int centerLat = (int)(1e6*lat) - 3500;
	    	mapController.setCenter(new GeoPoint(centerLat, (int)(1e6*lon)));
			mapController.setZoom(ZOOM);
	    }
	    // On large screens mhplus stays false, so only the fifth entry gets pin_mhplus. On small
	    // screens i is always 0, so only mhplus can choose it.
	    for( int i = 0; i < overlayItems.size(); i++) {
	    	
	    	// index 4, or the one item when it is the mhplus office, gets pin_mhplus
	    	itemizedOverlay.addOverlay(overlayItems.get(i), (mhplus || i == 4)
	    			? mActivity.getResources().getDrawable(R.drawable.pin_mhplus) : marker);
	    } 

	}
	
	/**
	 * Same five-insert batch as in the popup, reading the small-screen item; it is called only
	 * from the save button wired in setupView.
	 */
	private void insertContact(){
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// Index 0, whose generated raw contact id every later insert takes by back-reference.
		int rawContactInsertIndex = ops.size();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());

		//tel
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, item.get("telefon"))
				.build());
		
		//fax
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, item.get("fax"))
				.build());
		
		//vor name
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, item.get("vorname"))
				.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, item.get("nachname"))
				.build());
		
		//address
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, item.get("adresse"))
				.build());
		try 
		{
			// Failures are printed only, and the confirmation dialog still follows.
			mActivity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
		} 
		catch (OperationApplicationException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the worker thread started in setupView and posts only the view update to the UI
	 * thread.
	 */
	private void setDocPhoto(String url) {
		HttpURLConnection con = null;
		try {
			URL ulrn = new URL(url);
			con = (HttpURLConnection) ulrn.openConnection();
			InputStream is = con.getInputStream();
			final Bitmap bmp = BitmapFactory.decodeStream(is);
			if (null != bmp) {
				ivPhoto.post(new Runnable() {
					public void run() {
						ivPhoto.setImageBitmap(bmp);
						// Sets a 100 by 100 size on the photo's existing layout params.
						ivPhoto.getLayoutParams().width = 100;
						ivPhoto.getLayoutParams().height = 100;
					}
				});
			}
			else
				System.out.println("The Bitmap is NULL");
		} catch (Exception e) {
			// photo is optional; ignore load failures
		} 
		finally {
			if (null != con)
				con.disconnect();
		}
	}
}
