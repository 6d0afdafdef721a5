// Stand-in for part of the maps SDK (search): the address found for a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private final String formatAddress;
	private final String building;

	RegeocodeAddress(String formatAddress, String building) {
		this.formatAddress = formatAddress;
		this.building = building;
	}

	/** Province, city, district, town (街道) and street address, e.g. 浙江省杭州市西湖区北山街道北山街88号. */
	public String getFormatAddress() {
		return formatAddress;
	}

	/** The name of the place at the point (within 100 m), or "". */
	public String getBuilding() {
		return building;
	}

	/** The places file names no neighbourhoods: "". */
	public String getNeighborhood() {
		return "";
	}
}
