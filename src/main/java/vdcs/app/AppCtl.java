package vdcs.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * The page control behind the field ctl of every page base: the bundle handed from page to page,
 * the head bar, and the page API (tips, go) the bases hand on to.
 */
public class AppCtl {

	/** The page's values: the Intent extras it was started with; go() hands it to the next page. */
	public Bundle bundle;
	public final Headbar headbar = new Headbar();
	final Activity activity;

	public AppCtl(Activity activity) {
		this.activity = activity;
		bundle = activity.getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
	}

	/** Shows or hides the view of the id named, e.g. display("dev_server", false). */
	public void display(String idName, boolean visible) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		activity.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void tips(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	/** Starts the page with the bundle as extras; finish closes the current page. */
	public void go(Class<?> page, boolean finish) {
		activity.startActivity(new Intent(activity, page).putExtras(bundle));
		if (finish) {
			activity.finish();
		}
	}

	/** A page by name or alias, see AppCommon.getClass_Page. */
	public void go(String page, boolean finish) {
		go(AppCommon.getClass_Page(page), finish);
	}

	/** The head bar (layout inc_headbar); its views are looked up at each call, so a new content view is found. */
	public class Headbar {

		final Map<String, String> data = new HashMap<String, String>();

		View view(int id) {
			return activity.findViewById(id);
		}

		public void setTitle(String title) {
			((TextView) view(R.id.headbar_title)).setText(title);
		}

		public void setInfo(String info) {
			((TextView) view(R.id.headbar_info)).setText(info);
		}

		public void infoClick(View.OnClickListener listener) {
			view(R.id.headbar_info).setOnClickListener(listener);
		}

		public void backDisplay(boolean visible) {
			view(R.id.headbar_back).setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		public void moreDisplay(boolean visible) {
			view(R.id.headbar_more).setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		/** The back button closes the page. */
		public void backBind() {
			view(R.id.headbar_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}

		public void infoData(String key, String value) {
			data.put("info." + key, value);
		}

		public void backData(String key, String value) {
			data.put("back." + key, value);
		}
	}
}
