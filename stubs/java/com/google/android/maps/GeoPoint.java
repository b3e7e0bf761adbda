package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on's GeoPoint (a map service that cannot be had here): a
 * position in millionths of a degree.
 */
public class GeoPoint {

	/**
	 * No public getters, unlike the add-on's getLatitudeE6() and getLongitudeE6().
	 */
	final int latitudeE6;
	final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
