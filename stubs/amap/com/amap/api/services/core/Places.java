// Stand-in for part of the maps SDK (search): the places file amap-places.json (a class-path resource) the search services work on.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Places {
	private static JSONObject file;
	private static List<JSONObject> places;

	/** The file: "province", "city" and "places" (each with name, address, district, town, lat, lng). */
	public static synchronized JSONObject file() {
		if (file == null) {
			try (InputStream in = Places.class.getResourceAsStream("/amap-places.json")) {
				JSONObject json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
				JSONArray array = json.getJSONArray("places");
				places = new ArrayList<JSONObject>();
				for (int i = 0; i < array.length(); i++) {
					places.add(array.getJSONObject(i));
				}
				file = json;
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("amap-places.json", e);
			}
		}
		return file;
	}

	public static List<JSONObject> all() {
		file();
		return places;
	}

	/** The places whose name (or, with inAddress, address) contains the keyword, in file order. */
	public static List<JSONObject> find(String keyword, boolean inAddress) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject place : all()) {
			if (place.optString("name").contains(keyword) || inAddress && place.optString("address").contains(keyword)) {
				found.add(place);
			}
		}
		return found;
	}

	public static LatLonPoint point(JSONObject place) {
		return new LatLonPoint(place.optDouble("lat"), place.optDouble("lng"));
	}

	public static PoiItem poi(JSONObject place) {
		return new PoiItem(place.optString("name"), place.optString("address"), place.optString("district"), point(place));
	}

	/** The place nearest to the point. */
	public static JSONObject nearest(LatLonPoint point) {
		JSONObject nearest = null;
		for (JSONObject place : all()) {
			if (nearest == null || distance(point, point(place)) < distance(point, point(nearest))) {
				nearest = place;
			}
		}
		return nearest;
	}

	/** Great-circle distance in metres. */
	public static float distance(LatLonPoint a, LatLonPoint b) {
		double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
				* Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (float) (2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	/** Search results reach their listeners on the main thread, as posts to the main looper. */
	public static void post(Runnable result) {
		new Handler(Looper.getMainLooper()).post(result);
	}
}
