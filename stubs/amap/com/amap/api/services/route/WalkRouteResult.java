// Stand-in for part of the maps SDK (search): a walking route, which this stand-in never plans.
package com.amap.api.services.route;

public class WalkRouteResult {
}
