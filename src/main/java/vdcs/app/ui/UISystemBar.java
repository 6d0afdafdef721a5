package vdcs.app.ui;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * 沉浸式状态栏
 */
public class UISystemBar {

	/** Makes the status bar translucent where the system allows it (4.4 and up); true when done. */
	public static boolean setSystemBarTransparent(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return false;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		return true;
	}

	/** The status bar's height in pixels, 0 when the system does not say. */
	public static int getSystembarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
