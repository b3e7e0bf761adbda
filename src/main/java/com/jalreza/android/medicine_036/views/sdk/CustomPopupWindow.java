/*
 * Holds a PopupWindow tied to an anchor view's context; subclasses call preShow before setting
 * their content and showing it. The anchor stays available to them for positioning.
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window over an anchor view. preShow() readies the window before a subclass shows its
 * content in it.
 */
public class CustomPopupWindow {

	protected final View anchor;
	protected final PopupWindow window;

	public CustomPopupWindow(View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
	}

	/** Wraps the content, takes touches and closes on a touch outside it. */
	protected void preShow() {
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A fully transparent background leaves only the content visible.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}
}
