// Stand-in for part of the maps SDK (search): the result of an address search, which this stand-in never makes.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
