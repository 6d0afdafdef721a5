package vdcs.app.page;

import android.os.Bundle;
import android.widget.TextView;

import vdcs.app.AppActivity;
import vdcs.app.AppCommon;
import vdcs.app.R;

/** The start page: onCreate → checkVersion() → initer(), which the app's launcher fills in. */
public class LauncherActivity extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) $(R.id.launcher_version)).setText("v" + AppCommon.getValue("version"));
		checkVersion();
	}

	public void checkVersion() {
		initer();
	}

	protected void initer() {
	}

	@Override
	public int getLayoutID() {
		return R.layout.launcher;
	}
}
