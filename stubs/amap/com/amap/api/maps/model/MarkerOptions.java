// Stand-in for part of the maps SDK: how a new marker looks (this map takes no drags).
package com.amap.api.maps.model;

public class MarkerOptions {
	BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
