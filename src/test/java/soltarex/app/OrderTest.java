/*
 * Drives the order pages with Robolectric against the Backend helper: the order form, the waiting
 * page, the driver page, the scan, the done page, the detail page, the get-car page and the
 * shuttle page. Each test first sets the order's state on the server with api calls, order() and
 * advance(), and only then opens a page. It checks the page's views, its toasts, the next started
 * intent, and the server's order record read through info(). setUp's sid and mobile feed the
 * helpers order, handOver and advance. Where a page moves on by its own polling, the test waits
 * with Backend.waitFor on next(). The last test turns a driving route into AppAMapRouteTransform's
 * JSON form and back.
 */
package soltarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soltarex.app.Backend.api;
import static soltarex.app.Backend.body;
import static soltarex.app.Backend.enc;
import static soltarex.app.Backend.fix;
import static soltarex.app.Backend.info;
import static soltarex.app.Backend.map;
import static soltarex.app.Backend.next;
import static soltarex.app.Backend.open;
import static soltarex.app.Backend.scan;
import static soltarex.app.Backend.settle;
import static soltarex.app.Backend.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import soltarex.app.base.AppAMapRouteTransform;
import soltarex.app.page.HomeActivity;
import soltarex.app.page.common.ContractActivity;
import soltarex.app.page.driver.AppControlRating;
import soltarex.app.page.driver.FitDriverActivity;
import soltarex.app.page.my.car.CarActivity;
import soltarex.app.page.order.CommitOrderActivity;
import soltarex.app.page.order.GetCarActivity;
import soltarex.app.page.order.OrderDetailActivity;
import soltarex.app.page.order.OrderPayActivity;
import soltarex.app.page.order.SystemResponseActivity;
import soltarex.app.page.order.TransmitCarActivity;
import soltarex.app.page.qrcode.ScanQrcodeActivity;
import soltarex.app.page.shuttle.ShuttleCarActivity;
import soltarex.app.utils.AppRepeatCheck;
import vdcs.app.AppUA;

