// Stand-in for part of the maps SDK (search): a place found by a search.
package com.amap.api.services.core;

public class PoiItem {
	private final String title;
	private final String snippet;
	private final String adName;
	private final LatLonPoint point;

	public PoiItem(String title, String snippet, String adName, LatLonPoint point) {
		this.title = title;
		this.snippet = snippet;
		this.adName = adName;
		this.point = point;
	}

	/** The place's name. */
	public String getTitle() {
		return title;
	}

	/** The place's street address. */
	public String getSnippet() {
		return snippet;
	}

	/** The place's district. */
	public String getAdName() {
		return adName;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
