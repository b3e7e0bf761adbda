/*
 * Lets one child larger than the container be dragged in both directions. Measuring gives the
 * child unlimited space, so it keeps its full size. onInterceptTouchEvent lets taps through to the
 * child and takes over the gesture only once the finger has moved past the touch slop. After that,
 * onTouchEvent scrolls the container by each move's delta, clamped to the child's size. lastX and
 * lastY are shared by both handlers and hold the previous touch point.
 */
package com.jalreza.android.medicine_036.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A container that scrolls its child both ways: the child takes the size it asks for, and a drag
 * moves it within its bounds. A tap still reaches the child's own views.
 */
public class FullScrollView extends FrameLayout {

	private final int touchSlop;
	private float lastX, lastY;
	private boolean dragging;

	public FullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// UNSPECIFIED in both directions lets the child be as large as it wants, which is what
		// makes it larger than the container and scrollable.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Recomputed on each move against the down point, so the gesture is taken only once
			// the finger has moved more than touchSlop on either axis.
			dragging = Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
			final View child = getChildAt(0);
			final int maxX = Math.max(0, child.getWidth() - getWidth());
			final int maxY = Math.max(0, child.getHeight() - getHeight());
			// The new offset is the old one plus the finger's movement since the last event, kept
			// within 0..max, e.g. scrollX 100, lastX 50, x 30 gives 120, capped at maxX.
			final int x = (int) Math.min(maxX, Math.max(0, getScrollX() + lastX - ev.getX()));
			final int y = (int) Math.min(maxY, Math.max(0, getScrollY() + lastY - ev.getY()));
			scrollTo(x, y);
			lastX = ev.getX();
			lastY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			lastY = ev.getY();
		}
		// Always consumes the event so the rest of the gesture keeps arriving here.
		return true;
	}
}
