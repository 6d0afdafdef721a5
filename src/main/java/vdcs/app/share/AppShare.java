/*
 * Shares a title, summary and link through the system share chooser. The WeChat and QQ entry
 * points both pass their text to one common method, and that method starts the chooser from the
 * activity given at construction.
 */
package vdcs.app.share;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：交给系统的分享面板（Intent.ACTION_SEND），内容为标题、摘要和链接
 */
public class AppShare {
	Activity activity;

	public AppShare(Activity activity, String qqAppId, String wxAppId) {
		this.activity = activity;
	}

	/** scene 0 = friend, 1 = moments. */
	public void wechatShare(int scene, String title, String summary, String url, String picUrl) {
		share(title, summary, url);
	}

	public void QQShare(String title, String summary, String url, String picUrl, String appName) {
		share(title, summary, url);
	}

	void share(String title, String summary, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		// Summary and url are joined by one space, so summary "Try it" and url "u" give "Try it
		// u".
		intent.putExtra(Intent.EXTRA_TEXT, summary + " " + url);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
