package vdcs.app;

import android.app.Application;

public class AppApplication extends Application {

	/** The running application, for the statics of AppCommon. */
	static AppApplication app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}
}
