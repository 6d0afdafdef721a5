/*
 * Base for fragment pages. onAttach builds ctl and ua from the host activity, so both exist before
 * onCreateView inflates oview from getLayoutID(). tips, go and requestAPI then act through that
 * activity.
 */
package vdcs.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The fragment base: oview inflated from getLayoutID(), ctl, ua and the page API on the host activity. */
public abstract class AppPageFragment extends Fragment {

	public View oview;
	public AppCtl ctl;
	public AppUA ua;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// ctl's bundle is the host activity's Intent extras, so go() hands those on to the next
		// page.
		ctl = new AppCtl(activity);
		ua = new AppUA(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		oview = inflater.inflate(getLayoutID(), container, false);
		return oview;
	}

	public abstract int getLayoutID();

	public void tips(String message) {
		ctl.tips(message);
	}

	public void go(Class<?> page) {
		ctl.go(page, false);
	}

	public void go(Class<?> page, boolean finish) {
		ctl.go(page, finish);
	}

	public AppRequest requestAPI(String api) {
		return AppRequest.newInstance(getActivity(), api);
	}
}
