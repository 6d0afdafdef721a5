package vdcs.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import vdcs.util.DCS;

/**
 * A web page: ctl.bundle's title and url (a relative url is on server.web); with
 * isUseTopProgress a progress bar at the top shows the loading.
 */
public class AppActivityWeb extends AppActivity {

	public boolean isUseTopProgress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctl.headbar.setTitle(ctl.bundle.getString("title"));
		ctl.headbar.backBind();
		final ProgressBar progress = $(R.id.web_progress);
		progress.setVisibility(isUseTopProgress ? View.VISIBLE : View.GONE);
		WebView web = $(R.id.web);
		web.setWebViewClient(new WebViewClient());
		web.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
				progress.setVisibility(isUseTopProgress && newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		web.loadUrl(DCS.url(ctl.bundle.getString("url"), AppCommon.getServer("web")));
	}

	@Override
	public int getLayoutID() {
		return R.layout.web;
	}
}
