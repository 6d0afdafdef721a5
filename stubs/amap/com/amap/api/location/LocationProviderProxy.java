// Stand-in for part of the maps SDK (location): the providers a fix can come from.
package com.amap.api.location;

import android.location.LocationManager;

public class LocationProviderProxy {
	/** Network positioning: Android's network provider. */
	public static final String AMapNetwork = LocationManager.NETWORK_PROVIDER;
}
