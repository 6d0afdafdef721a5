/*
 * Exercises the profile area under Robolectric against the stub server that Backend starts. It
 * covers the my page's avatar display and upload, its share popup and row links, the info and
 * nickname pages, the paged message list, settings, and the version upgrade download. Each test
 * checks results both on screen and by asking the server directly through api(), and reads the
 * app's stored values through AppUA keys such as "sid" and "avatar". A test that switches to a
 * second seeded server keeps it in newer, so the @After method can stop it and point Backend back
 * at the shared server.
 */
package soltarex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soltarex.app.Backend.api;
import static soltarex.app.Backend.body;
import static soltarex.app.Backend.nextStarted;
import static soltarex.app.Backend.settle;
import static soltarex.app.Backend.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import soltarex.app.page.LauncherActivity;
import soltarex.app.page.account.LoginActivity;
import soltarex.app.page.account.PasswordActivity;
import soltarex.app.page.common.AboutActivity;
import soltarex.app.page.common.HelpActivity;
import soltarex.app.page.my.InfoActivity;
import soltarex.app.page.my.MessageActivity;
import soltarex.app.page.my.MessageDetailActivity;
import soltarex.app.page.my.MyActivity;
import soltarex.app.page.my.NameActivity;
import soltarex.app.page.my.address.AddressActivity;
import soltarex.app.page.my.car.CarActivity;
import soltarex.app.page.my.coupon.CouponActivity;
import soltarex.app.page.my.settings.SettingsActivity;
import soltarex.app.page.order.MyOrderActivity;
import soltarex.app.version.APKDownLoadManager;
import soltarex.app.version.UpgradeService;
import soltarex.app.version.VersionAssist;
import stub.server.StubServer;
import vdcs.app.AppUA;
import vdcs.app.ui.XListView;

