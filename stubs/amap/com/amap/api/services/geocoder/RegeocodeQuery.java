// Stand-in for part of the maps SDK (search): a reverse-geocoding request.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;

	/** radius and coordType do not change the answer: the nearest place is taken. */
	public RegeocodeQuery(LatLonPoint point, float radius, String coordType) {
		this.point = point;
	}
}
