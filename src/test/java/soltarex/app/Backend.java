package soltarex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;
import vdcs.app.AppRequest;
import vdcs.app.AppUA;

/** Test support: the stub server in-process, the app's server.* settings pointed at it, new users, waits and page helpers. */
public final class Backend {
	public static final String ACCOUNT = "13800000000", PASSWORD = "123456";
	static StubServer server;
	static int seq = (int) (System.currentTimeMillis() / 1000 % 10000000);

	/** Starts the server once and points the app at it. */
	public static void start() {
		if (server == null) point(server = StubServer.start(0));
	}

	/** Points the app's server.* settings at the server. */
	public static void point(StubServer s) {
		String base = "http://127.0.0.1:" + s.port() + "/";
		System.setProperty("server.api", base + "api");
		System.setProperty("server.picuri", base);
		System.setProperty("server.web", base);
	}

	/** A second stub server, which the app is pointed at, from the seed with the first match of regex replaced; point(server) goes back. */
	public static StubServer seeded(String regex, String replacement) throws IOException {
		Path seed = Files.createTempFile("seed", ".json");
		seed.toFile().deleteOnExit();
		Files.writeString(seed, Files.readString(Path.of("stubs/server/seed.json")).replaceFirst(regex, replacement));
		System.setProperty("stub.seed", seed.toString());
		StubServer s = StubServer.start(0);
		System.clearProperty("stub.seed");
		point(s);
		return s;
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

	/** The server's answer to a login as the app sends it: the password hashed with a fresh hashcode. */
	public static JsonObject login(String account, String password) {
		String hashcode = AppUA.buildHashcode();
		return api("api=account.login&account=" + account + "&password=" + AppUA.filterPassword(password, hashcode) + "&hashcode=" + hashcode);
	}

	/** Signs the account in as the launcher does and keeps the session in the app's AppUA; returns the sid. */
	public static String signIn(String account, String password) {
		String sid = body(login(account, password), "sid");
		AppUA ua = new AppUA(RuntimeEnvironment.getApplication());
		ua.setSID(sid);
		ua.set("account", account);
		ua.set("password", password);
		return sid;
	}

	public static String signIn() {
		return signIn(ACCOUNT, PASSWORD);
	}

	/** The session the app holds. */
	public static String sid() {
		return new AppUA(RuntimeEnvironment.getApplication()).get("sid");
	}

	/** A mobile no other user of the run has. */
	public static String mobile() {
		return "136" + String.format("%08d", ++seq);
	}

	/** The code the server sent the mobile for the module (register, reset). */
	public static String code(String mobile, String module) {
		return body(api("api=common.vcode&action=see&mobile=" + mobile + "&module=" + module), "code");
	}

	/** A new user made straight on the server (password 123456); returns its mobile. */
	public static String register() {
		String m = mobile();
		api("api=common.vcode&mobile=" + m + "&module=register");
		api("api=account.register&mobile=" + m + "&password=" + PASSWORD + "&vcode=" + code(m, "register"));
		return m;
	}

	/** A new user, signed in; returns its mobile. */
	public static String newUser() {
		String m = register();
		signIn(m, PASSWORD);
		return m;
	}

	/** The order as the signed-in user's order.info gives it. */
	public static JsonObject info(String orderno) {
		return api("api=order.info&sid=" + sid() + "&orderno=" + orderno).getAsJsonObject("body");
	}

	public static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** Marks the app as launched before (no guide). */
	public static void launchedBefore() {
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit().putString("fristlaunch", "true").commit();
	}

	/** A network location fix, then lets the app settle. */
	public static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
		settle();
	}

	public static AMap map(Activity a, int id) {
		return ((MapView) a.findViewById(id)).getMap();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Shows the scan page (its surface made) a 640x480 camera frame holding the text as a QR code. */
	public static void scan(Activity page, String text) throws Exception {
		SurfaceView view = page.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(view.getHolder());
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) if (qr.get(x, y)) frame[(90 + y) * 640 + 170 + x] = 0;
		shadowOf((Camera) ReflectionHelpers.getField(page, "camera")).invokePreviewCallback(frame);
		settle();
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

	/** The next activity the app started, or null. */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The class name of the next activity the app started, or null. */
	public static String nextStarted() {
		Intent i = next();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Builds the page the intent names as started and lets it settle. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent i) {
		T a = (T) Robolectric.buildActivity(classOf(i), i).setup().get();
		settle();
		return a;
	}

	@SuppressWarnings("unchecked")
	public static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
