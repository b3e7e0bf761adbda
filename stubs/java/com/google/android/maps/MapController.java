package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on's MapController: moves the centre and sets the zoom of
 * its MapView at once (an animation ends where it starts here).
 */
public class MapController {

	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setCenter(GeoPoint point) {
		map.center = point;
		map.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Zoom levels 1 to 21; the level that the map keeps. */
	public int setZoom(int zoomLevel) {
		map.zoom = Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel));
		map.invalidate();
		return map.zoom;
	}

	/** The closest zoom at which the span (millionths of a degree) fits the map's size. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1 && (latSpanE6 / 1E6 * MapView.pixelsPerDegree(zoom) > map.side(map.getHeight())
				|| lonSpanE6 / 1E6 * MapView.pixelsPerDegree(zoom) > map.side(map.getWidth()))) {
			zoom--;
		}
		setZoom(zoom);
	}
}
