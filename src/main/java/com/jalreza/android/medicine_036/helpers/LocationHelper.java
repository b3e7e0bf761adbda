/*
 * Keeps one shared listener that asks both the GPS and the network providers for updates. On the
 * first fix it stores the location, stops the updates and passes the location to
 * MedicineActivity.locationUpdated. getInstance creates the helper lazily, and requestLocation
 * must be called to start listening. clearInstance and clearInstanceIfTimeout cancel any pending
 * request and drop the singleton, so the next getInstance builds a fresh one.
 */
package com.jalreza.android.medicine_036.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.jalreza.android.medicine_036.MedicineActivity;

public class LocationHelper implements LocationListener {
	final static String tag = "LocationHelper";
	/**
	 * 1000 × 60 × 10 ms, which is ten minutes.
	 */
	static final long TIME_OUT = 1000 * 60 * 10; 
	private static LocationHelper instance;
	private MedicineActivity context;
	LocationManager lm;
	/**
	 * Stays null until the first fix arrives.
	 */
	private Location lastLocation;

	public static void clearInstance() {
		if(instance != null) {
			instance.removeRequest();
			instance = null;
		}
	}
	
	/**
	 * Drops the instance, and its pending request, when there is no fix yet or the last fix is
	 * older than TIME_OUT.
	 */
	public static void clearInstanceIfTimeout() {
		if(instance != null) {
			if(instance.lastLocation == null ||
					System.currentTimeMillis() - instance.lastLocation.getTime() > TIME_OUT) {
				instance.removeRequest();
				instance = null;
			}
		}
	}
	
	public static LocationHelper getInstance(MedicineActivity context) {
		// Later calls return the existing instance, still bound to the first caller's activity.
		instance = instance == null ? new LocationHelper(context) : instance;
		return instance;
	}

	private LocationHelper(MedicineActivity context) {
		this.context = context;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Location getLastKnownLocation() {
		return lastLocation;
	}
	
	/**
	 * Each request has its own try, so a device without GPS still asks the network.
	 */
	public void requestLocation() {
		try {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this); // 1000ms and 10 meters
		} catch(Exception e) {
			
		}
		try {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, this);
		} catch(Exception e) {
			
		}
	}

	public void removeRequest() {
		try {
			lm.removeUpdates(this);
		} catch(Exception e) {
			
		}
	}

	
	public void onLocationChanged(Location location) {
		Log.i(tag, "Location Changed");
		lastLocation = location;
		// Updates are one-shot: after the first fix from either provider, both registrations are
		// removed, and another requestLocation is needed for a new fix.
		removeRequest();
		context.locationUpdated(lastLocation);
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.i(tag, "Disabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.i(tag, "Enabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			Log.i(tag, "Status Changed: Out of Service");
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			Log.i(tag, "Status Changed: Temporarily Unavailable");
			break;
		case LocationProvider.AVAILABLE:
			Log.i(tag, "Status Changed: Available");
			break;
		}
	}
}
