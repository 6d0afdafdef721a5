/*
 * Builds and sends one API call through a single shared Volley queue. request() assembles the
 * query URL, shows an optional progress dialog, and queues a StringRequest. Its callbacks close
 * the dialog, lower pending, parse the reply as AppDataI and dispatch on the head status.
 * HttpNetwork does the HTTP exchange with HttpURLConnection and turns any non-200 status or I/O
 * failure into a Volley error, which ends in listener.onError().
 */
package vdcs.app;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import vdcs.app.ui.UIProgress;

/**
 * One API call: server.api?api=name plus the pushVar query vars and the user's sid; pushPost fields
 * make it a POST with a UTF-8 form body. Volley sends it and hands the reply to the listener on the
 * main thread.
 */
public class AppRequest {

	/**
	 * Set this to false before request() to send the call without the UIProgress dialog.
	 */
	public boolean progress_display = true;

	final Activity activity;
	final String api;
	final Map<String, String> vars = new LinkedHashMap<String, String>();
	final Map<String, String> posts = new LinkedHashMap<String, String>();

	/**
	 * Created by the first request() and shared by all later calls; it keeps no cache.
	 */
	static RequestQueue queue;
	/**
	 * request() raises this before queueing, and done() lowers it from either callback; e.g. two
	 * calls sent and one answered gives 1.
	 */
	static int pending;

	AppRequest(Activity activity, String api) {
		this.activity = activity;
		this.api = api;
	}

	public static AppRequest newInstance(Activity activity, String api) {
		return new AppRequest(activity, api);
	}

	/** Requests sent whose reply has not reached its listener yet (tests idle the main looper until 0). */
	public static int pending() {
		return pending;
	}

	/**
	 * A null value is sent as an empty string; the LinkedHashMap keeps vars in push order in the
	 * query.
	 */
	public void pushVar(String key, Object value) {
		vars.put(key, value == null ? "" : value.toString());
	}

	public void pushPost(String key, Object value) {
		posts.put(key, value == null ? "" : value.toString());
	}

	public void request(final AppResponse.Listener listener) {
		String sid = new AppUA(activity).get("sid");
		// AppUA.get returns "" for an unset key, so a signed-out user sends no sid.
		if (!sid.equals("")) {
			vars.put("sid", sid);
		}
		String server = AppCommon.getServer("api");
		// A server value without ? becomes server?api=name, and one that already has ? gets
		// &api=name instead; each var then adds &key=value, all URL-encoded.
		StringBuilder url = new StringBuilder(server).append(server.contains("?") ? "&" : "?").append("api=").append(encode(api));
		for (Map.Entry<String, String> e : vars.entrySet()) {
			url.append('&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		// ListenerSucceed's default onFailed and onError show their toasts through this context.
		if (listener instanceof AppResponse.ListenerSucceed) {
			((AppResponse.ListenerSucceed) listener).context = activity;
		}
		final UIProgress progress = progress_display ? new UIProgress(activity) : null;
		if (progress != null) {
			progress.showDialog();
		}
		StringRequest req = new StringRequest(posts.isEmpty() ? Request.Method.GET : Request.Method.POST, url.toString(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String reply) {
						done(progress);
						AppDataI dataObj;
						try {
							// Bad JSON or a reply without head throws here and is reported as an
							// error, not a failure.
							dataObj = new AppDataI(reply);
						} catch (RuntimeException e) {
							listener.onError();
							return;
						}
						String status = dataObj.getHead("status");
						if ("succeed".equals(status)) {
							listener.onSucceed(dataObj);
						} else if ("relogin".equals(status)) {
							// A relogin status calls none of the listener's methods; it opens the
							// page named by the relogin.start setting.
							activity.startActivity(new Intent(activity, AppCommon.getClass_Page(AppCommon.getValue("relogin.start"))));
						} else {
							listener.onFailed(dataObj);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						done(progress);
						listener.onError();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Volley form-encodes these fields as the body; they are empty for GET, so no body
				// is written then.
				return posts;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// The reply is always decoded as UTF-8, whatever charset the server declares,
					// and no cache entry is kept.
					return Response.success(new String(response.data, "UTF-8"), null);
				} catch (UnsupportedEncodingException e) {
					return Response.error(new VolleyError(e));
				}
			}
		};
		req.setShouldCache(false);
		if (queue == null) {
			queue = new RequestQueue(new NoCache(), new HttpNetwork());
			queue.start();
		}
		pending++;
		queue.add(req);
	}

	static void done(UIProgress progress) {
		pending--;
		if (progress != null) {
			progress.closeDialog();
		}
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Volley's network on HttpURLConnection (Volley's own HurlStack/BasicNetwork need the
	 * org.apache.http classes, which newer Android frameworks no longer carry).
	 */
	static class HttpNetwork implements Network {

		@Override
		public NetworkResponse performRequest(Request<?> request) throws VolleyError {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
				// Connect and read each time out after 10 seconds; the timeout is an IOException
				// and so becomes a NoConnectionError.
				c.setConnectTimeout(10000);
				c.setReadTimeout(10000);
				byte[] body = request.getBody();
				if (body != null) {
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", request.getBodyContentType());
					c.getOutputStream().write(body);
				}
				int status = c.getResponseCode();
				// Statuses of 400 and above carry their text in the error stream, which may be
				// null; the loop then reads nothing.
				InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; in != null && (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				c.disconnect();
				NetworkResponse response = new NetworkResponse(status, out.toByteArray(), new HashMap<String, String>(), false);
				// Any status but 200, other 2xx codes included, becomes a ServerError and so ends
				// in listener.onError().
				if (status != HttpURLConnection.HTTP_OK) {
					throw new ServerError(response);
				}
				return response;
			} catch (IOException e) {
				throw new NoConnectionError(e);
			}
		}
	}
}
