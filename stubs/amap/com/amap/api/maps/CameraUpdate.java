// Stand-in for part of the maps SDK: a camera move made by CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
	final LatLng target;	// null keeps the target
	final float zoom;		// NaN keeps the zoom

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
