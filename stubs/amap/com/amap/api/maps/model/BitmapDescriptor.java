// Stand-in for part of the maps SDK: a marker image, kept as the drawable id or the bitmap it was made from.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	private final int resId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resId, Bitmap bitmap) {
		this.resId = resId;
		this.bitmap = bitmap;
	}

	/** The drawable id given to fromResource, or 0. */
	public int getResId() {
		return resId;
	}

	/** The bitmap given to fromBitmap, or null. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
