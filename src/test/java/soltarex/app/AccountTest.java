/*
 * Robolectric tests that drive the register, forgot-password and change-password screens against
 * the stub server Backend starts. They check toasts, the next started activity, what AppUA stores
 * and, through a direct login call, which password the server accepts. Each test builds a page,
 * types into fields by id, clicks, and calls settle so pending requests finish before asserting.
 * The web-page tests check that relative bundle urls are joined to server.web while absolute ones
 * load unchanged. After each test, any countdown timer the page started is cancelled.
 */
package soltarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soltarex.app.Backend.api;
import static soltarex.app.Backend.code;
import static soltarex.app.Backend.mobile;
import static soltarex.app.Backend.newUser;
import static soltarex.app.Backend.next;
import static soltarex.app.Backend.nextStarted;
import static soltarex.app.Backend.register;
import static soltarex.app.Backend.settle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import soltarex.app.page.HomeActivity;
import soltarex.app.page.account.ForgotPasswordActivity;
import soltarex.app.page.account.PasswordActivity;
import soltarex.app.page.account.RegisterActivity;
import soltarex.app.page.common.AboutActivity;
import soltarex.app.page.common.ContractActivity;
import soltarex.app.page.common.HelpActivity;
import vdcs.app.AppUA;

/** Register, forgot password, change password, and the contract, help and about web pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	AppUA ua;
	Activity page;

	@Before
	public void setUp() {
		// Starts the stub server only once per run and points the server.* properties at it before
		// any page is built.
		Backend.start();
		ua = new AppUA(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopCountdown() {
		// Reads the page's private timer by reflection and cancels it, so a countdown from a code
		// request stops with the test; page stays null in tests that never assign it.
		Timer t = page == null ? null : ReflectionHelpers.getField(page, "timer");
		if (t != null) t.cancel();
	}

	/**
	 * Logs in straight on the server with a freshly hashed password, so the result reflects the
	 * server's stored password, not what the app remembered.
	 */
	static boolean canSignIn(String mobile, String password) {
		return "succeed".equals(Backend.login(mobile, password)
				.getAsJsonObject("head").get("status").getAsString());
	}

	void type(int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	void click(int id) {
		page.findViewById(id).performClick();
	}

	@Test
	public void registerAsksACodeAndOpensHome() {
		page = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// A fresh mobile keeps registrations in one run from colliding.
		String m = mobile();
		type(R.id.etxt_phone_num, m);
		click(R.id.btn_code);
		settle();
		Button btn = page.findViewById(R.id.btn_code);
		// After a code request, the button is disabled and shows a countdown in seconds.
		assertFalse(btn.isClickable());
		assertTrue(btn.getText().toString().endsWith("秒"));

		// code() asks the stub server for the code it issued to this mobile.
		type(R.id.etxt_code, code(m, "register"));
		type(R.id.etxt_password, "abc123");
		type(R.id.etxt2_password, "abc123");
		click(R.id.btn_register);
		settle();
		// On success the app opens HomeActivity and remembers the account and plain password in
		// AppUA.
		assertEquals(HomeActivity.class.getName(), nextStarted());
		assertEquals(m, ua.get("account"));
		assertEquals("abc123", ua.get("password"));
		assertTrue(canSignIn(m, "abc123"));
	}

	@Test
	public void registerRefusesDifferentPasswordsNoContractAndAWrongCode() {
		page = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String m = mobile();
		type(R.id.etxt_phone_num, m);
		type(R.id.etxt_password, "abc123");
		type(R.id.etxt2_password, "abc124");
		click(R.id.btn_register);
		// The mismatch is reported without waiting on a request, so no settle comes before the
		// assert.
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());

		type(R.id.etxt2_password, "abc123");
		// This click unchecks the agreement; the later click checks it again.
		click(R.id.register_protocol_table);
		click(R.id.btn_register);
		assertEquals("请阅读并同意服务协议后再进行注册", ShadowToast.getTextOfLatestToast());

		click(R.id.register_protocol_table);
		// No code was ever requested here, so the server refuses 000000.
		type(R.id.etxt_code, "000000");
		click(R.id.btn_register);
		settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// Nothing opened, and the server has no user with this password.
		assertEquals(null, nextStarted());
		assertFalse(canSignIn(m, "abc123"));
	}

	@Test
	public void theContractLinkOpensTheContractPageOnTheServer() {
		page = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		TextView txt = page.findViewById(R.id.register_protocol_txt);
		((Spanned) txt.getText()).getSpans(0, txt.length(), ClickableSpan.class)[0].onClick(txt);
		Intent next = next();
		assertEquals(ContractActivity.class.getName(), next.getComponent().getClassName());

		// Builds the contract page from the same intent the register page started.
		Activity contract = Robolectric.buildActivity(ContractActivity.class, next).setup().get();
		assertEquals("服务协议", ((TextView) contract.findViewById(R.id.headbar_title)).getText().toString());
		String url = shadowOf((WebView) contract.findViewById(R.id.web)).getLastLoadedUrl();
		// The relative contract path is joined to server.web.
		assertEquals(System.getProperty("server.web") + "common/contract.html", url);
		assertEquals(View.VISIBLE, contract.findViewById(R.id.web_progress).getVisibility());
	}

	@Test
	public void helpAndAboutShowTheirBundlesPages() throws Exception {
		Bundle b = new Bundle();
		b.putString("title", "常见问题");
		b.putString("url", "common/help.html");
		Context app = RuntimeEnvironment.getApplication();
		Activity help = Robolectric.buildActivity(HelpActivity.class, new Intent(app, HelpActivity.class).putExtras(b)).setup().get();
		assertEquals("常见问题", ((TextView) help.findViewById(R.id.headbar_title)).getText().toString());
		String url = shadowOf((WebView) help.findViewById(R.id.web)).getLastLoadedUrl();
		assertEquals(System.getProperty("server.web") + "common/help.html", url);
		// Fetches the joined url from the stub server to prove the page exists there.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("使用帮助"));
		}

		b.putString("title", "关于我们");
		b.putString("url", "http://m.sample-service.example/apps/common/about.html");
		Activity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class).putExtras(b)).setup().get();
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.headbar_title)).getText().toString());
		assertEquals("http://m.sample-service.example/apps/common/about.html",
				shadowOf((WebView) about.findViewById(R.id.web)).getLastLoadedUrl());
	}

	@Test
	public void forgotPasswordResetsByCodeAndOpensHome() {
		// register() creates the user only on the server, so AppUA is not signed in.
		String m = register();
		ActivityController<ForgotPasswordActivity> c = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
		page = c.get();
		type(R.id.etxt_phone_num, m);
		click(R.id.btn_code);
		settle();
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		c.pause().resume(); // off to read the SMS and back: the countdown goes on to its end
		// Shortens the private remaining count to 1 so the button re-enables soon; waitFor runs
		// the looper until then and fails after 10 s.
		ReflectionHelpers.setField(page, "countdown", 1);
		Button btn = page.findViewById(R.id.btn_code);
		Backend.waitFor(btn::isClickable);

		type(R.id.etxt_code, code(m, "reset"));
		type(R.id.etxt_password, "new456");
		// The forgot-password page's submit button also uses the btn_register id.
		click(R.id.btn_register);
		settle();
		assertEquals(HomeActivity.class.getName(), nextStarted());
		assertEquals(m, ua.get("account"));
		assertEquals("new456", ua.get("password"));
		assertTrue(canSignIn(m, "new456"));
	}

	@Test
	public void forgotPasswordRefusesAWrongCodeAndForgetsTheAccount() {
		String m = register();
		// Stored credentials are set first so the test can see a refused reset clear the account.
		ua.set("account", m);
		ua.set("password", "123456");
		page = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		type(R.id.etxt_phone_num, m);
		type(R.id.etxt_code, "000000");
		type(R.id.etxt_password, "new456");
		click(R.id.btn_register);
		settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// The account becomes an empty string, and the old password still works on the server.
		assertEquals("", ua.get("account"));
		assertEquals(null, nextStarted());
		assertTrue(canSignIn(m, "123456"));
	}

	@Test
	public void changePasswordRemembersTheNewOne() {
		String m = newUser();
		page = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		// Opening the change panel makes the new-password field show its text in plain form.
		click(R.id.rl_change_pw);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) page.findViewById(R.id.edit_newpass)).getInputType());
		// No mobile is typed: the code goes to the signed-in user that newUser made.
		click(R.id.account_password_code_btn);
		settle();
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

		type(R.id.account_password_code_edt, code(m, "reset"));
		type(R.id.edit_nowpass, "123456");
		type(R.id.edit_newpass, "new789");
		type(R.id.edit_newpass2, "new789");
		// The header's info button submits the change.
		click(R.id.headbar_info);
		settle();
		assertEquals("重置成功！", ShadowToast.getTextOfLatestToast());
		// A successful change finishes the page.
		assertTrue(page.isFinishing());
		assertEquals("new789", ua.get("password"));
		assertTrue(canSignIn(m, "new789"));
	}

	@Test
	public void changePasswordRefusesEmptyFieldsAWrongOldPasswordAndAWrongCode() {
		String m = newUser();
		page = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		click(R.id.headbar_info);
		assertEquals("请完整信息", ShadowToast.getTextOfLatestToast());

		// Requests a reset code straight from the server, so the wrong old password is the only
		// fault in the next submit.
		api("api=common.vcode&mobile=" + m + "&module=reset");
		type(R.id.account_password_code_edt, code(m, "reset"));
		type(R.id.edit_nowpass, "wrong1");
		type(R.id.edit_newpass, "new789");
		type(R.id.edit_newpass2, "new789");
		click(R.id.headbar_info);
		settle();
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

		type(R.id.edit_nowpass, "123456");
		// With the old password corrected, only the code is wrong now.
		type(R.id.account_password_code_edt, "000000");
		click(R.id.headbar_info);
		settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A refused change keeps the page open and leaves the server password unchanged.
		assertFalse(page.isFinishing());
		assertTrue(canSignIn(m, "123456"));
	}
}
