/*
 * Robolectric tests that drive the car list, car detail and create pages, the brand and series
 * picker, the new-user form and the address pages. They run against the Backend stub, which is
 * started before each test. The addCar, cars and addAddress helpers create and read records over
 * the API. That lets each test check UI actions against what the server stored, not only against
 * what the screen shows. Most tests sign up with newUser first. They call settle after each action
 * that makes a request, before any assertion.
 */
package soltarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soltarex.app.Backend.api;
import static soltarex.app.Backend.body;
import static soltarex.app.Backend.enc;
import static soltarex.app.Backend.fix;
import static soltarex.app.Backend.map;
import static soltarex.app.Backend.newUser;
import static soltarex.app.Backend.open;
import static soltarex.app.Backend.settle;
import static soltarex.app.Backend.sid;
import static soltarex.app.Backend.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import soltarex.app.model.Car;
import soltarex.app.page.account.NewUserActivity;
import soltarex.app.page.my.address.AddressActivity;
import soltarex.app.page.my.address.SetAddressActivity;
import soltarex.app.page.my.car.CarActivity;
import soltarex.app.page.my.car.CarCreateActivity;
import soltarex.app.page.my.car.CarCreateSelectModelActivity;
import soltarex.app.page.my.car.CarDetailActivity;
import soltarex.app.page.my.car.translation.PinyinComparator;
import stub.server.StubServer;
import vdcs.app.AppUA;

/** Cars, the model picker, the new-user page, addresses. */
@RunWith(RobolectricTestRunner.class)
public class CarTest {

	@Before
	public void setUp() {
		// Runs before every test. Each test then creates its own user, so its cars and addresses
		// start from that user's empty account.
		Backend.start();
	}

	/**
	 * Creates a car for the current session with a fixed model and colour and the given plate,
	 * URL-encoding the Chinese values. It returns the "carno" field of the reply body. The detail
	 * test relies on the fixed model "大众-迈腾" and colour "白色".
	 */
	String addCar(String lp) {
		return body(api("api=car.manage&action=create&sid=" + sid() + "&model=" + enc("大众-迈腾") + "&color=" + enc("白色") + "&lp=" + enc(lp)), "carno");
	}

	/**
	 * Reads the signed-in user's cars straight from the server, up to 50 entries. Tests use it to
	 * confirm that a UI action reached the backend, independent of what the list shows.
	 */
	JsonArray cars() {
		return api("api=car.manage&action=list&listnum=50&sid=" + sid()).getAsJsonObject("body").getAsJsonArray("list");
	}

