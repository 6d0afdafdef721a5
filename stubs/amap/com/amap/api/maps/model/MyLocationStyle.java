// Stand-in for part of the maps SDK: how the my-location point is drawn; this map draws none.
package com.amap.api.maps.model;

public class MyLocationStyle {
	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}
}
