package com.smartadserver.library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the Smart AdServer SDK's banner view (an ad service), declared in layouts.
 */
public class SmartAdServerAdBannerView extends SmartAdServerAdView {

	public SmartAdServerAdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
