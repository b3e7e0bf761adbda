/*
 * Forwards the new horizontal and vertical offsets after ScrollView has handled the change;
 * without a listener it scrolls like a plain ScrollView.
 */
package com.jalreza.android.medicine_036.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to its ScrollListener.
 */
public class ExtScrollView extends ScrollView {

	private ScrollListener mScrollListener;

	public ExtScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * One listener at a time; null stops the reports.
	 */
	public void setOnScrollChangedListener(ScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollListener != null) {
			mScrollListener.scrollChanged(l, t);
		}
	}
}
