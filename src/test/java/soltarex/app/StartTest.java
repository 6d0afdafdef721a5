/*
 * Tests the app's start paths and login page against the stub server. A first launch goes to the
 * guide, whose last page opens home. Launches after launchedBefore sign in with the account saved
 * in AppUA or fall back to the login page. The login tests cover the test-account button, the
 * remember-password box, the login-back value, and empty or wrong input. The last two tests call
 * AppRequest directly: a relogin answer opens login without calling onSucceed, and a closed port
 * ends in onError.
 */
package soltarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static soltarex.app.Backend.launchedBefore;
import static soltarex.app.Backend.nextStarted;
import static soltarex.app.Backend.settle;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import soltarex.app.page.GuideActivity;
import soltarex.app.page.HomeActivity;
import soltarex.app.page.LauncherActivity;
import soltarex.app.page.account.LoginActivity;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.AppUA;

/** The first launch, later launches, the login page; and the request layer's paths. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	Context app;
	AppUA ua;

	@Before
	public void setUp() {
		// Runs before any page is built in each test, so the pages' requests reach the stub
		// server.
		Backend.start();
		app = RuntimeEnvironment.getApplication();
		ua = new AppUA(app);
	}

	@Test
	public void firstLaunchShowsTheGuideWhoseLastPageOpensHome() {
		Robolectric.buildActivity(LauncherActivity.class).setup();
		// Without launchedBefore the launcher treats this as a first launch and opens the guide.
		assertEquals(GuideActivity.class.getName(), nextStarted());

		ActivityController<GuideActivity> c = Robolectric.buildActivity(GuideActivity.class).setup();
		c.recreate(); // turned: the pages come back from the saved state
		GuideActivity guide = c.get();
		((android.support.v4.view.ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
		settle();
		View in = null;
		// Every guide fragment's view has an enter button, so the test clicks the one that is
		// visible.
		for (Fragment f : guide.getSupportFragmentManager().getFragments()) {
			View b = f.getView().findViewById(R.id.btn_guide_in);
			if (b.getVisibility() == View.VISIBLE) in = b;
		}
		in.performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted());
		// The guide finishes as it opens home.
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterLaunchSignsInWithTheSavedAccount() {
		launchedBefore();
		ua.set("account", Backend.ACCOUNT);
		ua.set("password", Backend.PASSWORD);
		Robolectric.buildActivity(LauncherActivity.class).setup();
		settle();
		assertEquals(HomeActivity.class.getName(), nextStarted());
		assertNull(ShadowDialog.getLatestDialog()); // the server's version is the app's: no offer
		// The launcher stored a sid from the sign-in and the nickname the server returned for the
		// saved account.
		assertFalse(ua.get("sid").isEmpty());
		assertEquals("测试用户", ua.get("names"));
	}

	@Test
	public void laterLaunchWithoutAGoodAccountOpensLogin() {
		launchedBefore();
		// With no saved account the launcher goes straight to login; a saved account with a wrong
		// password ends there too.
		Robolectric.buildActivity(LauncherActivity.class).setup();
		settle();
		assertEquals(LoginActivity.class.getName(), nextStarted());

		ua.set("account", Backend.ACCOUNT);
		ua.set("password", "wrong");
		Robolectric.buildActivity(LauncherActivity.class).setup();
		settle();
		assertEquals(LoginActivity.class.getName(), nextStarted());
	}

	@Test
	public void loginSignsInWithTheTestAccountAndRemembersThePassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The test-account button fills in the account fields; with the box checked, the password
		// is stored after the login succeeds.
		login.findViewById(R.id.dev_account).performClick();
		((android.widget.CheckBox) login.findViewById(R.id.login_checkBox)).setChecked(true);
		login.findViewById(R.id.btn_submit).performClick();
		settle();
		assertEquals(HomeActivity.class.getName(), nextStarted());
		assertFalse(ua.get("sid").isEmpty());
		assertEquals(Backend.PASSWORD, ua.get("password"));

		ua.setLoginBack("continue"); // a page asked to be returned to
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_submit).performClick();
		settle();
		// With a login-back value other than "home", login finishes instead of opening home, and
		// it resets the value to "home".
		assertTrue(login.isFinishing());
		assertNull(nextStarted());
		assertEquals("home", ua.getLoginBack());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empty fields are refused with a toast before any request is sent.
		login.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.etxt_account)).setText(Backend.ACCOUNT);
		login.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.etxt_password)).setText("wrong");
		login.findViewById(R.id.btn_submit).performClick();
		settle();
		// The expected toast is the server's own head.message for the same wrong login, so the
		// page shows the server's text.
		assertEquals(Backend.login(Backend.ACCOUNT, "wrong")
				.getAsJsonObject("head").get("message").getAsString(), ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted());
		assertEquals("", ua.get("sid"));
	}

	@Test
	public void aReloginAnswerOpensTheLoginPage() {
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final boolean[] called = {false};
		// No sign-in is made here, so the server answers account.info with relogin, and the
		// request layer opens login instead of calling onSucceed.
		AppRequest.newInstance(page, "account.info").request(new AppResponse.ListenerSucceed() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				called[0] = true;
			}
		});
		settle();
		assertEquals(LoginActivity.class.getName(), nextStarted());
		assertFalse(called[0]);
	}

	@Test
	public void anUnreachableServerCallsOnError() throws Exception {
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String api = System.getProperty("server.api");
		// A socket bound to port 0 gives a free port; it is closed after server.api points at it,
		// so requests to it are refused.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		System.setProperty("server.api", "http://127.0.0.1:" + closed.getLocalPort() + "/api");
		closed.close();
		final String[] got = {""};
		try {
			AppRequest.newInstance(page, "account.info").request(new AppResponse.ListenerJ() {
				public void onSucceed(AppDataI d) { got[0] = "succeed"; }
				public void onFailed(AppDataI d) { got[0] = "failed"; }
				public void onError() { got[0] = "error"; }
			});
			settle();
		} finally {
			// Restored in finally so later tests reach the stub server again, even when the
			// request throws.
			System.setProperty("server.api", api);
		}
		assertEquals("error", got[0]);
	}
}
