// Stand-in for part of the maps SDK: the points of a new polygon (this map draws nothing, so colours are not kept).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions {
	final List<LatLng> points = new ArrayList<LatLng>();

	public PolygonOptions addAll(List<LatLng> points) {
		this.points.addAll(points);
		return this;
	}

	public PolygonOptions fillColor(int color) {
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		return this;
	}
}
