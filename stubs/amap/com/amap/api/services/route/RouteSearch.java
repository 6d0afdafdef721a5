// Stand-in for part of the maps SDK (search): driving routes, planned along the grid: first east or west, then north or south.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearch {
	private OnRouteSearchListener listener;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;

		/** The mode, pass-by points, avoided areas and avoided road do not change the path. */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	/** Answers onDriveRouteSearched(result, 0) on the main thread with one path of two steps. */
	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
		LatLonPoint corner = new LatLonPoint(from.getLatitude(), to.getLongitude());
		DriveStep east = new DriveStep(), north = new DriveStep();
		east.setPolyline(new ArrayList<LatLonPoint>(Arrays.asList(from, corner)));
		north.setPolyline(new ArrayList<LatLonPoint>(Arrays.asList(corner, to)));
		DrivePath path = new DrivePath();
		path.setSteps(new ArrayList<DriveStep>(Arrays.asList(east, north)));
		final DriveRouteResult result = new DriveRouteResult(from, to, new ArrayList<DrivePath>(Arrays.asList(path)));
		final OnRouteSearchListener listener = this.listener;
		Places.post(() -> listener.onDriveRouteSearched(result, 0));
	}
}
