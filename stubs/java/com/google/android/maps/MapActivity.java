package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps v1 add-on's MapActivity (a map renderer and service that cannot be
 * had here): only the Activity base that MedicineActivity extends.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
