// Stand-in for part of the maps SDK: the map, keeping markers, polygons, polylines and the camera in memory.
package com.amap.api.maps;

import android.graphics.Color;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	/** Locate mode: the first fix after the location layer is enabled moves the camera to it. */
	public static final int LOCATION_TYPE_LOCATE = 1;

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final List<Polygon> polygons = new ArrayList<Polygon>();
	// Before any move the camera looks at the centre of the test city of the places file.
	private CameraPosition camera = new CameraPosition(new LatLng(30.28, 120.15), 10);
	private boolean cameraPosted = false;
	private OnMarkerClickListener markerClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener cameraChangeListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled = false;
	private boolean locateNext = false;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private Location myLocation;
	private View infoWindow;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			if (locateNext && myLocationType == LOCATION_TYPE_LOCATE) {
				locateNext = false;
				moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
			}
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public float getMaxZoomLevel() {
		return 20;
	}

	public float getMinZoomLevel() {
		return 3;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/**
	 * Sets the camera at once; the camera-change listener hears onCameraChange and then
	 * onCameraChangeFinish with the camera of that time, posted to the main looper (moves made before
	 * the post runs are reported once); like the real map, which reports its camera once it has
	 * loaded, moves made before the map view is laid out are reported after its first layout.
	 */
	public void moveCamera(CameraUpdate update) {
		float zoom = Float.isNaN(update.zoom) ? camera.zoom
				: Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), update.zoom));
		camera = new CameraPosition(update.target != null ? update.target : camera.target, zoom);
		if (!cameraPosted) {
			cameraPosted = true;
			view.post(report);
		}
	}

	final Runnable report = () -> {
		cameraPosted = false;
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	};

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.add(polyline);
		return polyline;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options);
		polygons.add(polygon);
		return polygon;
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** The polylines on the map (routes included), in the order they were added. */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	public List<Polygon> getPolygons() {
		return new ArrayList<Polygon>(polygons);
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Enabling activates the location source with the map's own listener; disabling deactivates it. */
	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource != null && enabled) {
			locateNext = true;
			locationSource.activate(myLocationListener);
		} else if (locationSource != null && myLocationEnabled) {
			locationSource.deactivate();
		}
		myLocationEnabled = enabled;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	/** The last fix the location source gave, or null. */
	public Location getMyLocation() {
		return myLocation;
	}

	/** Marker.performClick: the click listener first; unless it consumes the click, the info window shows. */
	public boolean clickMarker(Marker marker) {
		if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
			return true;
		}
		marker.showInfoWindow();
		return false;
	}

	/**
	 * Marker.showInfoWindow: one info window at a time, made by the info-window adapter, or showing
	 * title and snippet; it sits in the map view above its centre.
	 */
	public void showInfoWindow(Marker marker) {
		removeInfoWindow();
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null && infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoContents(marker);
		}
		if (window == null && (marker.getTitle() != null || marker.getSnippet() != null)) {
			TextView text = new TextView(view.getContext());
			text.setText(marker.getTitle() == null ? marker.getSnippet() : marker.getSnippet() == null
					? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			text.setBackgroundColor(Color.WHITE);
			text.setTextColor(Color.BLACK);
			window = text;
		}
		if (window != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			params.bottomMargin = view.getHeight() / 2 + 40;
			window.setTag(marker);
			view.addView(window, params);
			infoWindow = window;
		}
	}

	/** Marker.remove, Polyline.remove: takes the overlay off the map (with the marker's info window). */
	public void removeOverlay(Object overlay) {
		if (markers.remove(overlay) && infoWindow != null && infoWindow.getTag() == overlay) {
			removeInfoWindow();
		}
		polylines.remove(overlay);
	}

	private void removeInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow);
			infoWindow = null;
		}
	}
}
