// Stand-in for part of the maps SDK: a marker on the map, keeping position, title, snippet, object and icon.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
	private final AMap map;
	private LatLng position;
	private String title;
	private String snippet;
	private Object object;
	private BitmapDescriptor icon;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.icon = options.icon;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	/** Pins the marker to a point of the map view; this map draws no markers, so nothing is kept. */
	public void setPositionByPixels(int x, int y) {
	}

	/** Draws the marker above the others; this map draws no markers. */
	public void setToTop() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	/** Shows this marker's info window (made again from its current title and snippet), hiding any other. */
	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	/** A tap on the marker: the map's OnMarkerClickListener hears it; returns whether it consumed it. */
	public boolean performClick() {
		return map.clickMarker(this);
	}

	public void remove() {
		map.removeOverlay(this);
	}

	public void destroy() {
		remove();
	}
}
