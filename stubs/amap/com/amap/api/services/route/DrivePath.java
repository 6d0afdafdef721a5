// Stand-in for part of the maps SDK (search): a driving path, a list of steps.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class DrivePath {
	private List<DriveStep> steps = new ArrayList<DriveStep>();

	public List<DriveStep> getSteps() {
		return steps;
	}

	public void setSteps(List<DriveStep> steps) {
		this.steps = steps;
	}

	/** The length in metres along the points of all steps. */
	public float getDistance() {
		float distance = 0;
		LatLonPoint last = null;
		for (DriveStep step : steps) {
			for (LatLonPoint point : step.getPolyline()) {
				if (last != null) {
					distance += Places.distance(last, point);
				}
				last = point;
			}
		}
		return distance;
	}
}
