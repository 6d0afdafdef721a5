/*
 * Customises the AMap driving-route overlay: the route line colour comes from a colour resource
 * id, and the start and end markers can be replaced by drawable resources. The setters only store
 * ids. The overridden getters, which the base overlay calls, resolve those ids through the Context
 * kept from the constructor. A marker id of 0 selects the base class's default icon.
 */
package soltarex.app.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import soltarex.app.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

public class AMapDrivingRouteOverlay extends DrivingRouteOverlay{
	int colorId=R.color.route_color;
	Context context;
	int start_icon_id=0;
	int end_icon_id=0;
	public AMapDrivingRouteOverlay(Context mContext, AMap amap,
			DrivePath drivePath, LatLonPoint latLonPoint,
			LatLonPoint latLonPoint2) {
		super(mContext, amap, drivePath, latLonPoint, latLonPoint2);
		context=mContext;
	}
	
	
	@Override
	protected int getDriveColor() {
		// Resolves the stored id through Resources on every call, so setDriveColor must receive a
		// colour resource id, not an ARGB value.
		return context.getResources().getColor(colorId);
	}
	
	public void setDriveColor(int color){
		colorId=color;
	}
	
	@Override
	protected BitmapDescriptor getStartBitmapDescriptor() {
		if(start_icon_id==0){
			return super.getStartBitmapDescriptor();
		}else{
			return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
		            context.getResources(), start_icon_id));
		}
	}

	@Override
	protected BitmapDescriptor getEndBitmapDescriptor() {
		if(end_icon_id==0){
			return super.getEndBitmapDescriptor();
		}else{
			return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
		            context.getResources(), end_icon_id));
		}
	}
	
	/**
	 * Stores a drawable resource id that getStartBitmapDescriptor decodes into a bitmap; passing 0
	 * restores the default start marker.
	 */
	public void setStartBitmapDescriptor(int id){
		start_icon_id=id;
	}
	public void setEndBitmapDescriptor(int id){
		end_icon_id=id;
	}
}
