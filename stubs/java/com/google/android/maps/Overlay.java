package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Stand-in for the Google Maps v1 add-on's Overlay: a layer that the MapView draws and offers taps.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Whether the layer takes a tap at these pixels of the map. */
	boolean tap(MapView mapView, int x, int y) {
		return false;
	}
}
