// Stand-in for part of the maps SDK: the points and colour of a new polyline.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	int color;

	public PolylineOptions addAll(List<LatLng> points) {
		this.points.addAll(points);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}
}