/** Ordering and the driver flow, against the stub server and the maps stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * sid is sent with every user call. mobile's tail from index 7 makes each user's plates
	 * distinct.
	 */
	String sid, mobile;

	/** A fresh user (gender set, two cars, the first default) signed in; keeps the seed user's orders clear. */
	@Before
	public void setUp() throws Exception {
		// Backend has to be started before any api or sid call below.
		Backend.start();
		mobile = Backend.newUser();
		// This is read after newUser, so the session and the calls that carry it belong to the new
		// user.
		sid = Backend.sid();
		// The name is Chinese text, so it goes URL-encoded into the query.
		api("api=account.modify.info&sid=" + sid + "&gender=1&names=" + enc("张三"));
		// Both plates end in the mobile's tail and differ only in the letter after 浙. The tests
		// expect 浙A1… as the default and 浙B1… as the second car.
		for (String lp : new String[] {"浙A1" + mobile.substring(7), "浙B1" + mobile.substring(7)})
			api("api=car.manage&action=create&sid=" + sid + "&model=" + enc("大众-帕萨特") + "&color=" + enc("白色") + "&lp=" + enc(lp));
		// Gender is also stored in the app's local AppUA store, alongside the server profile.
		new AppUA(RuntimeEnvironment.getApplication()).set("gender", "1");
	}

	/** Polling pages left open would poll on into the next test. */
	@After
	public void tearDown() {
		// Tests also call cancel_repeat mid-way where a covered page would pause, so two pages
		// never poll at once.
		AppRepeatCheck.cancel_repeat();
	}

	/**
	 * extras are name/value pairs. A page call such as page(X, "operation", 0, "orderno", no) puts
	 * an int operation 0 and a String orderno.
	 */
	static Intent page(Class<?> c, Object... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < extras.length; k += 2) {
			// An Integer value becomes an int extra and every other value is cast to String.
			// Coordinates such as "30.28" therefore stay String extras. A value that is neither
			// type throws ClassCastException, and an odd count of extras overruns the array.
			if (extras[k + 1] instanceof Integer) i.putExtra((String) extras[k], (Integer) extras[k + 1]);
			else i.putExtra((String) extras[k], (String) extras[k + 1]);
		}
		return i;
	}

	/** The order page as Home opens it for an operation, at a point inside region R01. */
	static Intent orderPage(int operation) {
		// This spot, 30.28/120.15 at 文三路, is the same one order() sends, so page-made and
		// server-made orders fall in the same region.
		return page(CommitOrderActivity.class, "operation", operation, "lat", "30.28", "lng", "120.15", "address", "文三路",
				"price", "5元/小时", "regionno", "R01");
	}

	/** An order made straight on the server (at 文三路, region R01), as the order page would send it. */
	String order(int types, String more) throws Exception {
		// The order is placed for whatever car the server holds as default, which setUp's first
		// car is expected to be.
		String carno = body(api("api=car.manage&action=default&sid=" + sid), "carno");
		// When types is a multiple of 3 (0, 3, …), the appointment is set 2 hours ahead (7200000
		// ms); otherwise it is now. For example, types 0 at 10:00 sends "12:00", while types 1
		// sends "10:00". The same time goes in as both appt_time and return_time.
		String t = enc(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + (types % 3 == 0 ? 7200000 : 0))));
		// more is appended as it is, so it must start with "&" and already be encoded. body pulls
		// the new order's number out of the reply.
		return body(api("api=order.create&sid=" + sid + "&carno=" + carno + "&lng=120.15&lat=30.28&phone=" + mobile + "&address=" + enc("文三路")
				+ "&appt_time=" + t + "&return_time=" + t + "&types=" + types + "&regionno=R01&wash_type=1" + more), "orderno");
	}

	/** The driver and back office move the order on, one step a time. */
	static void advance(String orderno, int times) {
		// Each test.advance call moves the order one step, so times 0 leaves it where it is.
		for (int k = 0; k < times; k++) api("api=test.advance&orderno=" + orderno);
	}

	/** A time "yyyy-MM-dd HH:mm" of now + 1 h (the minute may have turned since). */
	static void assertInAnHour(String time) throws Exception {
		// off is the parsed time minus (now + 1 h). The format drops seconds, so a correct time
		// lands at or before now + 1 h. It can be up to one minute earlier, plus another minute if
		// the clock turned since the page set it. Example: the time is set at 10:00:50 as "11:00"
		// and checked at 10:01:05, giving off = −65 s, which passes.
		long off = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() - System.currentTimeMillis() - 3600000;
		assertTrue(time, off > -120000 && off <= 0);
	}

	@Test
	public void orderPageCreatesAReservationWithTheTermsTheCarAndAPickedTime() throws Exception {
		CommitOrderActivity p = open(orderPage(0));
		// The driver fee, the wash price and the default plate are all on screen as soon as the
		// page opens.
		assertEquals("15元", text(p, R.id.order_commitorder_driver_fees_txt));
		assertEquals("普洗\n30元", text(p, R.id.order_commitorder_wash_common));
		assertEquals("浙A1" + mobile.substring(7), text(p, R.id.order_commitorder_plate_txt));

		// the plate row opens the car list in select mode; a pick comes back to the page
		p.findViewById(R.id.order_commitorder_plate_la).performClick();
		// next() yields the intent the page just started. Here it is the car list, asked for in
		// select mode.
		Intent cars = next();
		assertEquals(CarActivity.class.getName(), cars.getComponent().getClassName());
		assertEquals("select", cars.getStringExtra("action"));
		CarActivity list = open(cars);
		((ListView) list.findViewById(R.id.lv_mycar)).performItemClick(null, 2, 0);
		assertEquals("浙B1" + mobile.substring(7), text(p, R.id.order_commitorder_plate_txt));

		// a time before now + 1 h becomes now + 1 h with a tip
		p.findViewById(R.id.order_commitorder_park_review_la).performClick();
		// The time picker is the latest dialog. Confirming its default time, which is earlier than
		// now + 1 h, brings the tip and moves the shown time to now + 1 h.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.bt_conftime).performClick();
		assertEquals("预约交车需提前一个小时", ShadowToast.getTextOfLatestToast());
		String inAnHour = text(p, R.id.order_commitorder_park_review_txt);
		assertInAnHour(inAnHour);

		p.findViewById(R.id.order_commitorder_iswash_true).performClick();
		p.findViewById(R.id.order_commitorder_wash_fine).performClick();
		p.findViewById(R.id.order_commitorder_commit).performClick();
		// settle lets the commit request finish before the next intent is read.
		settle();
		Intent to = next();
		assertEquals(SystemResponseActivity.class.getName(), to.getComponent().getClassName());
		JsonObject o = info(to.getStringExtra("orderno"));
		// The server record carries the picked plate, the fine wash (精洗) and exactly the time
		// shown on the page.
		assertEquals("2", o.get("draw").getAsString());
		assertEquals("浙B1" + mobile.substring(7), o.get("car.lp").getAsString());
		assertEquals("精洗", o.get("wash.type").getAsString());
		assertEquals(inAnHour, o.get("draw_time").getAsString());
	}

	@Test
	public void orderPageSendsTheNightWashHandOverTimeAndQuickWashOpensPagesByTypeAndRefuses() throws Exception {
		// the night wash's hand-over row takes tomorrow's time; the quick wash is sent untapped
		CommitOrderActivity p = open(orderPage(5));
		p.findViewById(R.id.order_commitorder_wash_time_give_la).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// One step up on the days wheel moves the hand-over time to tomorrow, so it can't match
		// the get-time row.
		d.findViewById(R.id.time_days).findViewById(R.id.increment).performClick();
		d.findViewById(R.id.bt_conftime).performClick();
		String give = text(p, R.id.order_commitorder_wash_time_give_txt);
		assertNotEquals(give, text(p, R.id.order_commitorder_wash_time_get_txt));
		EditText phone = (EditText) p.findViewById(R.id.order_commitorder_phone_edt);
		// An empty phone is refused by a toast before any request is sent.
		phone.setText("");
		p.findViewById(R.id.order_commitorder_commit).performClick();
		assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
		phone.setText(mobile);
		p.findViewById(R.id.order_commitorder_commit).performClick();
		settle();
		JsonObject o = info(next().getStringExtra("orderno"));
		// The shown time is parsed with the loose pattern y-M-d H:m and re-formatted zero-padded.
		// The comparison with draw_time therefore holds whether or not the page pads its digits.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("y-M-d H:m").parse(give)), o.get("draw_time").getAsString());
		// No wash button was tapped, yet the order still carries 快洗.
		assertEquals("快洗", o.get("wash.type").getAsString());

		// On operation 4, turning parking on shows the price passed in as the "price" extra.
		CommitOrderActivity wash = open(orderPage(4));
		wash.findViewById(R.id.order_commitorder_ispark_true).performClick();
		assertEquals("5元/小时", text(wash, R.id.order_commitorder_wash_park_price_txt));
		wash.findViewById(R.id.order_commitorder_commit).performClick();
		settle();
		// This commit goes straight to the driver page, with no waiting page in between.
		assertEquals(FitDriverActivity.class.getName(), next().getComponent().getClassName());
		// Operation 2 with storeid, park_time and park_price extras is a store order, and its
		// commit leads to payment.
		open(page(CommitOrderActivity.class, "operation", 2, "storeid", "S01", "park_time", "20:00~08:00", "park_price", "20", "lat", "30.28",
				"lng", "120.15", "address", "文三路")).findViewById(R.id.order_commitorder_commit).performClick();
		settle();
		assertEquals(OrderPayActivity.class.getName(), next().getComponent().getClassName());

		// Every car the user owns is removed, so the next commit has no car to send.
		for (JsonElement car : api("api=car.manage&action=list&sid=" + sid).getAsJsonObject("body").getAsJsonArray("list"))
			api("api=car.manage&action=remove&sid=" + sid + "&carno=" + car.getAsJsonObject().get("carno").getAsString());
		// With no car, the page refuses the order with a toast and starts no request.
		open(orderPage(1)).findViewById(R.id.order_commitorder_commit).performClick();
		assertEquals("请选择需要服务的车辆", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeOffersTheOrderInProgressAndOpensThePageItsStateCallsFor() throws Exception {
		// types 0 leaves an open order for Home to find.
		String no = order(0, "");
		open(page(HomeActivity.class));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Home asks with a dialog. Its confirm button opens the waiting page for that same order.
		assertEquals("您有订单正在进行中,是否直接进入?", ((TextView) d.findViewById(R.id.ui_alertdialog_txt)).getText().toString());
		d.findViewById(R.id.ui_alertdialog_sure_btn).performClick();
		Intent to = next();
		assertEquals(SystemResponseActivity.class.getName(), to.getComponent().getClassName());
		assertEquals(no, to.getStringExtra("orderno"));
	}

	@Test
	public void waitingPageShowsTheReservationMovesOnWhenDispatchedAndCancels() throws Exception {
		String no = order(0, "");
		SystemResponseActivity p = open(page(SystemResponseActivity.class, "operation", 0, "orderno", no));
		// The time label is built from the server's draw_time, prefixed with its caption.
		assertEquals("预约时间:" + info(no).get("draw_time").getAsString(), text(p, R.id.order_systemresponse_review_time_txt));
		assertEquals("交车地址:文三路", text(p, R.id.order_systemresponse_address_txt));
		assertEquals("取消订单", text(p, R.id.headbar_info));
		// One step on, the page's own polling notices the change and opens the driver page.
		advance(no, 1);
		Intent[] to = {null};
		// to is a one-element array so the lambda can store the intent it found.
		Backend.waitFor(() -> (to[0] = next()) != null);
		assertEquals(FitDriverActivity.class.getName(), to[0].getComponent().getClassName());
		assertEquals(no, to[0].getStringExtra("orderno"));

		// types 3 is a multiple of 3, so this order gets the appointment 2 hours ahead.
		String other = order(3, "");
		AppRepeatCheck.cancel_repeat(); // the page's onPause, as the next page covers it
		p = open(page(SystemResponseActivity.class, "operation", 3, "orderno", other));
		// The head-bar button cancels after a confirm dialog. The page then finishes, and the
		// server marks iscancel 1.
		p.findViewById(R.id.headbar_info).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确认取消当前订单？", ((TextView) d.findViewById(R.id.ui_alertdialog_txt)).getText().toString());
		d.findViewById(R.id.ui_alertdialog_sure_btn).performClick();
		settle();
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertTrue(p.isFinishing());
		assertEquals("1", info(other).get("iscancel").getAsString());
	}

	@Test
	public void driverPageSearchesUntilTheDriverArrivesThenShowsHimCallsAndOpensTheScan() throws Exception {
		// An operation 1 commit opens the driver page directly. The order number is taken from
		// that page's intent.
		open(orderPage(1)).findViewById(R.id.order_commitorder_commit).performClick();
		settle();
		Intent driver = next();
		String no = driver.getStringExtra("orderno");
		FitDriverActivity p = open(driver);
		// While no driver is found, the search layout shows with its animation and the route is
		// hidden.
		assertEquals(View.VISIBLE, p.findViewById(R.id.driver_fitdriver_search_la).getVisibility());
		assertTrue(p.findViewById(R.id.driver_fitdriver_search_img).getAnimation() != null);
		assertEquals(View.GONE, p.findViewById(R.id.driver_fitdriver_route).getVisibility());
		assertEquals("取消订单", text(p, R.id.headbar_info));

		// Two steps on, the page shows the driver. fix is given the order's own coordinates before
		// the route is checked.
		advance(no, 2);
		fix(30.28, 120.15);
		JsonObject o = info(no);
		assertEquals(View.VISIBLE, p.findViewById(R.id.driver_fitdriver_route).getVisibility());
		assertEquals(o.get("draw_driver_names").getAsString(), text(p, R.id.driver_fitdriver_name));
		assertEquals(o.get("draw_driver_orders_num").getAsString() + "单", text(p, R.id.driver_fitdriver_ex));
		// The star level is read from the private field controlRating by reflection, so renaming
		// that field breaks this line.
		assertEquals(o.get("draw_driver_score").getAsInt(), ((AppControlRating<?>) ReflectionHelpers.getField(p, "controlRating")).getStarLevel());
		// Exactly one polyline is expected: the drawn route.
		assertEquals(1, map(p, R.id.driver_fitdriver_map).getPolylines().size());

		p.findViewById(R.id.driver_fitdriver_phone).performClick();
		// The phone button asks first. Confirming starts ACTION_CALL to the driver's tel: number.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ui_alertdialog_sure_btn).performClick();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + o.get("draw_driver_phone").getAsString(), call.getDataString());
		// The scan button opens the scanner with the order number, so the scan can tie the code to
		// this order.
		p.findViewById(R.id.driver_fitdriver_scanqrcode).performClick();
		Intent scan = next();
		assertEquals(ScanQrcodeActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals(no, scan.getStringExtra("orderno"));
	}

	/** The hand-over as the scan page sends it. */
	void handOver(String no) {
		// Two steps bring the driver. The give call then passes the driver's qrcode read from the
		// order, as the scan page would.
		advance(no, 2);
		api("api=order.manage&action=give&sid=" + sid + "&orderno=" + no + "&qrcode=" + info(no).get("draw_driver_qrcode").getAsString());
	}

	@Test
	public void driverPageShowsTheOrderCodeAtTheReturnAndOpensPayOnceReturned() throws Exception {
		String no = order(1, "");
		handOver(no);
		advance(no, 1);
		// The return is reserved as "now" at the same spot, and two steps later the page is opened
		// with action "get".
		api("api=order.manage&action=reserve&sid=" + sid + "&orderno=" + no + "&type=now&regionno=R01&return_lng=120.15&return_lat=30.28&return_address=x");
		advance(no, 2);
		// A controller, rather than open(), is kept so the test can pause and resume the page.
		ActivityController<FitDriverActivity> c = Robolectric.buildActivity(FitDriverActivity.class,
				page(FitDriverActivity.class, "operation", 1, "orderno", no, "action", "get")).setup();
		settle();
		FitDriverActivity p = c.get();
		// In the get phase the scan button reads as a pick-up voucher, and the head bar cancels
		// the reservation.
		assertEquals("取车\n凭证", text(p, R.id.driver_fitdriver_scanqrcode));
		assertEquals("取消预约", text(p, R.id.headbar_info));
		boolean parked = false;
		// The parked car is found by its marker title among those on screen.
		for (Marker m : map(p, R.id.driver_fitdriver_map).getMapScreenMarkers()) parked |= "您的爱车停放位置".equals(m.getTitle());
		assertTrue(parked);

		// Tapping the button now shows the order code as an image instead of opening the scanner.
		p.findViewById(R.id.driver_fitdriver_scanqrcode).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.driver_fitdriver_qrcode_la).getVisibility());
		assertTrue(((ImageView) p.findViewById(R.id.driver_fitdriver_qrcode_img)).getDrawable() != null);
		c.pause().resume(); // away and back with the code still shown: the page still waits for the return
		settle();
		// The last step finishes the return. The page's polling then opens payment for the order.
		advance(no, 1);
		Intent[] to = {null};
		Backend.waitFor(() -> (to[0] = next()) != null);
		assertEquals(OrderPayActivity.class.getName(), to[0].getComponent().getClassName());
		assertEquals(no, to[0].getStringExtra("orderno"));
	}

	@Test
	public void scanningTheDriversCodeHandsTheCarOverAndTheDonePageLeadsToTheDetail() throws Exception {
		String no = order(1, "");
		advance(no, 2);
		ScanQrcodeActivity s = open(page(ScanQrcodeActivity.class, "operation", 1, "orderno", no));
		// A code of the wrong driver is refused by a toast and hands nothing over.
		scan(s, "driver=X99");
		assertEquals("二维码与司机不符", ShadowToast.getTextOfLatestToast());
		// The driver's own code sets draw to 1 and opens the done page.
		scan(s, info(no).get("draw_driver_qrcode").getAsString());
		assertEquals("1", info(no).get("draw").getAsString());
		Intent done = next();
		assertEquals(TransmitCarActivity.class.getName(), done.getComponent().getClassName());

		TransmitCarActivity t = open(done);
		assertEquals(null, next()); // the done page stays a while first
		Intent[] to = {null};
		// After its delay the done page moves on to the detail page by itself.
		Backend.waitFor(() -> (to[0] = next()) != null);
		assertEquals(OrderDetailActivity.class.getName(), to[0].getComponent().getClassName());
		assertEquals(no, to[0].getStringExtra("orderno"));
		// The head-bar button also opens the detail page at once.
		t.findViewById(R.id.headbar_info).performClick();
		assertEquals(OrderDetailActivity.class.getName(), next().getComponent().getClassName());
		Spanned sp = (Spanned) ((TextView) t.findViewById(R.id.order_transmitcar_txt)).getText();
		// The first clickable span in the notice opens the contract page with the url
		// common/contract.html.
		sp.getSpans(0, sp.length(), ClickableSpan.class)[0].onClick(t.findViewById(R.id.order_transmitcar_txt));
		Intent contract = next();
		assertEquals(ContractActivity.class.getName(), contract.getComponent().getClassName());
		assertEquals("common/contract.html", contract.getStringExtra("url"));
	}

	@Test
	public void detailShowsTheOrderFollowsTheDriverContinuesParkingAndLeadsToGettingTheCar() throws Exception {
		// types 4 is not a multiple of 3, so the appointment is now.
		String no = order(4, "");
		handOver(no);
		Intent detail = page(OrderDetailActivity.class, "operation", 4, "orderno", no);
		OrderDetailActivity p = open(detail);
		assertEquals(no, text(p, R.id.order_orderdetail_no_txt));
		assertEquals("浙A1" + mobile.substring(7), text(p, R.id.order_orderdetail_plate_txt));
		assertEquals("文三路", text(p, R.id.order_orderdetail_address_txt));
		// The driver phone row shows a fixed service number, not the driver's number.
		assertEquals("400-800-8000", text(p, R.id.order_orderdetail_driver_phone_txt));
		assertEquals("普洗  30元", text(p, R.id.order_orderdetail_wash_txt));
		// The driver marker is created only after the location request returns, hence the wait.
		Backend.waitFor(() -> ReflectionHelpers.getField(p, "marker_driver") != null);
		// The server reports positions in millionths of a degree, so 30280000 becomes 30.28. Both
		// coordinates are compared within 1e-6.
		JsonObject at = api("api=order.driver&action=location&sid=" + sid + "&orderno=" + no + "&uid=" + info(no).get("draw_driverid").getAsString()).getAsJsonObject("body");
		LatLng driver = ((Marker) ReflectionHelpers.getField(p, "marker_driver")).getPosition();
		assertEquals(at.get("lat").getAsDouble() / 1e6, driver.latitude, 1e-6);
		assertEquals(at.get("lng").getAsDouble() / 1e6, driver.longitude, 1e-6);

		// Before the wash is done, getting the car now is refused with a toast.
		p.findViewById(R.id.order_orderdetail_getcar_now).performClick();
		assertEquals("车未洗好，暂不能取车，如果紧急情况，请拨打司机或者客服电话", ShadowToast.getTextOfLatestToast());
		// Continue-parking asks for confirmation, then sets ispark 1 and shows the parking layout.
		p.findViewById(R.id.order_orderdetail_continue_txt).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ui_alertdialog_sure_btn).performClick();
		settle();
		assertEquals("1", info(no).get("ispark").getAsString());
		assertEquals(View.VISIBLE, p.findViewById(R.id.order_orderdetail_park_la).getVisibility());

		// Three steps on, a fresh detail page shows the parking fee and the parked-car marker.
		advance(no, 3);
		AppRepeatCheck.cancel_repeat(); // the page's onPause, as the next page covers it
		OrderDetailActivity q = open(detail);
		assertEquals(info(no).get("park.fee").getAsString() + "元", text(q, R.id.order_orderdetail_park_fee_txt));
		boolean parked = false;
		for (Marker m : map(q, R.id.order_orderdetail_map).getMapScreenMarkers()) parked |= "您的爱车停放位置".equals(m.getTitle());
		assertTrue(parked);
		// The two get-car buttons open the same page, with action "now" and "reserve".
		q.findViewById(R.id.order_orderdetail_getcar_now).performClick();
		Intent now = next();
		assertEquals(GetCarActivity.class.getName(), now.getComponent().getClassName());
		assertEquals("now", now.getStringExtra("action"));
		q.findViewById(R.id.order_orderdetail_getcar_review).performClick();
		assertEquals("reserve", next().getStringExtra("action"));
	}

	/** Moves the map centre and lets the address, region and marker settle. */
	static void centre(Activity a, int map, double lat, double lng) {
		// The camera move is what the page reacts to; a marker drag is not needed.
		map(a, map).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
		settle();
		// Idling the main looper 2 s runs the work the page posted with a delay after the move, so
		// the address, region and marker text settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void getCarTakesTheCentresAddressAndRegionThenReservesTheReturn() throws Exception {
		String no = order(1, "");
		handOver(no);
		advance(no, 1);
		GetCarActivity p = open(page(GetCarActivity.class, "operation", 1, "orderno", no, "action", "reserve"));
		// The default pick-up time is now + 1 h.
		assertInAnHour(text(p, R.id.order_getcar_time_txt));

		// The same Marker object is kept throughout. Its snippet is rewritten each time the centre
		// lands in another region.
		Marker c = (Marker) ReflectionHelpers.getField(p, "marker_center");
		// This point lies in a priced region, so the snippet shows that region's hourly rate and
		// cap.
		centre(p, R.id.order_getcar_map, 30.32, 120.16);
		assertEquals("       4元/小时  25元封顶", c.getSnippet());
		// This point lies in no region. The snippet says so, and picking is refused with the same
		// text.
		centre(p, R.id.order_getcar_map, 30.40, 120.30);
		assertEquals("       该区域暂不支持小蜜服务", c.getSnippet());
		p.findViewById(R.id.order_getcar_pick).performClick();
		settle();
		assertEquals("该区域暂不支持小蜜服务", ShadowToast.getTextOfLatestToast());

		p.findViewById(R.id.order_getcar_address_la).performClick();
		((EditText) p.findViewById(R.id.order_getcar_search_key)).setText("黄龙");
		p.findViewById(R.id.order_getcar_search_btn).performClick();
		settle();
		ListView list = (ListView) p.findViewById(R.id.order_getcar_position_search_list);
		list.performItemClick(null, 1, 0);
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("       5元/小时  30元封顶", c.getSnippet());
		String address = text(p, R.id.order_getcar_address_txt);
		assertEquals(c.getTitle(), address);

		p.findViewById(R.id.order_getcar_time_la).performClick();
		// Confirming the default time brings the tip, because the page holds times at least one
		// hour ahead.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_conftime).performClick();
		assertEquals("预约取车需要提前一个小时", ShadowToast.getTextOfLatestToast());
		// Picking reserves the return. The server gets return 2 and the chosen address, and the
		// waiting page opens.
		p.findViewById(R.id.order_getcar_pick).performClick();
		settle();
		Intent waiting = next();
		assertEquals(SystemResponseActivity.class.getName(), waiting.getComponent().getClassName());
		JsonObject o = info(no);
		assertEquals("2", o.get("return").getAsString());
		assertEquals(address, o.get("return_address").getAsString());

		SystemResponseActivity w = open(waiting);
		// The waiting page labels the pick-up address. Cancelling there sets return back to 0.
		assertEquals("取车地址:" + address, text(w, R.id.order_systemresponse_address_txt));
		w.findViewById(R.id.headbar_info).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ui_alertdialog_sure_btn).performClick();
		settle();
		assertEquals("已取消预约", ShadowToast.getTextOfLatestToast());
		assertEquals("0", info(no).get("return").getAsString());

		// In "now" mode, picking at a supported spot opens the driver page at once, and return is
		// 2 again.
		GetCarActivity now = open(page(GetCarActivity.class, "operation", 1, "orderno", no, "action", "now"));
		centre(now, R.id.order_getcar_map, 30.28, 120.15);
		now.findViewById(R.id.order_getcar_pick).performClick();
		settle();
		assertEquals(FitDriverActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("2", info(no).get("return").getAsString());
	}

	@Test
	public void aPaidHomeParkOrderOpensTheShuttlePageWithItsTitleAndColours() throws Exception {
		// A store order (types 2, store S01), moved one step, is what Home offers to resume.
		advance(order(2, "&storeid=S01"), 1);
		open(page(HomeActivity.class));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ui_alertdialog_sure_btn).performClick();
		ShuttleCarActivity s = open(next());
		assertEquals("短驳车", text(s, R.id.headbar_title));
		// Both the head bar and the system bar use R.color.m as a plain ColorDrawable.
		int pink = s.getResources().getColor(R.color.m);
		assertEquals(pink, ((ColorDrawable) s.findViewById(R.id.headbar).getBackground()).getColor());
		assertEquals(pink, ((ColorDrawable) s.findViewById(R.id.shuttle_car_systembar).getBackground()).getColor());
		// A centre marker must exist once the page is up.
		assertTrue(ReflectionHelpers.getField(s, "marker_center") != null);
	}

	@Test
	public void aDrivingRouteGoesToJsonAndBack() {
		// got is a one-element array so the anonymous listener can hand back the result.
		DriveRouteResult[] got = {null};
		RouteSearch search = new RouteSearch(RuntimeEnvironment.getApplication());
		search.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
			public void onDriveRouteSearched(DriveRouteResult r, int rCode) { got[0] = r; }
			public void onBusRouteSearched(BusRouteResult r, int rCode) {}
			public void onWalkRouteSearched(WalkRouteResult r, int rCode) {}
		});
		// The query asks for a drive from 30.27/120.14 to 30.28/120.15.
		search.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(new LatLonPoint(30.27, 120.14),
				new LatLonPoint(30.28, 120.15)), 0, null, null, ""));
		// Backend.idle lets the async search deliver its callback before got[0] is read.
		Backend.idle();
		// Path 0 is written to JSON. Its start latitude and end longitude must match the query's
		// points.
		String json = AppAMapRouteTransform.DriveRoute2Json(got[0], 0);
		assertEquals(30.27, AppAMapRouteTransform.getStartPoint(json).getLatitude(), 1e-9);
		assertEquals(120.15, AppAMapRouteTransform.getEndPoint(json).getLongitude(), 1e-9);
		// The steps and every polyline point of the first path must survive the round trip to
		// within 1e-9.
		List<DriveStep> was = got[0].getPaths().get(0).getSteps(), back = AppAMapRouteTransform.json2DrivePath(json).getSteps();
		assertEquals(was.size(), back.size());
		for (int k = 0; k < was.size(); k++) for (int i = 0; i < was.get(k).getPolyline().size(); i++) {
			assertEquals(was.get(k).getPolyline().get(i).getLatitude(), back.get(k).getPolyline().get(i).getLatitude(), 1e-9);
			assertEquals(was.get(k).getPolyline().get(i).getLongitude(), back.get(k).getPolyline().get(i).getLongitude(), 1e-9);
		}
	}
}
