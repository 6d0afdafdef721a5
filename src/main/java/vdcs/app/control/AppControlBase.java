package vdcs.app.control;

import android.app.Activity;
import android.view.View;

import vdcs.app.AppApplication;

/**
 * 页面控件组的基类：that 是宿主页面，构造时调用 initer()
 */
public class AppControlBase<T> {
	public T that;
	public AppApplication app;

	public AppControlBase(T that, AppApplication app) {
		this.that = that;
		this.app = app;
		initer();
	}

	/** Hook run by the constructor; subclasses find their views here. */
	public void initer() {
	}

	/** The host activity's view whose id has the given resource name, null when there is none. */
	public View $(String idName) {
		Activity activity = (Activity) that;
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		return id == 0 ? null : activity.findViewById(id);
	}
}