/** My page, info and nickname, messages, settings, version upgrade. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * The Robolectric application, set in setUp; it is cast to Application where shadows of
	 * binding and started activities are needed.
	 */
	Context app;
	/**
	 * Reads and writes the app's stored values (account, password, sid, avatar, names) that the
	 * pages themselves use.
	 */
	AppUA ua;
	StubServer newer;

	@Before
	public void setUp() {
		// Runs before any page is built in every test, so each page's requests go to the stub
		// server.
		Backend.start();
		app = RuntimeEnvironment.getApplication();
		ua = new AppUA(app);
	}

	/**
	 * The path is appended to the server.picuri property with no separator added, so callers pass
	 * relative paths such as "img/photo.png".
	 */
	static byte[] get(String path) throws Exception {
		try (InputStream in = new URL(System.getProperty("server.picuri") + path).openStream()) {
			return in.readAllBytes();
		}
	}

	/** A new user (with an uploaded avatar when given), signed in by a later launch as the app does; returns its mobile. */
	String launchedNewUser(byte[] avatar) throws Exception {
		// The login below uses "123456", the same password later saved in ua, so the avatar upload
		// and the launcher's sign-in both act on the account just registered.
		String m = Backend.register();
		if (avatar != null) {
			String sid = body(Backend.login(m, "123456"), "sid");
			// The image bytes are Base64-encoded and then passed through Backend.enc before going
			// into the query string.
			api("api=account.modify.avatar&sid=" + sid + "&basecode=" + Backend.enc(Base64.getEncoder().encodeToString(avatar)));
		}
		// Makes the launcher take the later-launch path, which signs in with the saved account and
		// password instead of showing the guide.
		Backend.launchedBefore();
		ua.set("account", m);
		ua.set("password", "123456");
		Robolectric.buildActivity(LauncherActivity.class).setup();
		// Lets the launcher's sign-in request finish so sid and avatar are stored before the
		// caller builds its page.
		settle();
		// Reads past the page the launcher opened, so the caller's own nextStarted checks see only
		// the pages they start.
		nextStarted();
		return m;
	}

	/** Stands in for the device's media provider, which Android asks for the uri of the camera's output file. */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers any call with a Bundle whose EXTRA_STREAM is a file uri for the path passed as
		 * arg, which gives the camera path a real file it can write to.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		/**
		 * The remaining operations return null or 0; only call is reached by the camera flow.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void myPageShowsTheAvatarAndUploadsOneFromTheCameraOrGalleryAfterTheCrop() throws Exception {
		// photo is what the picker or camera yields and cropped is what the crop step leaves
		// behind; the last assertion compares the server's avatar with cropped, so it shows the
		// upload sends the crop output and not the original.
		byte[] photo = get("img/photo.png"), cropped = get("img/cropped.png");
		// Starts with an uploaded avatar so the my page has a server image to load and cache.
		String m = launchedNewUser(get("img/first.png"));
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals(m, ((TextView) my.findViewById(R.id.my_account)).getText().toString());
		ImageView avatar = (ImageView) my.findViewById(R.id.my_image);
		// The avatar loads in the background; waitFor polls until a bitmap has replaced the
		// placeholder.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
		// The cache entry is named after the last segment of the stored avatar path: a path such
		// as "upload/avatar/a.png" is cached as bitmap/a.png under the external cache directory.
		File cached = new File(app.getExternalCacheDir(), "bitmap/" + new File(ua.get("avatar")).getName());
		assertArrayEquals(get(ua.get("avatar")), Files.readAllBytes(cached.toPath()));
		// Kept so the end of the test can show that the upload replaced the displayed image.
		Object first = avatar.getDrawable();

		avatar.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.page_my_modify_btn_album).performClick();
		Intent picker = shadowOf(my).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
		File picked = new File(app.getExternalCacheDir(), "picked.png");
		Files.write(picked.toPath(), photo);
		// The picked file's uri must come back as the crop's data, so the crop works on what the
		// user picked.
		shadowOf(my).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(my).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(picked), crop.getData());

		// Registered before the camera button is clicked so that the media provider call made on
		// that path gets a file uri.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ShadowDialog.getLatestDialog().findViewById(R.id.page_my_modify_btn_camera).performClick();
		Intent camera = shadowOf(my).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the photo to the EXTRA_OUTPUT location the app chose, as a camera would.
		Files.write(new File(out.getPath()).toPath(), photo);
		// A camera returns no data, so the app has to crop the file it named in EXTRA_OUTPUT
		// itself.
		shadowOf(my).receiveResult(camera, Activity.RESULT_OK, null);
		crop = shadowOf(my).getNextStartedActivityForResult().intent;
		// The crop both reads from and writes to that same uri, through its data and its "output"
		// extra.
		assertEquals(out, crop.getData());
		assertEquals(out, crop.getParcelableExtra("output"));
		// Overwriting the file plays the crop's result; the upload should send these bytes.
		Files.write(new File(out.getPath()).toPath(), cropped);
		shadowOf(my).receiveResult(crop, Activity.RESULT_OK, null);
		settle();
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		assertNotSame(first, avatar.getDrawable());
		// After the upload the stored avatar path points at the server's upload/avatar/ area.
		assertTrue(ua.get("avatar").startsWith("upload/avatar/"));
		assertArrayEquals(cropped, get(ua.get("avatar")));
	}

	@Test
	public void myPageSharesAndOpensItsPages() {
		Backend.signIn();
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		int[] shares = {R.id.share_weixin, R.id.share_friendcircle, R.id.share_qq, R.id.share_weibo};
		// The popup is opened again on every pass because picking any item closes it, as the
		// assertion below checks.
		for (int id : shares) {
			my.findViewById(R.id.my_share_la).performClick();
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			pop.getContentView().findViewById(id).performClick();
			assertFalse(pop.isShowing());
			// The weibo item starts nothing and only shows a toast; every other item starts an
			// activity whose EXTRA_INTENT is an ACTION_SEND intent.
			Intent sent = shadowOf(my).getNextStartedActivity();
			if (id == R.id.share_weibo) {
				assertEquals(null, sent);
				assertEquals("暂未开放，敬请期待", ShadowToast.getTextOfLatestToast());
			} else {
				assertEquals(Intent.ACTION_SEND, ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
			}
		}
		// rows[i] pairs with pages[i], so both arrays have to keep the same length and order.
		int[] rows = {R.id.my_order_la, R.id.my_car_la, R.id.modify_address, R.id.my_coupon_la, R.id.my_message_la, R.id.my_setting_la};
		Class<?>[] pages = {MyOrderActivity.class, CarActivity.class, AddressActivity.class, CouponActivity.class, MessageActivity.class, SettingsActivity.class};
		for (int i = 0; i < rows.length; i++) {
			my.findViewById(rows[i]).performClick();
			assertEquals(pages[i].getName(), nextStarted());
		}
	}

	@Test
	public void infoShowsTheAccountAndTheNicknameIsSaved() throws Exception {
		String m = launchedNewUser(null);
		ActivityController<InfoActivity> c = Robolectric.buildActivity(InfoActivity.class).setup();
		InfoActivity info = c.get();
		assertEquals(m, ((TextView) info.findViewById(R.id.my_info_phone_txt)).getText().toString());
		// The server gives the registration time "tim" in seconds; it is multiplied by 1000 into
		// milliseconds and formatted in the JVM's default time zone to match the page.
		String tim = body(api("api=account.info&sid=" + ua.get("sid")), "tim");
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(tim) * 1000)),
				((TextView) info.findViewById(R.id.my_info_registertime)).getText().toString());

		info.findViewById(R.id.my_info_name_la).performClick();
		NameActivity name = Robolectric.buildActivity(NameActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		// Saving with an empty nickname is refused with a toast, and no request is made.
		name.findViewById(R.id.headbar_info).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		((EditText) name.findViewById(R.id.page_my_modifyname_nickname)).setText("小蜜用户");
		name.findViewById(R.id.headbar_info).performClick();
		settle();
		// A successful save finishes the name page, and the server then reports the new nickname.
		assertTrue(name.isFinishing());
		assertEquals("小蜜用户", body(api("api=account.info&sid=" + ua.get("sid")), "names"));
		// Pausing and resuming the info page shows that it refreshes the name on resume, not only
		// when it is first created.
		c.pause().resume();
		assertEquals("小蜜用户", ((TextView) info.findViewById(R.id.my_info_name_txt)).getText().toString());
	}

	@Test
	public void messagesArePagedAndRefreshedAndARowOpensItsText() {
		// No sign-in is made here; the announcements are fetched without a sid.
		MessageActivity page = Robolectric.buildActivity(MessageActivity.class).setup().get();
		settle();
		XListView list = (XListView) page.findViewById(R.id.my_message_list);
		// The list's adapter wraps the data adapter in a header and footer adapter; the wrapped
		// one counts data rows only, and the first page holds 10.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(10, rows.getCount());
		// The footer sits at the outer adapter's last position; its content view is what loads the
		// next page when clicked.
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(vdcs.app.R.id.xlistview_footer_content);
		more.performClick();
		settle();
		JsonObject announc = api("api=common.announc").getAsJsonObject("body");
		// After one more page the list holds every announcement the server reports as total, so
		// the footer hides and the empty-list text stays gone.
		assertEquals(announc.get("total").getAsInt(), rows.getCount());
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.my_message_no_message_txt).getVisibility());
		// A drag from y 0 to y 300 followed by a release is the pull-to-refresh gesture; the
		// refresh reloads only the first page, so the count drops back to 10.
		int[][] pull = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}};
		for (int[] e : pull) list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
		settle();
		assertEquals(10, rows.getCount());

		JsonObject first = announc.getAsJsonArray("list").get(0).getAsJsonObject();
		// Position 1 is the first data row because the list header takes position 0, so it matches
		// element 0 of the server's list.
		list.performItemClick(null, 1, 0);
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals(first.get("topic").getAsString(), ((TextView) detail.findViewById(R.id.headbar_title)).getText().toString());
		assertEquals(first.get("remark").getAsString(), ((TextView) detail.findViewById(R.id.my_message_detail_txt)).getText().toString());
	}

	@Test
	public void settingsShowVersionAndCacheClearTheCacheOpenRowsAndLogOut() throws Exception {
		String sid = Backend.signIn();
		// 2048 bytes in the external cache make the page show "2.00KB", since 2048 / 1024 = 2.00.
		Files.write(new File(app.getExternalCacheDir(), "x.png").toPath(), new byte[2048]);
		SettingsActivity set = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(" V 1.0", ((TextView) set.findViewById(R.id.update_txt)).getText().toString());
		TextView cache = (TextView) set.findViewById(R.id.set_cache);
		assertEquals("2.00KB", cache.getText().toString());
		set.findViewById(R.id.clear_cache).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The size text changes to "0K" at once, while the dialog stays open until two seconds of
		// main-looper time have passed and the toast appears.
		assertEquals("0K", cache.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(dialog.isShowing());
		assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());

		set.findViewById(R.id.update).performClick();
		// The update row answers with a toast here instead of checking the server.
		assertEquals("当前为测试版本，暂不需要更新", ShadowToast.getTextOfLatestToast());
		int[] rows = {R.id.person, R.id.modify_password, R.id.common_problem, R.id.about};
		Class<?>[] pages = {InfoActivity.class, PasswordActivity.class, HelpActivity.class, AboutActivity.class};
		for (int i = 0; i < rows.length; i++) {
			set.findViewById(rows[i]).performClick();
			assertEquals(pages[i].getName(), nextStarted());
		}

		set.findViewById(R.id.bt_quit).performClick();
		settle();
		// Logging out empties the stored sid, opens the login page and ends the session on the
		// server, whose answer to the old sid turns to "relogin".
		assertEquals("", ua.get("sid"));
		assertEquals(LoginActivity.class.getName(), nextStarted());
		assertEquals("relogin", api("api=account.info&sid=" + sid).getAsJsonObject("head").get("status").getAsString());
	}

	/** Binds UpgradeService for real; returns the downloaded file once the installer is opened on it. */
	File upgradeRunsTo(Runnable confirm) {
		// Binding to UpgradeService gets the binder of a real created instance, so the download
		// code runs as it does on a device.
		Application a = (Application) app;
		shadowOf(a).setComponentNameAndServiceForBindService(new ComponentName(app, UpgradeService.class),
				Robolectric.buildService(UpgradeService.class).create().get().onBind(null));
		shadowOf(a).setBindServiceCallsOnServiceConnectedDirectly(true); // the notification shows before the download runs
		confirm.run();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The upgrade shows notification id 1 with the upgradenotification layout before any
		// download result is checked.
		assertEquals(R.layout.upgradenotification, shadowOf(nm).getNotification(1).contentView.getLayoutId());
		// A one-element array lets the polling lambda keep the intent it found.
		Intent[] installer = {null};
		// Each poll takes the next started activity and stops at the first one carrying a MIME
		// type, the installer; any untyped intents taken on the way are dropped.
		waitFor(() -> (installer[0] = shadowOf(a).getNextStartedActivity()) != null && installer[0].getType() != null);
		File apk = new File(Environment.getExternalStorageDirectory(), "91ucar.apk");
		assertEquals(apk.getName(), installer[0].getData().getLastPathSegment());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// The notification is removed once the installer has been opened.
		waitFor(() -> shadowOf(nm).getAllNotifications().isEmpty());
		return apk;
	}

	/** A second stub server, which the app is pointed at, whose seed's update record is newer than the app. */
	void serverOffersANewerVersion() throws Exception {
		// The new server's seed has the app's version "1.0" in its update record replaced by
		// "2.0.0", so version checks against it see a newer release.
		newer = Backend.seeded("\"update\": \\{\"version\": \"1.0\"", "\"update\": {\"version\": \"2.0.0\"");
	}

	@After
	public void backToTheSharedServer() {
		// Only a test that made a second server changes the server the app points at, so only then
		// is it stopped and the shared one restored.
		if (newer != null) {
			newer.stop();
			Backend.point(Backend.server);
		}
	}

	@Test
	public void aLaterLaunchOffersTheNewerVersionWhoseUpgradeDownloadsItInRangesThenGoesOn() throws Exception {
		serverOffersANewerVersion();
		Backend.launchedBefore();
		Backend.signIn();
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		settle();
		// Nothing is started and the launcher stays open: the upgrade offer holds it until the
		// download is done.
		assertEquals(null, nextStarted());
		assertFalse(launcher.isFinishing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		JsonObject update = api("api=update&action=android").getAsJsonObject("body");
		// The dialog shows the update summary with each newline turned into a space.
		assertEquals(update.get("summary").getAsString().replace('\n', ' '), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		File apk = upgradeRunsTo(() -> dialog.findViewById(R.id.btn_upgrade).performClick());
		assertArrayEquals(get(update.get("url").getAsString().replaceAll("^http://[^/]+/", "")), Files.readAllBytes(apk.toPath()));
		// The launcher finishes only after the download; waitFor polls for it.
		waitFor(launcher::isFinishing);
	}

	@Test
	public void theOtherVersionChecksOfferOnlyANewerVersion() throws Exception {
		SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Against the shared server the versions are equal, so the check only shows a toast.
		VersionAssist.checkVersionForUpgrade(host);
		settle();
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

		serverOffersANewerVersion();
		VersionAssist.checkVersionForUpgrade(host);
		settle();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_upgrade) != null);
		// checkVersion offers the upgrade through a plain alert dialog, whose confirm button
		// starts the download.
		host.checkVersion();
		settle();
		File apk = upgradeRunsTo(() -> ShadowDialog.getLatestDialog().findViewById(vdcs.app.R.id.ui_alertdialog_sure_btn).performClick());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void aDownloadWhoseLineDropsSaysSoInTheNotification() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below to build the url.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.apk", x -> {
			// A plain request gets 8192 zero bytes; any request with a Range header is closed
			// without an answer, so the ranged part of the download fails.
			if (!x.getRequestHeaders().containsKey("Range")) {
				x.sendResponseHeaders(200, 8192);
				x.getResponseBody().write(new byte[8192]);
			}
			x.close(); // a range request: the line drops before any answer
		});
		server.start();
		try {
			// The manager writes its progress into this notification's contentView, so the test
			// builds it with the upgrade layout.
			android.app.Notification n = new android.app.Notification();
			n.contentView = new android.widget.RemoteViews(app.getPackageName(), R.layout.upgradenotification);
			new APKDownLoadManager(app, (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE), n)
					.downLoad("http://127.0.0.1:" + server.getAddress().getPort() + "/a.apk");
			// The RemoteViews are applied to real views to read tv_percent, and the test waits for
			// the failure text there.
			waitFor(() -> "下载失败".equals(((TextView) n.contentView.apply(app, null).findViewById(R.id.tv_percent)).getText().toString()));
		} finally {
			server.stop(0);
		}
	}
}
