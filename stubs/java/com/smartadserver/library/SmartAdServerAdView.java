package com.smartadserver.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Smart AdServer SDK's ad view (an ad service): a view that holds the delegate
 * to notify. The stand-in ads never get an image, so the view draws nothing and, holding no ad,
 * takes no room whatever its visibility.
 */
public class SmartAdServerAdView extends View {

	public enum SmartAdServerAdViewTransition {
		NONE, FADE, SLIDE
	}

	public interface SmartAdServerAdViewDelegate {
		void onAdDownloadComplete(SmartAdServerAdView view);

		void onAdDownloadFailed(SmartAdServerAdView view);

		void onAdImageDownloadComplete(SmartAdServerAdView view, boolean isEndlessLoop);

		void onAdImageDownloadFailed(SmartAdServerAdView view, boolean isEndlessLoop);

		void onClick(SmartAdServerAdView view, String url);
	}

	SmartAdServerAdViewDelegate mDelegate;

	public SmartAdServerAdView(Context context) {
		super(context);
	}

	public SmartAdServerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
	}

	public void setDelegate(SmartAdServerAdViewDelegate delegate) {
		mDelegate = delegate;
	}

	/** Drops the shown ad: the view hides. */
	public void reset() {
		setVisibility(View.GONE);
	}
}
