// Stand-in for part of the maps SDK: draws a driving path as a polyline with start, end and (unless hidden) step markers.
package com.amap.api.maps.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {
	private final AMap map;
	private final DrivePath path;
	private final LatLonPoint start;
	private final LatLonPoint end;
	private final List<Marker> markers = new ArrayList<Marker>();
	private Polyline polyline;
	private boolean nodeIconVisible = true;

	/** The hooks are first asked in addToMap, so a subclass may set its fields after this constructor. */
	public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end) {
		this.map = map;
		this.path = path;
		this.start = start;
		this.end = end;
	}

	protected int getDriveColor() {
		return Color.BLUE;
	}

	protected BitmapDescriptor getStartBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker();
	}

	protected BitmapDescriptor getEndBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker();
	}

	/** Markers at the start of each step (on by default). */
	public void setNodeIconVisibility(boolean visible) {
		nodeIconVisible = visible;
	}

	/** Pass-by point markers: this overlay is given no pass-by points, so there is nothing to show. */
	public void setThroughPointIconVisibility(boolean visible) {
	}

	public void addToMap() {
		polyline = map.addPolyline(new PolylineOptions().addAll(points()).color(getDriveColor()).width(10));
		addMarker(start, getStartBitmapDescriptor(), "起点");
		addMarker(end, getEndBitmapDescriptor(), "终点");
		for (DriveStep step : path.getSteps()) {
			if (nodeIconVisible && step.getPolyline().size() > 0) {
				addMarker(step.getPolyline().get(0), BitmapDescriptorFactory.defaultMarker(), null);
			}
		}
	}

	public void removeFromMap() {
		if (polyline != null) {
			polyline.remove();
			polyline = null;
		}
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	/** Moves the camera to the middle of the path, zoomed so that the whole path fits. */
	public void zoomToSpan() {
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng point : points()) {
			minLat = Math.min(minLat, point.latitude);
			maxLat = Math.max(maxLat, point.latitude);
			minLng = Math.min(minLng, point.longitude);
			maxLng = Math.max(maxLng, point.longitude);
		}
		// At zoom z the world's 360 degrees span 256 * 2^z pixels; one level is kept as a margin.
		double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-6);
		float zoom = (float) (Math.log(360 / span) / Math.log(2)) - 1;
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2), zoom));
	}

	/** Start, the points of every step, end. */
	private List<LatLng> points() {
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(latLng(start));
		for (DriveStep step : path.getSteps()) {
			for (LatLonPoint point : step.getPolyline()) {
				points.add(latLng(point));
			}
		}
		points.add(latLng(end));
		return points;
	}

	private void addMarker(LatLonPoint point, BitmapDescriptor icon, String title) {
		Marker marker = map.addMarker(new MarkerOptions().icon(icon));
		marker.setPosition(latLng(point));
		marker.setTitle(title);
		markers.add(marker);
	}

	private static LatLng latLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
