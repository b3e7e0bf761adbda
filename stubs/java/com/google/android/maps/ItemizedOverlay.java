package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Stand-in for the Google Maps v1 add-on's ItemizedOverlay: the items that populate() takes from
 * the subclass, each marker drawn with its bounds around the item's point, and onTap(index) for a
 * tap inside a marker (the topmost, last drawn, first).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	/** No item keeps the focus here. */
	protected void setLastFocusedIndex(int lastFocusedIndex) {
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Drawable marker(Item item) {
		return item.getMarker(0) != null ? item.getMarker(0) : defaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// No shadow pass is drawn here; the add-on's ItemizedOverlay draws each marker's shadow
		// when shadow is true.
		if (shadow) {
			return;
		}
		for (Item item : items) {
			final Point p = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(p.x, p.y);
			marker(item).draw(canvas);
			canvas.restore();
		}
	}

	@Override
	boolean tap(MapView mapView, int x, int y) {
		for (int i = items.size() - 1; i >= 0; i--) {
			final Point p = mapView.toPixels(items.get(i).getPoint());
			final Rect bounds = new Rect(marker(items.get(i)).getBounds());
			bounds.offset(p.x, p.y);
			if (bounds.contains(x, y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
