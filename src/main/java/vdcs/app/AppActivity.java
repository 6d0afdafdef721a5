package vdcs.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/** The page base: the content view of getLayoutID(), ctl, ua and the page API (handed on to AppCtl). */
public abstract class AppActivity extends Activity {

	public AppCtl ctl;
	public AppUA ua;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutID());
		ctl = new AppCtl(this);
		ua = new AppUA(this);
	}

	public abstract int getLayoutID();

	@SuppressWarnings("unchecked")
	public <T extends View> T $(int id) {
		return (T) findViewById(id);
	}

	/** findViewById typed View, as the pages were written for (the generic one makes showAtLocation(findViewById(..)) ambiguous). */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	public void tips(String message) {
		ctl.tips(message);
	}

	public void go(Class<?> page) {
		ctl.go(page, false);
	}

	public void go(Class<?> page, boolean finish) {
		ctl.go(page, finish);
	}

	public void go(String page) {
		ctl.go(page, false);
	}

	public void go(String page, boolean finish) {
		ctl.go(page, finish);
	}

	public AppRequest requestAPI(String api) {
		return AppRequest.newInstance(this, api);
	}

	public Activity getActivity() {
		return this;
	}

	public AppApplication Application() {
		return (AppApplication) getApplication();
	}
}
