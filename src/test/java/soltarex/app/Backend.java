package soltarex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;
import vdcs.app.AppRequest;
import vdcs.app.AppUA;

/** Test support: the stub server in-process, the app's server.* settings pointed at it, and waits. */
public final class Backend {
	public static final String ACCOUNT = "13800000000", PASSWORD = "123456";
	static StubServer server;

	/** Starts the server once and points the app at it. */
	public static void start() {
		if (server == null) {
			server = StubServer.start(0);
			String base = "http://127.0.0.1:" + server.port() + "/";
			System.setProperty("server.api", base + "api");
			System.setProperty("server.picuri", base);
			System.setProperty("server.web", base);
		}
	}

	/** One API call straight to the server (query "api=...&..."), as the server's state reads. */
	public static JsonObject api(String query) {
		start();
		try (InputStream in = new URL(System.getProperty("server.api") + "?" + query).openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String body(JsonObject reply, String field) {
		return reply.getAsJsonObject("body").get(field).getAsString();
	}

	/** Signs the account in as the launcher does and keeps the session in the app's AppUA; returns the sid. */
	public static String signIn(String account, String password) {
		String sid = body(api("api=account.login&account=" + account + "&password=x&sec=" + password), "sid");
		AppUA ua = new AppUA(RuntimeEnvironment.getApplication());
		ua.setSID(sid);
		ua.set("account", account);
		ua.set("password", password);
		return sid;
	}

	public static String signIn() {
		return signIn(ACCOUNT, PASSWORD);
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			idle();
		}
	}

	/** Runs the main looper until no request is out. */
	public static void settle() {
		waitFor(() -> AppRequest.pending() == 0);
		idle();
	}

	public static void idle() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The class name of the next activity the app started, or null. */
	public static String nextStarted() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}
}
