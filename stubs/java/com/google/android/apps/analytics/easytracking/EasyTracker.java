package com.google.android.apps.analytics.easytracking;

/**
 * Stand-in for the Google Analytics v1 EasyTracker (an analytics service): it takes the page views
 * and events the app reports and sends nothing.
 */
public class EasyTracker {

	private static EasyTracker sTracker;

	public static synchronized EasyTracker getTracker() {
		if (sTracker == null) {
			sTracker = new EasyTracker();
		}
		return sTracker;
	}

	public void trackPageView(String page) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}
}
