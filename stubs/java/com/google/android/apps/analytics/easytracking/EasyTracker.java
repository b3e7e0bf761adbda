package com.google.android.apps.analytics.easytracking;

import android.util.Log;

/**
 * Stand-in for the Google Analytics v1 EasyTracker (an analytics service): it sends nothing. While
 * tracking is on it logs the page views and events the app reports; while it is off it drops them.
 */
public class EasyTracker {

	private static EasyTracker sTracker;

	private boolean enabled = true;

	public static synchronized EasyTracker getTracker() {
		if (sTracker == null) {
			sTracker = new EasyTracker();
		}
		return sTracker;
	}

	public void setTrackingEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void trackPageView(String page) {
		if (enabled) {
			Log.d("EasyTracker", "page " + page);
		}
	}

	public void trackEvent(String category, String action, String label, int value) {
		if (enabled) {
			// The value argument goes unlogged; the library's tracker sends it with the event.
			Log.d("EasyTracker", "event " + category + " " + action + " " + label);
		}
	}
}
