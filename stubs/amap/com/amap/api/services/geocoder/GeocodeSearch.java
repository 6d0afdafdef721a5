// Stand-in for part of the maps SDK (search): reverse geocoding to the address of the nearest place of the places file.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.Places;

import org.json.JSONObject;

public class GeocodeSearch {
	public static final String AMAP = "amap";
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** Answers onRegeocodeSearched(result, 0) on the main thread. */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		JSONObject place = Places.nearest(query.point);
		JSONObject file = Places.file();
		String formatAddress = file.optString("province") + file.optString("city") + place.optString("district")
				+ place.optString("town") + place.optString("address");
		String building = Places.distance(query.point, Places.point(place)) <= 100 ? place.optString("name") : "";
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(formatAddress, building));
		final OnGeocodeSearchListener listener = this.listener;
		Places.post(() -> listener.onRegeocodeSearched(result, 0));
	}
}
