package vdcs.app.page;

import android.os.Bundle;
import android.widget.TextView;

import soltarex.app.version.UpgradeDialog;
import vdcs.app.AppActivity;
import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.R;
import vdcs.app.lib.AppAssist;

/** The start page: onCreate → checkVersion() → initer(), which the app's launcher fills in. */
public class LauncherActivity extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) $(R.id.launcher_version)).setText("v" + AppCommon.getValue("version"));
		checkVersion();
	}

	/** Offers a newer version of the server's first and goes on to initer() once it is answered. */
	public void checkVersion() {
		AppRequest areq = requestAPI("update");
		areq.progress_display = false;
		areq.pushVar("action", "android");
		areq.request(new AppResponse.ListenerJ() {
			public void onSucceed(AppDataI dataObj) {
				if (AppAssist.versionNum(AppCommon.getValue("version")) < AppAssist.versionNum(dataObj.getString("version"))) {
					new UpgradeDialog(getActivity(), dataObj.getString("summary"), dataObj.getString("url")) {
						@Override
						public void closeDialg() {
							super.closeDialg();
							initer();
						}
					}.createDialog();
				} else {
					initer();
				}
			}

			public void onFailed(AppDataI dataObj) {
				initer();
			}

			public void onError() {
				initer();
			}
		});
	}

	protected void initer() {
	}

	@Override
	public int getLayoutID() {
		return R.layout.launcher;
	}
}
