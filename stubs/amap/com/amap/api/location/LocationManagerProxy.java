// Stand-in for part of the maps SDK (location): asks Android's LocationManager for fixes and hands them on as AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** Fixes of the provider arrive on the main thread through listener.onLocationChanged(AMapLocation). */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener forward = location -> listener.onLocationChanged(new AMapLocation(location));
		removeUpdates(listener);
		listeners.put(listener, forward);
		manager.requestLocationUpdates(provider, minTime, minDistance, forward, Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			manager.removeUpdates(forward);
		}
	}

	public void destroy() {
		for (LocationListener forward : listeners.values()) {
			manager.removeUpdates(forward);
		}
		listeners.clear();
	}
}
