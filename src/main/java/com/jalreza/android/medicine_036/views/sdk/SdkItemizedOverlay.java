/*
 * A map overlay backed by its own list of OverlayItems. Every change to that list is followed by
 * setLastFocusedIndex(-1) and populate(), so ItemizedOverlay re-reads the items through
 * createItem. On large screens, tapping an item swaps its marker for a transparent drawable and
 * adds a popup view anchored at the item's point. dismissPopup, called on a tap on the popup or
 * before another popup opens, removes the view and puts the saved marker back. curItem, oldMarker
 * and popup are the state the two methods share.
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class SdkItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	/**
	 * The index into this list is the index that createItem, onTap and showBeraterPopup receive.
	 */
	private ArrayList <OverlayItem> myOverlays = new ArrayList<OverlayItem>();
	private MapView map;
	private boolean is_large_screen;
	private OverlayItem curItem;
	private Drawable oldMarker;
	private SdkMapPopupWindow popup;
	private int mapViewType;
	
	private static final int ZOOM = 16; 
	
	public SdkItemizedOverlay(Drawable defaultMarker, MapView mapView, boolean is_large_screen, int mapViewType) {
		super(defaultMarker);

		this.map = mapView;
		this.curItem = null;
		this.oldMarker = null;
		this.is_large_screen = is_large_screen;
		this.mapViewType = mapViewType;
		
		setLastFocusedIndex(-1);
		// ItemizedOverlay needs populate() before it is drawn, even while the list is empty.
		populate();
	}
	
	public void showBeraterPopup() {
		// Opens the first item with zoom and centring; ArrayList.get throws if no item has been
		// added.
		showBeraterPopup(0, true);
	}
	
	public void showBeraterPopup(int i, boolean bSetZoom) {
		// Closing an open popup first restores the previous item's marker before curItem is
		// replaced.
		dismissPopup();

		this.curItem = myOverlays.get(i);
		GeoPoint geoPoint = curItem.getPoint();
		
		// Hack to hide the marker
		oldMarker = curItem.getMarker(1);
		curItem.setMarker(new ColorDrawable(Color.TRANSPARENT));
		map.postInvalidate();
		
		MapController mapController = map.getController();
		if(bSetZoom) {
			mapController.setZoom(ZOOM);
			mapController.setCenter(geoPoint);
		}
		
		this.popup = new SdkMapPopupWindow(map, i, mapViewType);
		View v = popup.getRootView();
		// Places the popup view relative to the item's geo point with fixed offsets and alignment.
		MapView.LayoutParams params = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, 
				MapView.LayoutParams.WRAP_CONTENT, 
				geoPoint, 
				-35,
				0,
				83);
		v.setLayoutParams(params);
		v.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});
		
		map.addView(v);
	}
	
	public void clear() {
		this.myOverlays.clear();
		setLastFocusedIndex( -1 );
		populate();
	}
	
	/** Adds an overlay item with the given marker. */
	public void addOverlay(OverlayItem overlay, Drawable marker) {
		// add explicit bounding to the drawable
		marker.setBounds(
				-23, 
				- marker.getIntrinsicHeight(),
				marker.getIntrinsicWidth() - 23, 
				0);
		// assign it to marker
		overlay.setMarker(marker);
		
		myOverlays.add(overlay);
		setLastFocusedIndex( -1 );
		populate();
	}
	
	public void removeOverlay(OverlayItem overlay) {
		myOverlays.remove(overlay);
		setLastFocusedIndex( -1 );
		populate();
	}
	@Override
	protected OverlayItem createItem(int i) {
		return myOverlays.get(i);
	}

	public void removeItem(int i) {
		// A negative index removes nothing, but the overlay is still repopulated.
		if(i >= 0) {
			myOverlays.remove(i);
		}
		setLastFocusedIndex( -1 );
		populate();
	}
	
	@Override
	protected boolean onTap(int i) {
		// On other screens the tap is consumed without showing anything.
		if( is_large_screen ) {
			showBeraterPopup(i, false);
		}

		return true;
	}
	
	public int size () {
		return myOverlays.size();
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Only the non-shadow pass draws, so markers get no shadow. Each drawn frame repopulates
		// and requests another redraw.
		if(!shadow){
			super.draw(canvas, mapView, false);
			// When the draw method is called, be sure to call populate.
			setLastFocusedIndex( -1 );
			populate();	
			map.postInvalidate();
		}
	}
	
	public void dismissPopup() {
		// Does nothing when no popup is open; otherwise it restores the marker saved in
		// showBeraterPopup.
		if (popup != null) {
			map.removeView(popup.getRootView());
			popup = null;
			curItem.setMarker(oldMarker);
			map.postInvalidate();
		}
	}
}
