// Stand-in for part of the maps SDK: the source of my-location fixes the map asks for.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
