/*
 * Base for FragmentActivity pages. onCreate sets the layout from getLayoutID() and then builds ctl
 * and ua, which tips and both go forms act through; requestAPI starts calls tied to this activity.
 */
package vdcs.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/** AppActivity's page API on a FragmentActivity. */
public abstract class AppPageFragmentActivity extends FragmentActivity {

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

	public <T extends View> T $(int id) {
		return findViewById(id);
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

	/**
	 * The name or alias is resolved by AppCommon.getClass_Page; an unknown class throws
	 * RuntimeException.
	 */
	public void go(String page) {
		ctl.go(page, false);
	}

	public void go(String page, boolean finish) {
		ctl.go(page, finish);
	}

	public AppRequest requestAPI(String api) {
		return AppRequest.newInstance(this, api);
	}

	/**
	 * Mirrors Fragment.getActivity, so page code can call getActivity() the same way under both
	 * bases.
	 */
	public Activity getActivity() {
		return this;
	}

	/**
	 * Throws ClassCastException unless the app's Application object is an AppApplication.
	 */
	public AppApplication Application() {
		return (AppApplication) getApplication();
	}
}
