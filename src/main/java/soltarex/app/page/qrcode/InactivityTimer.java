/*
 * Finishes the given activity after five minutes with no onActivity call; each call cancels the
 * pending finish and posts it again.
 */
package soltarex.app.page.qrcode;

import android.app.Activity;
import android.os.Handler;

/**
 * 扫描页 5 分钟无操作后自动关闭
 */
public class InactivityTimer {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
	/**
	 * Bound to the looper of the constructing thread, so the finish runs there.
	 */
	private Handler handler = new Handler();
	private Runnable finisher;

	public InactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	// 重新计时
	public void onActivity() {
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finisher);
	}
}
