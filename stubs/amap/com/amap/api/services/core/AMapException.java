// Stand-in for part of the maps SDK (search): a request the search services refuse.
package com.amap.api.services.core;

public class AMapException extends Exception {
	public AMapException(String message) {
		super(message);
	}
}
