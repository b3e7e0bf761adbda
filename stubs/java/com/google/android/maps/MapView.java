package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on's MapView (a map renderer and tile service that cannot be
 * had here): a plain coloured area that keeps its centre, zoom and overlays, draws the overlays'
 * markers where their points fall (a flat projection, 256 pixels around the world at zoom 0) and
 * offers a tap to the overlays, topmost first. Children with MapView.LayoutParams sit at their
 * point; the map takes no tiles, satellite, traffic or reticle.
 */
public class MapView extends ViewGroup {

	static final int MAX_ZOOM = 21;

	/**
	 * Only DRAW_RETICLE_NEVER exists here; the add-on also has DRAW_RETICLE_OVER and
	 * DRAW_RETICLE_UNDER.
	 */
	public enum ReticleDrawMode {
		DRAW_RETICLE_NEVER
	}

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	/**
	 * Takes no API key, unlike the add-on's MapView(Context, String) constructor.
	 */
	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xDD, 0xE6, 0xEE));
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/**
	 * Does nothing, where the add-on shows zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setSatellite(boolean on) {
	}

	public void setStreetView(boolean on) {
	}

	public void setTraffic(boolean on) {
	}

	public void setReticleDrawMode(ReticleDrawMode mode) {
	}

	static double pixelsPerDegree(int zoom) {
		return 256.0 * (1 << zoom) / 360.0;
	}

	/** A side of the map in pixels, 256 until it is laid out. */
	int side(int pixels) {
		return pixels > 0 ? pixels : 256;
	}

	/** Where a point falls on the map, in pixels from its top left corner. */
	Point toPixels(GeoPoint point) {
		final double ppd = pixelsPerDegree(zoom);
		return new Point((int) Math.round(getWidth() / 2 + (point.longitudeE6 - center.longitudeE6) / 1E6 * ppd),
				(int) Math.round(getHeight() / 2 - (point.latitudeE6 - center.latitudeE6) / 1E6 * ppd));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift reaches the overlays; unlike the add-on, a drag never pans the map.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).tap(this, (int) event.getX(), (int) event.getY())) {
					return true;
				}
			}
		}
		return isClickable();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			final Rect place = new Rect();
			if (child.getLayoutParams() instanceof LayoutParams) {
				final LayoutParams params = (LayoutParams) child.getLayoutParams();
				final Point p = toPixels(params.point);
				Gravity.apply(params.alignment, child.getMeasuredWidth(), child.getMeasuredHeight(),
						new Rect(p.x, p.y, p.x, p.y), params.x, params.y, place);
			} else {
				place.set(0, 0, r - l, b - t);
			}
			child.layout(place.left, place.top, place.right, place.bottom);
		}
	}

	/** A child placed at a point of the map, shifted by x and y, aligned by Gravity bits. */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		final GeoPoint point;
		final int x;
		final int y;
		final int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
