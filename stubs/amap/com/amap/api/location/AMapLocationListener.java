// Stand-in for part of the maps SDK (location): hears the fixes asked for with LocationManagerProxy.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
