/*
 * Reduces a reverse-geocode result to one short address string stored under the key "address" in a
 * new utilJSONObject.
 */
package soltarex.app.utils;

import com.amap.api.services.geocoder.RegeocodeResult;

import vdcs.util.code.utilJSONObject;

/**
 * 根据 RegeocodeResult  获取位置描述信息
 */
public class AMapHandleLocation {
	public static utilJSONObject getLocation(RegeocodeResult regeocodeResult){
		utilJSONObject obj=new utilJSONObject();
		String building = regeocodeResult.getRegeocodeAddress().getBuilding();
		String neighborhood = regeocodeResult.getRegeocodeAddress().getNeighborhood();
		String formatAddress=regeocodeResult.getRegeocodeAddress().getFormatAddress();
		// The building name wins, then the neighbourhood; only when both are null or empty is the
		// formatted address used.
		if(building!=null&&!building.equals("")){
			obj.put("address", building);
			return obj;
		}
		if(neighborhood!=null&&!neighborhood.equals("")){
			obj.put("address", neighborhood);
			return obj;
		}
		// Keeps the text after the first 街道; for example, "A街道B路5号" splits into ["A", "B路5号"] and
		// yields "B路5号". If 街道 ends the string, split drops the trailing empty part, leaving one
		// element, so the full address is kept.
		if(formatAddress.indexOf("街道")!=-1){
			String[] str = formatAddress.split("街道");
			if(str.length>1&&str[1].length()>0)
				obj.put("address", str[1]);
			else
				obj.put("address", formatAddress);
		}else{
			obj.put("address", formatAddress);
		}
		return obj;
	}
}
