/*
 * Covers the pay page, the pay result, driver review, the finished order, the my-orders list and
 * the coupon pages under Robolectric, against the Backend helper. Tests make orders through
 * order() and call(), and advance(no, step) pushes an order on until the server names that step,
 * handing the car over when the driver arrives. Pages are opened from to() intents and checked
 * through views, toasts, the next started activity and info(no). shown, pull and rows reach the
 * visible pager page's XListView and its row data. Payment outcomes are steered by the wxcode
 * value in AppUA and by PaySDK.paid.
 */
package soltarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soltarex.app.Backend.api;
import static soltarex.app.Backend.body;
import static soltarex.app.Backend.enc;
import static soltarex.app.Backend.info;
import static soltarex.app.Backend.next;
import static soltarex.app.Backend.nextStarted;
import static soltarex.app.Backend.open;
import static soltarex.app.Backend.scan;
import static soltarex.app.Backend.settle;
import static soltarex.app.Backend.text;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import soltarex.app.page.driver.FitDriverActivity;
import soltarex.app.page.driver.ReviewDriverActivity;
import soltarex.app.page.my.coupon.CouponActivity;
import soltarex.app.page.my.coupon.CouponScanActivity;
import soltarex.app.page.my.coupon.CouponUseActivity;
import soltarex.app.page.order.MyOrderActivity;
import soltarex.app.page.order.MyOrderFragment;
import soltarex.app.page.order.OrderCompleteActivity;
import soltarex.app.page.order.OrderPayActivity;
import soltarex.app.page.order.PayResponseActivity;
import soltarex.app.page.shuttle.ShuttleCarActivity;
import stub.pay.PaySDK;
import vdcs.app.AppAdapterJ;
import vdcs.app.AppUA;
import vdcs.app.ui.XListView;

