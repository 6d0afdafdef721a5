package vdcs.app;

import android.content.Context;
import android.widget.Toast;

/** The listeners of AppRequest.request; they run on the main thread. */
public class AppResponse {

	/** status succeed → onSucceed, failed → onFailed, I/O or parse error → onError. */
	public interface Listener {
		void onSucceed(AppDataI dataObj);

		void onFailed(AppDataI dataObj);

		void onError();
	}

	public interface ListenerJ extends Listener {
	}

	/** Only onSucceed to write: a failure shows the head message, an error R.string.error_request. */
	public static abstract class ListenerSucceed implements Listener {

		Context context;

		@Override
		public void onFailed(AppDataI dataObj) {
			Toast.makeText(context, dataObj.getHead("message"), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError() {
			int id = context.getResources().getIdentifier("error_request", "string", context.getPackageName());
			Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
		}
	}

	public static abstract class Listeneri extends ListenerSucceed {
	}
}
