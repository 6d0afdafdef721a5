/*
 * Converts dp to rounded pixels by density: 3 dp at density 1.5 gives 4.5, plus 0.5, truncated to
 * 5.
 */
package vdcs.app.widget;

import android.content.Context;

/**
 * 分辨率换算
 */
public class AppResolutionFormat {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
