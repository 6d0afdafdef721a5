package vdcs.app.lib;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.widget.Toast;

/**
 * 定位开关检查
 */
public class AppAssistGPS {

	/** Reminds the user to switch location on when no location provider is enabled. */
	public static void monitor(Activity activity) {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Toast.makeText(activity, "请打开定位服务", Toast.LENGTH_SHORT).show();
		}
	}
}
