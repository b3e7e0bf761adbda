package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Maps v1 add-on's OverlayItem: a point and the marker drawn there (the
 * overlay's default marker while it has none); its title and snippet show nowhere here.
 */
public class OverlayItem {

	private final GeoPoint point;
	private Drawable marker;

	/**
	 * Title and snippet are dropped, unlike the add-on's getTitle() and getSnippet().
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/** The marker, whatever the state; null while the item has none of its own. */
	public Drawable getMarker(int stateBitset) {
		return marker;
	}
}