	/**
	 * Asks the adapter for a fresh view with no view to recycle. The row then reflects the
	 * adapter's current data even if the ListView never laid that position out.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Eleven cars span two pages. The footer loads the second page. A long-press deletes after
	 * confirmation, a tap on the grey icon makes a car the default, and a plain tap passes the
	 * carno to the detail page.
	 */
	@Test
	public void carListPagesSetsTheDefaultDeletesAfterConfirmAndOpensDetail() {
		newUser();
		String first = addCar("浙B00000");
		// Adds plates 浙B00001 to 浙B00010 through the %05d pattern, so the user has 11 cars in
		// total.
		for (int i = 1; i <= 10; i++) addCar(String.format("浙B%05d", i));
		CarActivity page = Robolectric.buildActivity(CarActivity.class).setup().get();
		settle();
		ListView list = (ListView) page.findViewById(R.id.lv_mycar);
		// The adapter count includes two rows that are not cars; data rows start at position 1.
		// The first page shows 10 of the 11 cars.
		assertEquals(10, list.getAdapter().getCount() - 2);
		View more = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		// Clicking the footer content fetches the next page, which brings the count of car rows to
		// 11.
		more.performClick();
		settle();
		assertEquals(11, list.getAdapter().getCount() - 2);
		View r1 = row(list, 1);
		assertEquals("浙B00000", ((TextView) r1.findViewById(R.id.tv_breakcarnum)).getText().toString());
		// After both pages load, row 1 holds the first car added, and it carries the default mark.
		assertEquals(View.VISIBLE, r1.findViewById(R.id.item_car_default_img).getVisibility());

		// Calls the long-click listener directly on row 11, the last car row. The test expects
		// that call to open the delete confirmation.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 11), 11, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("删除该爱车信息吗？", ((TextView) d.findViewById(R.id.ui_alertdialog_txt)).getText().toString());
		d.findViewById(R.id.ui_alertdialog_sure_btn).performClick();
		settle();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(10, list.getAdapter().getCount() - 2);
		assertEquals(10, cars().size());

		// Row 2 is the second car. Because car rows are offset by one, it matches index 1 of the
		// server list that the next assertion checks.
		row(list, 2).findViewById(R.id.item_car_default_img_g).performClick();
		settle();
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.item_car_default_img).getVisibility());
		assertEquals(1, cars().get(1).getAsJsonObject().get("isdefault").getAsInt());

		// Row 1 is the first car added, so the detail intent must carry the carno returned by the
		// first addCar call.
		list.performItemClick(row(list, 1), 1, 0);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(CarDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(first, next.getStringExtra("carno"));
	}

	/**
	 * With no cars, the empty view shows and the header link opens the create page with action
	 * "create". In select mode, tapping a car hands its carno and plate to the static selector and
	 * closes the page.
	 */
	@Test
	public void selectModeHandsTheCarBackAndNoCarsShowsTheEmptyViewAndTheAddLink() {
		newUser();
		CarActivity empty = Robolectric.buildActivity(CarActivity.class).setup().get();
		settle();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.my_car_no_message).getVisibility());
		empty.findViewById(R.id.headbar_info).performClick();
		Intent add = shadowOf(empty).getNextStartedActivity();
		assertEquals(CarCreateActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("create", add.getStringExtra("action"));

		String carno = addCar("浙C12345");
		// Uses an array so the lambda can record both values while the captured variable stays
		// effectively final.
		final String[] picked = new String[2];
		// The selector is set statically before the page is built. The select-mode row tap reports
		// to it instead of opening detail.
		CarActivity.setCarSelector((no, plate) -> { picked[0] = no; picked[1] = plate; });
		Intent select = new Intent().putExtra("action", "select").putExtra("operation", 1);
		CarActivity page = Robolectric.buildActivity(CarActivity.class, select).setup().get();
		settle();
		assertEquals(View.GONE, page.findViewById(R.id.my_car_no_message).getVisibility());
		ListView list = (ListView) page.findViewById(R.id.lv_mycar);
		list.performItemClick(row(list, 1), 1, 0);
		assertEquals(carno, picked[0]);
		assertEquals("浙C12345", picked[1]);
		assertTrue(page.isFinishing());
	}

	/**
	 * Copies only the extras of an intent the page under test started, so the next page can be
	 * built from exactly what its caller passed.
	 */
	static Intent extras(Intent started) {
		return new Intent().putExtras(started.getExtras());
	}

	/** Picks row n of the list in the latest MaterialDialog. */
	static void pickInDialog(int n) {
		// The dialog's list is taken as the first child of its contentView. The row view comes
		// from the adapter, and the item click uses n as both position and id.
		ListView l = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.contentView)).getChildAt(0);
		l.performItemClick(l.getAdapter().getView(n, null, l), n, n);
	}

	/**
	 * The detail page shows the stored car. Its edit link opens the create page, filled in and
	 * split into province and plate. After a save, the new values appear only once the detail page
	 * is paused and resumed.
	 */
	@Test
	public void detailShowsTheCarAndItsEditLinkOpensTheFilledEditPageWhoseSaveShowsOnReturn() {
		newUser();
		String carno = addCar("浙D12345");
		ActivityController<CarDetailActivity> c = Robolectric.buildActivity(CarDetailActivity.class,
				new Intent().putExtra("carno", carno).putExtra("action", "modify")).setup();
		settle();
		CarDetailActivity detail = c.get();
		assertEquals("大众-迈腾", text(detail, R.id.tv_cartype));
		assertEquals("浙D12345", text(detail, R.id.tv_carnum));
		assertEquals("白色", text(detail, R.id.tv_carcolor));

		detail.findViewById(R.id.headbar_info).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(CarCreateActivity.class.getName(), edit.getComponent().getClassName());
		CarCreateActivity page = Robolectric.buildActivity(CarCreateActivity.class, extras(edit)).setup().get();
		settle();
		assertEquals("修改爱车信息", text(page, R.id.headbar_title));
		assertEquals("浙", text(page, R.id.car_create_plate_province_txt));
		assertEquals("D12345", text(page, R.id.car_create_lp));
		assertEquals("白色", text(page, R.id.car_create_color));

		((EditText) page.findViewById(R.id.car_create_lp)).setText("e54321");
		// Row 0 of the colour dialog gives 黑色, as the detail page shows at the end. The lower-case
		// plate comes back as E54321.
		page.findViewById(R.id.car_create_color_select).performClick();
		pickInDialog(0);
		page.findViewById(R.id.my_car_create_save_txt).performClick();
		settle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());

		// Pausing and resuming the still-open detail page is what brings the edited car onto it.
		// The page is expected to reload on resume.
		c.pause().resume();
		settle();
		assertEquals("浙E54321", text(detail, R.id.tv_carnum));
		assertEquals("黑色", text(detail, R.id.tv_carcolor));
	}

	/**
	 * Save checks its fields in order: model, then plate, then colour. Each missing field gives
	 * its own toast. The plate field upper-cases what is typed, and the chosen province is put in
	 * front of the plate on save.
	 */
	@Test
	public void createTakesModelProvinceUpperCasePlateAndColourAndRefusesWhatIsMissing() {
		newUser();
		CarCreateActivity page = Robolectric.buildActivity(CarCreateActivity.class,
				new Intent().putExtra("operation", 0)).setup().get(); // no action: a new car
		// One save view is clicked repeatedly. Each click should stop at the first field still
		// missing.
		View save = page.findViewById(R.id.my_car_create_save_txt);
		save.performClick();
		assertEquals("请选择车辆型号", ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.car_create_model_select).performClick();
		Intent picker = shadowOf(page).getNextStartedActivity();
		assertEquals(CarCreateSelectModelActivity.class.getName(), picker.getComponent().getClassName());
		// Opens the picker on its own only to check that it lists brands: item 0 is a letter row,
		// so the first brand is at position 1.
		ListView shown = (ListView) open(picker).findViewById(R.id.carbrand_lv);
		assertEquals("奥迪", ((Car) shown.getAdapter().getItem(1)).getName());
		// Hands back a picker result by hand instead of driving the picker. The model id and
		// display name both come from this intent.
		shadowOf(page).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("model", "9-1").putExtra("model_name", "丰田-凯美瑞"));
		assertEquals("丰田-凯美瑞", text(page, R.id.car_create_model));

		EditText lp = (EditText) page.findViewById(R.id.car_create_lp);
		// Five characters after the province are refused with the plate toast. The test then uses
		// six.
		lp.setText("a1234");
		save.performClick();
		assertEquals("请输入正确车牌信息", ShadowToast.getTextOfLatestToast());
		lp.setText("a12345");
		// The field upper-cases the text as soon as it is set, before any save.
		assertEquals("A12345", lp.getText().toString());
		save.performClick();
		assertEquals("请选择车辆颜色", ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.car_create_plate_province_la).performClick();
		// Row 14 of the province dialog is 浙, so the stored plate becomes 浙A12345.
		pickInDialog(14);
		assertEquals("浙", text(page, R.id.car_create_plate_province_txt));
		page.findViewById(R.id.car_create_color_select).performClick();
		pickInDialog(4);
		assertEquals("红色", text(page, R.id.car_create_color));
		save.performClick();
		settle();
		assertTrue(page.isFinishing());
		JsonObject car = cars().get(0).getAsJsonObject();
		assertEquals("浙A12345", car.get("lp").getAsString());
		assertEquals("丰田-凯美瑞 红色", car.get("model").getAsString() + " " + car.get("color").getAsString());
	}

	/**
	 * Builds a touch event at (x, y) with zero down and event times and no meta state. The index
	 * and swipe checks only read the position.
	 */
	static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	/**
	 * Brands are sorted by pinyin under letter header rows. Touching the side index jumps to a
	 * letter. A brand tap opens its series, a sideways drag hides them, and a series tap returns
	 * "brand-series" with the model id. An empty brand list from the server leaves the list empty.
	 */
	@Test
	public void pickerSortsBrandsByPinyinUnderLettersAndReturnsBrandAndSeries() throws Exception {
		newUser();
		NewUserActivity from = Robolectric.buildActivity(NewUserActivity.class).setup().get();
		from.findViewById(R.id.account_newuser_cartype_la).performClick();
		CarCreateSelectModelActivity page = open(shadowOf(from).getNextStartedActivity());
		ListView brands = (ListView) page.findViewById(R.id.carbrand_lv);
		StringBuilder shown = new StringBuilder();
		// Reads the first nine items. Headers and brands are interleaved: A 0, 奥迪 1, B 2, brands 3
		// to 7, D 8.
		for (int i = 0; i < 9; i++) shown.append(((Car) brands.getAdapter().getItem(i)).getName()).append(' ');
		assertEquals("A 奥迪 B 宝马 奔驰 本田 别克 比亚迪 D ", shown.toString());

		LinearLayout index = (LinearLayout) page.findViewById(R.id.index_LL);
		assertEquals("A", ((TextView) index.getChildAt(0)).getText().toString());
		// Lets layout run so the index column has a real height before the touch position is
		// computed from it.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Treats the index column as 17 equal-height letter rows. y = 2.5 letters is then the
		// middle of the third row, which shows "D"; there is no C row. The list should jump to the
		// D header at position 8.
		float letter = (float) index.getHeight() / 17;
		index.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, letter * 2.5f));
		assertEquals("D", text(page, R.id.selectedIndex));
		assertEquals(8, brands.getSelectedItemPosition());

		// Taps the brand at position 1, 奥迪. Its series list then opens with "A6L" at position 1.
		brands.performItemClick(null, 1, 1);
		settle();
		ListView series = (ListView) page.findViewById(R.id.car_serial_lv);
		assertEquals(View.VISIBLE, series.getVisibility());
		assertEquals("A6L", ((Car) series.getAdapter().getItem(1)).getName());
		ViewGroup panel = (ViewGroup) series.getParent();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The drag starts 10 pixels inside the series list. It moves 20 pixels, then 0.6 of the
		// list's width to the right, and releases. The one-second idle lets the hide finish before
		// visibility is checked.
		float w = series.getWidth(), x = series.getLeft() + 10;
		panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, 100));
		panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 20, 100));
		panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + w * 0.6f, 100));
		panel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + w * 0.6f, 100));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, series.getVisibility());

		// Reopens the same brand and picks series 1, which must close the page with RESULT_OK, the
		// name "奥迪-A6L" and the model "1-2".
		brands.performItemClick(null, 1, 1);
		settle();
		series.performItemClick(null, 1, 1);
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals("奥迪-A6L", shadowOf(page).getResultIntent().getStringExtra("model_name"));
		assertEquals("1-2", shadowOf(page).getResultIntent().getStringExtra("model"));

		// Two cars share the "#" letter. Their two comparisons must sum to zero, so the order
		// between them does not depend on which one is compared first.
		Car hash = new Car("1", "1号", "#", "", "1", "1"), other = new Car("2", "2号", "#", "", "1", "2");
		assertEquals(0, new PinyinComparator().compare(hash, other) + new PinyinComparator().compare(other, hash));
		// Starts a second stub whose seed data has the brands array replaced by an empty one
		// through the regex. The picker built next is expected to show nothing.
		StubServer none = Backend.seeded("(?s)\"brands\": \\[.*?\n \\],", "\"brands\": [],");
		try {
			brands = (ListView) Robolectric.buildActivity(CarCreateSelectModelActivity.class).setup().get().findViewById(R.id.carbrand_lv);
			settle();
			assertEquals(0, brands.getAdapter().getCount());
		} finally {
			// Stops the extra stub and points Backend back at the shared server even if an
			// assertion failed, so later tests keep the normal data.
			none.stop();
			Backend.point(Backend.server);
		}
	}

	/**
	 * Submit checks in order: name, model, colour, then plate. Once all pass, it stores the name
	 * and gender locally and on the server and creates the first car. With no province picked, the
	 * plate is saved as 沪B12345.
	 */
	@Test
	public void newUserSendsNameGenderAndTheFirstCarAndRefusesWhatIsMissing() {
		newUser();
		NewUserActivity page = Robolectric.buildActivity(NewUserActivity.class).setup().get();
		View submit = page.findViewById(R.id.account_newuser_commit_btn);
		submit.performClick();
		assertEquals("请输入称呼", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.account_newuser_name_edt)).setText("李四");
		submit.performClick();
		assertEquals("请选择车辆型号", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.account_newuser_cartype_la).performClick();
		Intent picker = shadowOf(page).getNextStartedActivity();
		assertEquals(CarCreateSelectModelActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(page).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("model", "7-2").putExtra("model_name", "大众-迈腾"));
		submit.performClick();
		assertEquals("请选择车辆颜色", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.account_newuser_carcolor_la).performClick();
		// Row 1 of the colour dialog gives 白色, which the stored car shows.
		pickInDialog(1);
		EditText plate = (EditText) page.findViewById(R.id.account_newuser_plate_edt);
		plate.setText("b1234");
		submit.performClick();
		assertEquals("请输入正确车辆信息", ShadowToast.getTextOfLatestToast());
		plate.setText("b12345");
		// The female tab is stored as gender "2", both in AppUA and on the server.
		page.findViewById(R.id.account_newuser_female_table).performClick();
		submit.performClick();
		settle();
		assertEquals("信息录入成功", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		// Reads back the values the page saved on the device, to check them next to the server's
		// account info.
		AppUA ua = new AppUA(page);
		assertEquals("李四", ua.get("names"));
		assertEquals("2", ua.get("gender"));
		JsonObject info = api("api=account.info&sid=" + sid()).getAsJsonObject("body");
		assertEquals("李四 2", info.get("names").getAsString() + " " + info.get("gender").getAsString());
		JsonObject car = cars().get(0).getAsJsonObject();
		assertEquals("沪B12345 白色", car.get("lp").getAsString() + " " + car.get("color").getAsString());
	}

	/**
	 * Creates an address of the given type for the current session and returns its "id". The type
	 * goes in raw, the address and summary are URL-encoded, and the coordinates are appended as
	 * Java's double text.
	 */
	String addAddress(String types, String address, String summary, double lat, double lng) {
		return body(api("api=account.address&action=create&sid=" + sid() + "&types=" + types + "&address=" + enc(address)
				+ "&summary=" + enc(summary) + "&lat=" + lat + "&lng=" + lng), "id");
	}

	/**
	 * A home address and one favourite fill the home row and the favourite list, while the company
	 * row stays empty. Each row opens the set page: "modify" with the id and coordinates when an
	 * address exists, otherwise "create".
	 */
	@Test
	public void addressesShowHomeWorkAndFavouritesAndOpenTheSetPageToCreateOrModify() {
		newUser();
		String home = addAddress("home", "文三路100号", "家", 30.278, 120.145);
		String fav = addAddress("fav", "黄龙路1号", "体育馆", 30.269, 120.142);
		AddressActivity page = Robolectric.buildActivity(AddressActivity.class).setup().get();
		settle();
		assertEquals("文三路100号", text(page, R.id.my_address_home_txt));
		assertEquals("", text(page, R.id.my_address_company_txt));
		ListView favs = (ListView) page.findViewById(R.id.my_address_fav_list);
		View r = row(favs, 0);
		assertEquals("体育馆", ((TextView) r.findViewById(R.id.my_address_item_topic_txt)).getText().toString());
		assertEquals("黄龙路1号", ((TextView) r.findViewById(R.id.my_address_item_detail_txt)).getText().toString());

		page.findViewById(R.id.my_address_home_la).performClick();
		Intent i = shadowOf(page).getNextStartedActivity();
		assertEquals(SetAddressActivity.class.getName(), i.getComponent().getClassName());
		// The latitude arrives as the string "30.278", not as a double extra.
		assertEquals("home modify " + home + " 30.278", i.getStringExtra("types") + " " + i.getStringExtra("action") + " "
				+ i.getStringExtra("id") + " " + i.getStringExtra("lat"));
		page.findViewById(R.id.my_address_company_la).performClick();
		i = shadowOf(page).getNextStartedActivity();
		assertEquals("work create", i.getStringExtra("types") + " " + i.getStringExtra("action"));
		favs.performItemClick(r, 0, 0);
		i = shadowOf(page).getNextStartedActivity();
		assertEquals("fav modify " + fav + " 体育馆", i.getStringExtra("types") + " " + i.getStringExtra("action") + " "
				+ i.getStringExtra("id") + " " + i.getStringExtra("summary"));
		page.findViewById(R.id.my_address_fav_add_txt).performClick();
		i = shadowOf(page).getNextStartedActivity();
		assertEquals("fav create", i.getStringExtra("types") + " " + i.getStringExtra("action"));
	}

	/**
	 * A favourite added from the list is named, searched for and picked on the set page. After a
	 * save, the list shows it once the list page is resumed.
	 */
	@Test
	public void setAddressSearchesPicksAPlaceAndSavesANamedFavouriteThatTheListShowsOnReturn() {
		newUser();
		ActivityController<AddressActivity> list = Robolectric.buildActivity(AddressActivity.class).setup();
		settle();
		list.get().findViewById(R.id.my_address_fav_add_txt).performClick();
		SetAddressActivity page = Robolectric.buildActivity(SetAddressActivity.class,
				extras(shadowOf(list.get()).getNextStartedActivity())).setup().get();
		// Pauses the list page after the set page is built, so the later resume matches coming
		// back to it. The resume is where the list is expected to reload.
		list.pause();
		settle();
		assertEquals("添加地址", text(page, R.id.headbar_title));
		EditText topic = (EditText) page.findViewById(R.id.my_setaddress_topic_edt);
		assertTrue(topic.isEnabled());
		topic.setText("商场");

		AutoCompleteTextView key = (AutoCompleteTextView) page.findViewById(R.id.my_setaddress_search_key);
		key.setText("武林");
		// Typing "武林" should fill the autocomplete with two suggestions once Backend.idle lets the
		// search answer arrive.
		Backend.idle();
		assertEquals(2, key.getAdapter().getCount());
		page.findViewById(R.id.my_setaddress_search_btn).performClick();
		Backend.idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.home_position_search_la).getVisibility());
		ListView found = (ListView) page.findViewById(R.id.home_position_search_list);
		View first = row(found, 0);
		// Keeps only the first line of the result text. The place field shows that line after the
		// pick.
		String place = ((TextView) first.findViewById(R.id.park_search_item_txt)).getText().toString().split("\n")[0];
		found.performItemClick(first, 0, 0);
		// Two seconds of idle time let the pick hide the result panel and fill in the place.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.GONE, page.findViewById(R.id.home_position_search_la).getVisibility());
		assertEquals(place, text(page, R.id.my_setaddress_place_txt));

		page.findViewById(R.id.headbar_info).performClick();
		settle();
		assertTrue(page.isFinishing());
		list.resume();
		settle();
		View saved = row((ListView) list.get().findViewById(R.id.my_address_fav_list), 0);
		assertEquals("商场", ((TextView) saved.findViewById(R.id.my_address_item_topic_txt)).getText().toString());
		assertEquals(place, ((TextView) saved.findViewById(R.id.my_address_item_detail_txt)).getText().toString());
	}

	/**
	 * Editing a home address fixes its label as "家" and disables the label field. The my-position
	 * button moves the map to the next location fix and names the place found there. Saving writes
	 * the new address and coordinates but keeps the label.
	 */
	@Test
	public void myPositionMovesToTheFixAndAHomeKeepsItsLabelWhenModified() {
		newUser();
		String home = addAddress("home", "文三路100号", "家", 30.278, 120.145);
		SetAddressActivity page = Robolectric.buildActivity(SetAddressActivity.class, new Intent().putExtra("types", "home")
				.putExtra("action", "modify").putExtra("id", home).putExtra("address", "文三路100号")
				.putExtra("lng", "120.145").putExtra("lat", "30.278")).setup().get();
		settle();
		assertEquals("修改地址", text(page, R.id.headbar_title));
		EditText topic = (EditText) page.findViewById(R.id.my_setaddress_topic_edt);
		assertEquals("家", topic.getText().toString());
		assertTrue(!topic.isEnabled());
		AMap map = map(page, R.id.my_setaddress_map);
		assertEquals(30.278, map.getCameraPosition().target.latitude, 1e-9);

		page.findViewById(R.id.my_setaddress_myposition).performClick();
		// The fix is delivered after the button click. The two-second idle then lets the camera
		// move and the place lookup finish.
		fix(30.2685, 120.1398);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(30.2685, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals("黄龙体育中心", text(page, R.id.my_setaddress_place_txt));

		page.findViewById(R.id.headbar_info).performClick();
		settle();
		assertTrue(page.isFinishing());
		JsonObject saved = api("api=account.address&sid=" + sid()).getAsJsonObject("body").getAsJsonArray("home").get(0).getAsJsonObject();
		assertEquals("黄龙体育中心 家 30.2685 120.1398", saved.get("address").getAsString() + " " + saved.get("summary").getAsString()
				+ " " + saved.get("lat").getAsString() + " " + saved.get("lng").getAsString());
	}
}
