/*
 * Asks the server for the latest Android release and compares it with the local version. A newer
 * server version opens an UpgradeDialog with the server's summary and APK url; any other outcome
 * is reported in a toast.
 */
package soltarex.app.version;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.lib.AppAssist;

public class VersionAssist {

	/**
	 * 本地版本名称
	 */
	public static String getLocaVersionName() {
		return AppCommon.getValue("version");
	}

	public static void checkVersionForUpgrade(final Activity context) {

		AppRequest appRequest = AppRequest.newInstance(context, "update");

		appRequest.pushVar("action", "android");

		appRequest.request(new AppResponse.ListenerJ() {
			/**
			 * 无网络情况处理
			 */
			public void onError() {
				Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
			}

			public void onSucceed(AppDataI dataObj) {
				String serverVesion = dataObj.getString("version");
				String desc = dataObj.getString("summary");
				String apkPath = dataObj.getString("url");
				Log.e("localversion------", AppAssist.versionNum(getLocaVersionName()) + "");
				Log.e("serverversion------", AppAssist.versionNum(serverVesion) + "");
				// Only a strictly greater server number prompts an upgrade; an equal or higher
				// local number falls to the up-to-date toast.
				if (AppAssist.versionNum(getLocaVersionName()) < AppAssist.versionNum(serverVesion)) {

					UpgradeDialog dialog = new UpgradeDialog(context, desc, apkPath);
					dialog.createDialog();
				} else {
					Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				// Shows the message field of the failure response.
				Toast.makeText(context, dataObj.get("message"), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
