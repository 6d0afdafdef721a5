package vdcs.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AppApplication extends Application {

	/** The running application, for the statics of AppCommon. */
	static AppApplication app;

	/** Sets the shared image loader up once, so every page and adapter may use it. */
	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
