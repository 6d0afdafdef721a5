/*
 * Compares the installed version name with an offered one. When the offer is newer, it stores the
 * application context and download url in static fields and then shows a confirm dialog.
 * downloadUpdate reads those fields, so it does nothing before such a check has run. The download
 * starts by binding UpgradeService and handing it the url once connected.
 */
package vdcs.app.update;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.widget.Toast;

import soltarex.app.version.UpgradeDAO;
import soltarex.app.version.UpgradeService;
import vdcs.app.lib.AppAssist;
import vdcs.app.ui.UIAlertDialog;

/**
 * 版本更新：有新版本时弹窗询问，确认后交给 UpgradeService 下载安装包
 */
public class AppUpdate {
	static Context context;
	static String url;

	public static String getVersionName(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Offers newVersion when it is newer than the installed one. With isNeedInterface the dialog's
	 * confirm reaches the activity's alerDialogButtonClickEvent(1), which calls downloadUpdate().
	 */
	public static void checkUpDate(Activity activity, String newVersion, String url0, boolean isNeedInterface) {
		if (AppAssist.versionNum(getVersionName(activity)) < AppAssist.versionNum(newVersion)) {
			// The application context lives as long as the process, so a later bind doesn't depend
			// on this activity still existing.
			context = activity.getApplicationContext();
			url = url0;
			UIAlertDialog dialog = new UIAlertDialog(activity, "发现新版本 V" + newVersion + "，是否更新？");
			dialog.isNeedInterface = isNeedInterface;
			dialog.showAlertDialog();
		} else {
			// Equal versions also end up here.
			Toast.makeText(activity, "已经是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	/** Downloads the url offered by the last checkUpDate, through UpgradeService. */
	public static void downloadUpdate() {
		// Without an earlier newer-version offer, there is no url to download.
		if (context == null || url == null) return;
		// Once connected, the binder is cast to UpgradeDAO and given the url stored by the last
		// offer.
		context.bindService(new Intent(context, UpgradeService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				((UpgradeDAO) service).gotoUpgrade(url);
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
	}
}
