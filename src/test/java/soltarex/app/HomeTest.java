/*
 * Robolectric tests for the home map page, its mode tabs, go button, park markers and address
 * shortcuts, for the place search page with its history and collection tabs, and for the park
 * review and order pages. All of them run against the Backend stub. The user helper signs up and
 * saves addresses, and home builds the page and settles its requests. The centre helper waits,
 * then reads the marker's info window, and markers filters map markers by icon resource. Tests
 * feed a location fix or move the camera, then check the texts, colours and intents that follow.
 */
package soltarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soltarex.app.Backend.fix;
import static soltarex.app.Backend.map;
import static soltarex.app.Backend.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import soltarex.app.page.HomeActivity;
import soltarex.app.page.my.address.AddressActivity;
import soltarex.app.page.order.CommitOrderActivity;
import soltarex.app.page.order.OrderActivity;
import soltarex.app.page.park.ParkDetailActivity;
import soltarex.app.page.park.ParkReviewActivity;
import soltarex.app.page.search.LocationActivity;

/** The home map, its go button, parks, shortcuts; the place search; park review and order pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The Robolectric application, used to read colours and build intents.
	 */
	Context app;

	@Before
	public void setUp() {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** A new user, signed in, with the addresses given as "types,lat,lng,address" saved. */
	static String user(String... addresses) throws Exception {
		// Each spec is "types,lat,lng,address". It is split on commas, so an address must not
		// contain one. The type also becomes the summary, which is why a favourite shows as "fav"
		// in the collection tab.
		Backend.newUser();
		String sid = Backend.sid();
		for (String a : addresses) {
			String[] f = a.split(",");
			Backend.api("api=account.address&action=create&sid=" + sid + "&types=" + f[0] + "&lat=" + f[1] + "&lng=" + f[2]
					+ "&summary=" + f[0] + "&address=" + Backend.enc(f[3]));
		}
		return sid;
	}

	static HomeActivity home() {
		// setup runs the whole start-up sequence, and settle lets its first requests answer before
		// the caller looks at the page.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Backend.settle();
		return home;
	}

	/** Lets the centre marker settle; its info window's two texts, "address|price". */
	static String centre(HomeActivity home) {
		// Runs the main looper for two seconds so the centre marker can move and its address and
		// price lookups can finish. The info window is read from the map view's first child.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View window = ((ViewGroup) home.findViewById(R.id.home_map)).getChildAt(0);
		return text(window, R.id.map_info_window_address_txt) + "|" + text(window, R.id.map_info_window_price_txt);
	}

	static List<Marker> markers(AMap map, int icon) {
		List<Marker> l = new ArrayList<Marker>();
		// Keeps only the markers drawn with the given icon resource, which separates parks from
		// home and work markers. A selected park switches to the big icon and so drops out of a
		// marker_park filter.
		for (Marker m : map.getMapScreenMarkers()) if (m.getIcon().getResId() == icon) l.add(m);
		return l;
	}

	int color(View v) {
		// Throws ClassCastException if the view's background is not a plain colour.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	/**
	 * The map draws two regions. The centre's address and price come from the fix, and the go
	 * button only accepts clicks inside a region. The wash and park tabs swap the button text, the
	 * bar colour and the second row's labels.
	 */
	@Test
	public void theMapShowsModesRegionsAndTheCentresAddressAndPrice() {
		Backend.signIn();
		HomeActivity home = home();
		assertEquals(2, map(home, R.id.home_map).getPolygons().size());
		TextView go = (TextView) home.findViewById(R.id.home_go);
		assertEquals("即时\n停车", go.getText().toString());

		fix(30.27, 120.14);
		assertEquals("黄龙路3号|5元/小时  30元封顶", centre(home));
		assertTrue(go.isClickable());
		// Moving the camera outside the regions gives the no-service text in place of a price and
		// makes the go button not clickable.
		map(home, R.id.home_map).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(30.40, 120.30)));
		assertEquals("天城路3号|该区域暂不支持小蜜服务", centre(home));
		assertFalse(go.isClickable());

		home.findViewById(R.id.home_table1_wash).performClick();
		int blue = app.getResources().getColor(R.color.m_b);
		assertEquals("预约\n洗车", go.getText().toString());
		assertEquals(blue, color(home.findViewById(R.id.home_table1_la)));
		assertEquals("过夜洗车", text(home.getWindow().getDecorView(), R.id.home_table2_home_txt));
		assertEquals(blue, ((TextView) home.findViewById(R.id.home_table2_reserve_txt)).getCurrentTextColor());
		home.findViewById(R.id.home_table2_now_la).performClick();
		assertEquals("即时\n洗车", go.getText().toString());
		home.findViewById(R.id.home_table1_park).performClick();
		assertEquals("预约停车", text(home.getWindow().getDecorView(), R.id.home_table2_reserve_txt));
		assertEquals(app.getResources().getColor(R.color.m), color(home.findViewById(R.id.home_table1_la)));
	}

	@Test
	public void theGoButtonOpensTheOrderPageWithTheCentreOrTipsWithoutAnAddress() {
		Backend.signIn();
		// Built without setup and before any location fix, so the go button has no centre address
		// and should only show the locating toast.
		HomeActivity early = Robolectric.buildActivity(HomeActivity.class).create().start().resume().get();
		early.findViewById(R.id.home_go).performClick();
		assertEquals("定位中，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(Backend.nextStarted());

		HomeActivity home = home();
		fix(30.27, 120.14);
		centre(home);
		home.findViewById(R.id.home_go).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(CommitOrderActivity.class.getName(), next.getComponent().getClassName());
		Bundle b = next.getExtras();
		// The price, region, address and coordinates of the centre go to the order page as
		// strings, and the operation goes as the int 1.
		assertEquals("5元/小时  30元封顶|R01|30.27|120.14|黄龙路3号|1", b.getString("price") + "|" + b.getString("regionno") + "|"
				+ b.getString("lat") + "|" + b.getString("lng") + "|" + b.getString("address") + "|" + b.getInt("operation"));
	}

	@Test
	public void theHomeParkTabShowsParksWhoseCardOpensDetailAndOrder() {
		Backend.signIn();
		HomeActivity home = home();
		// The fix lands exactly on the first park, so the card should show a distance of 96m.
		fix(30.281, 120.151);
		centre(home);
		home.findViewById(R.id.home_table2_home_la).performClick();
		Backend.settle();
		List<Marker> parks = markers(map(home, R.id.home_map), R.drawable.marker_park);
		assertEquals(4, parks.size());
		Marker first = parks.get(0);
		assertEquals(30.281, first.getPosition().latitude, 1e-9);
		// Tapping the marker shows the park card and swaps the marker to the big icon.
		first.performClick();
		View card = home.findViewById(R.id.home_homepark_la);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals("文三路停车场|20:00~08:00|120|杭州市西湖区文三路120号|96m", text(card, R.id.home_homepark_detail_name_txt) + "|"
				+ text(card, R.id.home_homepark_detail_time_txt) + "|" + text(card, R.id.home_homepark_detail_stopable_txt) + "|"
				+ text(card, R.id.home_homepark_detail_address_txt) + "|" + text(card, R.id.home_homepark_detail_distance_txt));
		assertEquals(R.drawable.marker_park_big, first.getIcon().getResId());

		home.findViewById(R.id.home_homepark_detail_la).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		ParkDetailActivity page = Robolectric.buildActivity(ParkDetailActivity.class, detail).setup().get();
		Backend.settle();
		View screen = page.getWindow().getDecorView();
		assertEquals("文三路停车场|96m|20:00~08:00|20", text(screen, R.id.park_parkdetail_name_txt) + "|"
				+ text(screen, R.id.park_parkdetail_distance_txt) + "|" + text(screen, R.id.park_parkdetail_time_txt) + "|"
				+ text(screen, R.id.park_parkdetail_price_night_txt));

		home.findViewById(R.id.home_homepark_btn).performClick();
		Intent order = shadowOf(home).getNextStartedActivity();
		assertEquals(CommitOrderActivity.class.getName(), order.getComponent().getClassName());
		// The order intent carries the park's store id, hours and price, with operation 2 for a
		// park order.
		assertEquals("S01|20:00~08:00|20|2", order.getStringExtra("storeid") + "|" + order.getStringExtra("park_time") + "|"
				+ order.getStringExtra("park_price") + "|" + order.getIntExtra("operation", -1));

		// Moving to an area with no parks and asking again gives the toast and clears every park
		// marker.
		map(home, R.id.home_map).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(31.5, 121.5)));
		centre(home);
		home.findViewById(R.id.home_table2_home_la).performClick();
		Backend.settle();
		assertEquals("周围没有可用的停车场信息，去别地试试吧～～", ShadowToast.getTextOfLatestToast());
		assertEquals(0, markers(map(home, R.id.home_map), R.drawable.marker_park).size());
	}

	/**
	 * Only a home address is saved, so the map shows one home marker and no work marker. The home
	 * shortcut centres the map on the home address, while the company shortcut offers to open the
	 * address page.
	 */
	@Test
	public void homeAndWorkShortcutsMoveTheMapOrOfferTheAddressPage() throws Exception {
		user("home,30.278,120.145,文三路100号");
		HomeActivity home = home();
		AMap map = map(home, R.id.home_map);
		assertEquals(1, markers(map, R.drawable.marker_home).size());
		assertEquals(0, markers(map, R.drawable.marker_work).size());
		home.findViewById(R.id.home_my_address_home_la).performClick();
		assertEquals(30.278, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(120.145, map.getCameraPosition().target.longitude, 1e-9);

		home.findViewById(R.id.home_my_address_company_la).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您还没有公司的位置，是否前往设置", text(dialog.getWindow().getDecorView(), R.id.ui_alertdialog_txt));
		dialog.findViewById(R.id.ui_alertdialog_sure_btn).performClick();
		assertEquals(AddressActivity.class.getName(), Backend.nextStarted());
	}

	/**
	 * Search is started for a result from the reserve tab. Each result row shows the name and
	 * district on two lines. The pick returns address, lat and lng, and handing that intent back
	 * to home moves the map there.
	 */
	@Test
	public void aPlacePickedInTheSearchReturnsToHomeWhichMovesThere() {
		Backend.signIn();
		HomeActivity home = home();
		home.findViewById(R.id.home_table2_reserve_la).performClick();
		home.findViewById(R.id.home_search_key_la).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		LocationActivity search = Robolectric.buildActivity(LocationActivity.class, asked.intent).setup().get();
		((EditText) search.findViewById(R.id.location_search_key)).setText("武林");
		search.findViewById(R.id.location_search_btn).performClick();
		Backend.idle();
		ListView list = (ListView) search.findViewById(R.id.location_search_list);
		assertEquals(View.VISIBLE, search.findViewById(R.id.location_search_la).getVisibility());
		assertEquals("武林广场\n拱墅区", text(list.getAdapter().getView(0, null, list), R.id.location_search_item_txt));
		list.performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
		Intent result = shadowOf(search).getResultIntent();
		assertEquals("武林广场|30.2715|120.1636", result.getStringExtra("address") + "|" + result.getStringExtra("lat") + "|"
				+ result.getStringExtra("lng"));

		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, result);
		assertEquals(30.2715, map(home, R.id.home_map).getCameraPosition().target.latitude, 1e-9);
		assertEquals(120.1636, map(home, R.id.home_map).getCameraPosition().target.longitude, 1e-9);
	}

	@Test
	public void theHistoryTabResearchesAKeywordAndTheCollectionTabReturnsAPick() throws Exception {
		user("home,30.278,120.145,文三路100号", "fav,30.269,120.142,黄龙体育中心");
		LocationActivity first = Robolectric.buildActivity(LocationActivity.class).setup().get();
		// Searches two keywords on a first page so that a later page finds them in its history.
		for (String key : new String[] {"武林", "停车场"}) {
			((EditText) first.findViewById(R.id.location_search_key)).setText(key);
			first.findViewById(R.id.location_search_btn).performClick();
		}

		ActivityController<LocationActivity> c = Robolectric.buildActivity(LocationActivity.class).setup();
		c.recreate(); // turned: the tabs come back from the saved state
		LocationActivity search = c.get();
		Backend.settle();
		ListView history = (ListView) search.getSupportFragmentManager().getFragments().get(0).getView()
				.findViewById(R.id.location_fragment_xlistview);
		// History starts at position 1 and puts the newest keyword first: 停车场, then 武林.
		assertEquals("停车场", text(history.getAdapter().getView(1, null, history), R.id.location_history_item_txt));
		assertEquals("武林", text(history.getAdapter().getView(2, null, history), R.id.location_history_item_txt));
		// Tapping a history keyword puts it back in the search box and runs the search again.
		history.performItemClick(null, 2, 0);
		Backend.idle();
		assertEquals("武林", ((EditText) search.findViewById(R.id.location_search_key)).getText().toString());
		assertEquals(View.VISIBLE, search.findViewById(R.id.location_search_la).getVisibility());

		search.findViewById(R.id.location_collection_la).performClick();
		Backend.settle();
		// The collection tab is the second fragment. Its home text and favourite list come from
		// the addresses user saved.
		View collection = search.getSupportFragmentManager().getFragments().get(1).getView();
		assertEquals("文三路100号", text(collection, R.id.location_frag_home_txt));
		ListView favs = (ListView) collection.findViewById(R.id.location_fragment_xlistview);
		assertEquals("fav", text(favs.getAdapter().getView(1, null, favs), R.id.location_item_key_txt));
		favs.performItemClick(null, 1, 0);
		assertTrue(search.isFinishing());
		assertEquals("黄龙体育中心|30.269|120.142", shadowOf(search).getResultIntent().getStringExtra("address") + "|"
				+ shadowOf(search).getResultIntent().getStringExtra("lat") + "|" + shadowOf(search).getResultIntent().getStringExtra("lng"));
	}

	/**
	 * The review page opened with operation 4 colours its system bar in m_b, and the order page
	 * opens with its title.
	 */
	@Test
	public void theParkReviewAndOrderPagesOpen() {
		ParkReviewActivity review = Robolectric.buildActivity(ParkReviewActivity.class,
				new Intent(app, ParkReviewActivity.class).putExtra("operation", 4)).setup().get();
		assertEquals(app.getResources().getColor(R.color.m_b), color(review.findViewById(R.id.park_parkreview_systembar)));
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
		assertEquals("我的订单", text(order.getWindow().getDecorView(), R.id.headbar_title));
	}
}