/** Paying, the pay result, review, the finished order, my orders; coupons. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * order() sends this carno. "101" is used for the user setUp signs in, and newUser replaces it
	 * with the new user's car.
	 */
	String sid, car = "101";
	/**
	 * The pay page reads the WeChat result from ua's wxcode on resume, so the tests set it there.
	 */
	AppUA ua;

	@Before
	public void setUp() {
		Backend.start();
		sid = Backend.signIn();
		ua = new AppUA(RuntimeEnvironment.getApplication());
	}

	JsonObject call(String query) {
		// Every user call gets the current sid appended, and it changes after newUser.
		return api(query + "&sid=" + sid);
	}

	/** A new user with one car, signed in (paging and lists of his own). */
	void newUser() {
		String m = Backend.newUser();
		sid = Backend.sid();
		// The plate's tail comes from the new mobile, index 7 on, so each new user's car is
		// distinct.
		car = body(call("api=car.manage&action=create&model=" + enc("大众-帕萨特") + "&lp=" + enc("浙A5" + m.substring(7)) + "&color=" + enc("白色")), "carno");
	}

	/** An order made on the server: types 2 at store S01, the others at a spot of region R01. */
	String order(int types, String more) {
		// Both times are now, at minute precision.
		String t = enc(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		return body(call("api=order.create&carno=" + car + "&phone=13800000000&lng=120.15&lat=30.28&address=wensan&regionno=R01"
				+ "&storeid=S01&appt_time=" + t + "&return_time=" + t + "&types=" + types + more), "orderno");
	}

	/** Moves the order on as the drivers do (the user hands over by the driver's code) until the step named. */
	JsonObject advance(String no, String until) {
		// No step limit is set: the loop ends only when the server reports the named step.
		while (true) {
			JsonObject r = api("api=test.advance&orderno=" + no);
			String step = body(r, "step");
			// The give happens before the until check, so advance(no, "arrive") still hands the
			// car over.
			if (step.equals("arrive")) call("api=order.manage&action=give&orderno=" + no + "&qrcode=" + enc(body(r, "draw_driver_qrcode")));
			// The returned body is the reply of that step. The review test reads both drivers'
			// names and counts from it.
			if (step.equals(until)) return r.getAsJsonObject("body");
		}
	}

	static Intent to(Class<?> page, String no, int operation) {
		// operation goes in as an int extra.
		return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("orderno", no).putExtra("operation", operation);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The list of the pager's page now shown. */
	static XListView shown(FragmentActivity a, int listId) {
		// The visible page is the fragment whose user-visible hint is set. null means no page has
		// it.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.getUserVisibleHint()) return (XListView) f.getView().findViewById(listId);
		return null;
	}

	/** Pulls the list down to refresh it. */
	static void pull(XListView list) {
		// A press at y 0, a move to 400 and a release: a 400-pixel downward drag. settle then lets
		// the refresh request finish.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 400, 0));
		settle();
	}

	static AppAdapterJ rows(XListView list) {
		// XListView wraps its adapter in a HeaderViewListAdapter, so list position k + 1 is row k.
		// That is why position 1 opens the first row.
		return (AppAdapterJ) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void payShowsTheOrderDeductsAPickedCouponAndTheStandInCancels() {
		String no = order(4, "");
		// "returned" leaves the order ready to pay.
		advance(no, "returned");
		OrderPayActivity pay = open(to(OrderPayActivity.class, no, 4));
		JsonObject o = info(no);
		assertEquals(no, text(pay, R.id.order_orderpay_no_txt));
		assertEquals("浙A12345", text(pay, R.id.order_orderpay_plate_txt));
		assertEquals(Backend.ACCOUNT, text(pay, R.id.order_orderpay_account_txt));
		assertEquals("wensan", text(pay, R.id.order_orderpay_give_address_txt));
		assertEquals(o.get("draw_time").getAsString(), text(pay, R.id.order_orderpay_give_time_txt));
		// Driver fee 15.0 plus wash 30.0 gives the total of 45. No parking row is shown for this
		// type.
		assertEquals("15.0", text(pay, R.id.order_orderpay_driver_fee_txt));
		assertEquals("普洗", text(pay, R.id.order_orderpay_wash_type_txt));
		assertEquals("30.0", text(pay, R.id.order_orderpay_wash_fee_txt));
		assertEquals("45", text(pay, R.id.order_orderpay_total_fee_txt));
		assertEquals(View.GONE, pay.findViewById(R.id.order_orderpay_park_la).getVisibility());
		assertEquals("添加优惠券", text(pay, R.id.order_orderpay_coupon_topic));

		pay.findViewById(R.id.order_orderpay_coupon_la).performClick();
		// The coupon picker is started for a result, so the intent is taken from Robolectric's
		// result queue.
		Intent pick = shadowOf(pay).getNextStartedActivityForResult().intent;
		CouponUseActivity use = open(pick);
		XListView list = use.$(R.id.coupon_use_xlistview);
		// Only coupons that fit this order are listed, so the park-only C1001 is left out.
		for (int k = 0; k < rows(list).getCount(); k++) assertFalse(rows(list).getItem(k).getString("no").equals("C1001")); // park only
		String couponno = rows(list).getItem(0).getString("no"), money = rows(list).getItem(0).getString("money");
		// Position 1 is row 0, the coupon recorded above. Picking it finishes the picker.
		list.performItemClick(null, 1, 0);
		assertTrue(use.isFinishing());
		// The picker's result is delivered to the pay page by hand.
		shadowOf(pay).receiveResult(pick, shadowOf(use).getResultCode(), shadowOf(use).getResultIntent());
		assertEquals("-" + money + "元", text(pay, R.id.order_orderpay_coupon_txt));
		// Pay fee = max(0, 45 − money) to one decimal. For example, money 10 gives "35.0".
		assertEquals(String.format("%.1f", Math.max(0, 45 - Double.parseDouble(money))), text(pay, R.id.order_orderpay_pay_fee));

		pay.findViewById(R.id.order_orderpay_pay_fee_btn).performClick();
		settle();
		// With no payment made, the page shows the cancel toast and makes the button clickable
		// again. The coupon is still bound on the server, while ispay stays 0.
		assertEquals("支付已取消", toast());
		assertTrue(pay.findViewById(R.id.order_orderpay_pay_fee_btn).isClickable());
		assertEquals(couponno, info(no).get("coupon").getAsString());
		assertEquals("0", info(no).get("ispay").getAsString());
		OrderPayActivity again = open(to(OrderPayActivity.class, no, 4)); // the coupon is bound now
		assertEquals("-" + money + "元", text(again, R.id.order_orderpay_coupon_txt));
		// A reopened page shows the bound coupon and no longer lets the row be tapped.
		assertFalse(again.findViewById(R.id.order_orderpay_coupon_la).isClickable());

		android.text.Spanned agreement = (android.text.Spanned) ((TextView) pay.findViewById(R.id.order_orderpay_systemagreenment)).getText();
		// The agreement's first clickable span opens the contract page.
		agreement.getSpans(0, agreement.length(), android.text.style.ClickableSpan.class)[0].onClick(null);
		assertEquals(soltarex.app.page.common.ContractActivity.class.getName(), nextStarted());
	}

	@Test
	public void weChatCodesOnResumeAndAPaidStandInReachTheResultPage() {
		String no = order(2, "");
		// A controller is kept because the WeChat code is read on resume.
		ActivityController<OrderPayActivity> c = Robolectric.buildActivity(OrderPayActivity.class, to(OrderPayActivity.class, no, 2)).setup();
		settle();
		OrderPayActivity pay = c.get();
		// A store order shows the parking address in the give row and hides the give time.
		assertEquals("停车地址", text(pay, R.id.order_orderpay_give_address_key));
		assertEquals(info(no).get("park_address").getAsString(), text(pay, R.id.order_orderpay_give_address_txt));
		assertEquals(View.GONE, pay.findViewById(R.id.order_orderpay_give_time_la).getVisibility());
		// wxcode "-2" on resume gives the WeChat cancel toast.
		ua.set("wxcode", "-2");
		c.pause().resume();
		assertEquals("微信支付已取消", toast());
		// wxcode "0" makes the page ask the server. With no payment there yet it shows a failure
		// toast and clears wxcode to "".
		ua.set("wxcode", "0");
		c.pause().resume();
		settle();
		assertEquals("支付失败", toast()); // the server has no payment yet
		assertEquals("", ua.get("wxcode"));
		// This advance step is taken as the payment notice, so the next "0" reaches the result
		// page.
		api("api=test.advance&orderno=" + no); // the payment notice
		ua.set("wxcode", "0");
		c.pause().resume();
		settle();
		assertEquals(PayResponseActivity.class.getName(), nextStarted());

		OrderPayActivity other = open(to(OrderPayActivity.class, order(2, ""), 2));
		other.findViewById(R.id.order_orderpay_wx_la).performClick();
		// PaySDK.paid makes the pay call report success. It is static, so the finally block resets
		// it for the tests that follow.
		PaySDK.paid = true;
		try {
			other.findViewById(R.id.order_orderpay_pay_fee_btn).performClick();
			settle();
		} finally {
			PaySDK.paid = false;
		}
		assertEquals(PayResponseActivity.class.getName(), nextStarted());
	}

	@Test
	public void aFreeOrderGoesToTheResultPageWhoseReviewOpensTheShuttleForHomePark() {
		call("api=coupon.query&action=scan&no=C2002"); // a wash coupon of 100 (taken once)
		// The order adds a wash to the store order, and the coupon is then applied to it.
		String no = order(2, "&iswash=1&wash_type=0");
		OrderPayActivity pay = open(to(OrderPayActivity.class, no, 2));
		pay.findViewById(R.id.order_orderpay_coupon_la).performClick();
		Intent pick = shadowOf(pay).getNextStartedActivityForResult().intent;
		// The picker's reply is given directly: C2002 worth 100.
		shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("couponno", "C2002").putExtra("topic", "扫码洗车券").putExtra("money", "100"));
		// 100 covers the whole bill, so the pay fee is 0.0.
		assertEquals("0.0", text(pay, R.id.order_orderpay_pay_fee));
		// At zero, paying reaches the result page with ispay 1 and no payment SDK.
		pay.findViewById(R.id.order_orderpay_pay_fee_btn).performClick();
		settle();
		Intent result = next();
		assertEquals(PayResponseActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("1", info(no).get("ispay").getAsString());

		PayResponseActivity done = open(result);
		// For a store order the result page's head bar reads 短驳车, and its review link opens the
		// shuttle page.
		assertEquals("短驳车", text(done, R.id.headbar_info));
		done.findViewById(R.id.order_payresponse_review_txt).performClick();
		assertEquals(ShuttleCarActivity.class.getName(), nextStarted());
	}

	@Test
	public void reviewFromThePayResultScoresBothDrivers() {
		String no = order(4, "");
		// o is the "returned" step's body, holding both drivers' details.
		JsonObject o = advance(no, "returned");
		// One step past "returned" before the result page is opened.
		api("api=test.advance&orderno=" + no);
		PayResponseActivity done = open(to(PayResponseActivity.class, no, 4));
		done.findViewById(R.id.order_payresponse_review_txt).performClick();
		Intent review = next();
		assertEquals(ReviewDriverActivity.class.getName(), review.getComponent().getClassName());
		ReviewDriverActivity page = open(review);
		assertEquals(o.get("draw_driver_names").getAsString(), text(page, R.id.driver_reviewdriver_name));
		assertEquals(o.get("return_driver_names").getAsString(), text(page, R.id.driver_reviewdriver_name2));
		assertEquals("(已接" + o.get("return_driver_orders_num").getAsString() + "单)", text(page, R.id.driver_review_driver2_ex));

		// The two tags on the first driver and one on the second are sent as bracketed text in
		// extra1 and extra2.
		page.findViewById(R.id.driver_review_driver_speed).performClick();
		page.findViewById(R.id.driver_review_driver_service).performClick();
		page.findViewById(R.id.driver_review_driver2_looks).performClick();
		// A touch on star 4 of the first rating and on star 2 of the second gives score1 4 and
		// score2 2.
		page.findViewById(R.id.ratingStar4).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		page.findViewById(R.id.getdriver_ratingStar2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		((EditText) page.findViewById(R.id.driver_review_txt_edt)).setText("准时");
		page.findViewById(R.id.driver_review_submit_btn).performClick();
		settle();
		assertTrue(page.isFinishing());
		JsonObject r = info(no);
		assertEquals("1", r.get("isreview").getAsString());
		assertEquals("4", r.get("score1").getAsString());
		assertEquals("2", r.get("score2").getAsString());
		assertEquals("[速度快][服务好]", r.get("extra1").getAsString());
		assertEquals("[颜值高]", r.get("extra2").getAsString());
		assertEquals("准时", r.get("summary_driver1").getAsString());
	}

	@Test
	public void aFinishedOrderOpensFromTheHistoryTabWithItsFields() {
		// A new user keeps the history tab down to this single order.
		newUser();
		String no = order(4, "");
		advance(no, "returned");
		api("api=test.advance&orderno=" + no);
		// The order is reviewed, then listed in history.
		call("api=order.manage&action=review&orderno=" + no + "&score1=5&score2=5");
		MyOrderActivity orders = open(new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class));
		orders.findViewById(R.id.order_myorder_history_la).performClick();
		settle();
		XListView list = shown(orders, R.id.myorder_xlistview);
		assertEquals(1, rows(list).getCount());
		// Position 1 is the first row, and it opens the finished-order page.
		list.performItemClick(null, 1, 0);
		Intent detail = next();
		assertEquals(OrderCompleteActivity.class.getName(), detail.getComponent().getClassName());

		OrderCompleteActivity page = open(detail);
		assertEquals(no, text(page, R.id.order_ordercomplete_no_txt));
		assertEquals("wensan", text(page, R.id.order_ordercomplete_give_address_txt));
		assertEquals(info(no).get("return_time").getAsString(), text(page, R.id.order_ordercomplete_get_time_txt));
		// The fees are shown without decimals here. The park and coupon rows stay hidden when
		// neither applies.
		assertEquals("15", text(page, R.id.order_ordercomplete_driver_fee_txt));
		assertEquals("普洗", text(page, R.id.order_ordercomplete_wash_type_txt));
		assertEquals("45", text(page, R.id.order_ordercomplete_total_fee_txt));
		assertEquals("45", text(page, R.id.order_ordercomplete_pay_fee_txt));
		assertEquals(View.GONE, page.findViewById(R.id.order_ordercomplete_park_la).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.order_ordercomplete_coupon_la).getVisibility());
	}

	@Test
	public void myOrdersPageTenAtATimeRefreshAndARowOpensItsPage() throws Exception {
		newUser();
		// Twelve orders are made: one full page of 10 plus 2 more.
		for (int k = 0; k < 12; k++) order(1, "");
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class).setup();
		c.recreate(); // turned: the tabs come back from the saved state
		MyOrderActivity orders = c.get();
		settle();
		XListView list = shown(orders, R.id.myorder_xlistview);
		// The first load shows 10. The footer fetches the other 2, and the next tap finds no more.
		assertEquals(10, rows(list).getCount());
		View more = list.findViewById(R.id.xlistview_footer_content);
		more.performClick();
		settle();
		assertEquals(12, rows(list).getCount());
		more.performClick();
		assertEquals("没有更多了", toast());
		// Fragment 0 is the current-orders page the test has been using.
		MyOrderFragment now = (MyOrderFragment) orders.getSupportFragmentManager().getFragments().get(0);
		String first = rows(list).getItem(0).getString("orderno");
		// Cancelling reloads from the top, so the list shows 10 of the 11 orders left.
		now.cancelOrder(first);
		settle();
		assertEquals(10, rows(list).getCount()); // from the top again: 10 of the 11 left
		// Deleting the cancelled order reloads again and still shows 10.
		now.delectOrder(first);
		settle();
		assertEquals(10, rows(list).getCount());

		String api = System.getProperty("server.api");
		// The port is taken from a socket that is closed at once, so nothing listens there and the
		// refresh fails to connect.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			System.setProperty("server.api", "http://127.0.0.1:" + closed.getLocalPort() + "/api");
		}
		try {
			pull(list);
			assertEquals("请检查网络", toast());
			// After the failure the header's progress bar is hidden again.
			assertEquals(View.GONE, list.findViewById(R.id.xlistview_header_progressbar).getVisibility());
		} finally {
			// The server address is restored even if an assertion fails.
			System.setProperty("server.api", api);
		}

		pull(list);
		assertEquals(10, rows(list).getCount());

		list.performItemClick(null, 1, 0);
		// The first row here is still waiting for a driver, so it opens the driver page.
		assertEquals(FitDriverActivity.class.getName(), nextStarted()); // waiting for a driver
		orders.findViewById(R.id.order_myorder_history_la).performClick();
		settle();
		// An empty history tab shows its no-message view.
		assertEquals(View.VISIBLE, ((View) shown(orders, R.id.myorder_xlistview).getParent()).findViewById(R.id.myorder_no_message).getVisibility());
	}

	@Test
	public void myCouponsListUnusedAndUsedAndTheHeadBarOpensTheScan() {
		ActivityController<CouponActivity> c = Robolectric.buildActivity(CouponActivity.class).setup();
		c.recreate(); // turned: the tabs come back from the saved state
		CouponActivity page = c.get();
		settle();
		XListView list = shown(page, R.id.coupon_xlistview);
		// The unused tab lists as many coupons as the server's total for isuse=0.
		assertEquals(body(call("api=coupon.query&isuse=0"), "total"), "" + rows(list).getCount());
		page.findViewById(R.id.coupon_my_used_la).performClick();
		settle();
		list = shown(page, R.id.coupon_xlistview);
		boolean used = false;
		// C1005 must be among the used coupons.
		for (int k = 0; k < rows(list).getCount(); k++) used |= rows(list).getItem(k).getString("no").equals("C1005");
		assertTrue(used);
		page.findViewById(R.id.headbar_info).performClick();
		assertEquals(CouponScanActivity.class.getName(), nextStarted());
	}

	@Test
	public void couponScanTakesACouponByItsNoAndRefusesOtherText() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponScanActivity.class).putExtra("operation", 0);
		CouponScanActivity page = open(intent);
		// A link with a no= parameter takes that coupon, shows its topic in the toast and closes
		// the page.
		scan(page, "http://soltarex.test/coupon?no=C2003");
		assertEquals("领取成功：扫码通用券", toast());
		assertTrue(page.isFinishing());
		assertTrue(call("api=coupon.query&isuse=0&listnum=50").toString().contains("C2003"));

		page = open(intent);
		// A bare coupon number is refused as the wrong format, and the page still closes.
		scan(page, "C2001");
		assertEquals("二维码格式不正确", toast());
		assertTrue(page.isFinishing());
	}
}
