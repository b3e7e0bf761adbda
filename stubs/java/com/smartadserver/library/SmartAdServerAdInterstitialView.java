package com.smartadserver.library;

import android.app.Activity;

/**
 * Stand-in for the Smart AdServer SDK's interstitial view (an ad service). It is never shown: an
 * interstitial's timer tick ends it.
 */
public class SmartAdServerAdInterstitialView extends SmartAdServerAdView {

	public SmartAdServerAdInterstitialView(Activity activity) {
		super(activity);
	}

	public void onAdTimerTicked() {
		reset();
	}
}
