/*
 * Runs the home map screen for the two service types named in the field comments, parking and
 * washing. It lets the user pick a type and one of three sub-tabs, shows whether the map centre
 * lies in a served region and at what price, places nearby car parks as markers, and passes a
 * chosen location to the order pages. onCreate needs the views from initView to be set once
 * super.onCreate returns. Every tab click goes through OperationChange, which clears car-park
 * markers and then either refreshes the centre price or queries car parks. The shared field
 * operation drives tab highlighting, marker clicks and the order bundles. onResume checks for an
 * order in progress and offers a dialog that routes to the page for that order's state.
 */
package soltarex.app.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.base.AppAMapFragmentActivity;
import soltarex.app.page.account.NewUserActivity;
import soltarex.app.page.driver.FitDriverActivity;
import soltarex.app.page.driver.ReviewDriverActivity;
import soltarex.app.page.my.MyActivity;
import soltarex.app.page.my.address.AddressActivity;
import soltarex.app.page.order.CommitOrderActivity;
import soltarex.app.page.order.OrderCompleteActivity;
import soltarex.app.page.order.OrderDetailActivity;
import soltarex.app.page.order.OrderPayActivity;
import soltarex.app.page.order.SystemResponseActivity;
import soltarex.app.page.park.ParkDetailActivity;
import soltarex.app.page.search.LocationActivity;
import soltarex.app.page.shuttle.ShuttleCarActivity;
import soltarex.app.style.MainColorSettings;
import soltarex.app.utils.UType;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UISystemBar;
import vdcs.app.ui.UITableBanner;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;
import vdcs.util.utilCommon;

/**
 * 首页
 */
public class HomeActivity extends AppAMapFragmentActivity implements View.OnClickListener {
	LocationManagerProxy aMapManager;
	View homepark_la;
	Button homepark_btn;
	TextView homepark_name, homepark_time, homepark_stopable, homepark_address, homepark_distance;
	View homepark_detail_la;

	AMapLocation mAMapLocation;
	LocationSource.OnLocationChangedListener mListener;//声明监听对象
	Location mLocation;
	boolean isFirstLoc = true;
	int currentPage = 0;

	// 操作引导变量
	String region_price = "";//取得对应的区域价格
	String region_price_now = "";//取得对应的区域价格

	/**
	 * Tab index 0 is reserve, 1 is now and 2 is home, as the tab clicks encode it; for example,
	 * washing (type 1) with the now tab gives 4, and setTable2Pressed recovers the tab through 4 %
	 * 3 = 1.
	 */
	int operation = 0; // operation_type * 3 + 选项卡序号
	/**
	 * Also picks the main colour, the address icons and the go button drawable in setMainStyle and
	 * setServiceable.
	 */
	int operation_type = 0;//0:停车为主要颜色，1:洗车为主要颜色
	/**
	 * Set from the matched region's "no" in getPolygonPrice and sent with the go button; a centre
	 * outside every region does not reset it, so it keeps the last matched value.
	 */
	String regionno = null;
	String regionno_now = null;
	/**
	 * Written only by setServiceable and read by setMainStyle to choose between the type colour
	 * and the gray button.
	 */
	boolean isServiceable = false;

	// 停车场位置反馈
	String park_storeid = "";
	/**
	 * These park fields are filled by onClickParkMarker and stay as empty strings until a car-park
	 * marker has been tapped.
	 */
	String park_price = "";
	String park_time = "";
	String park_distance = "";
	/**
	 * Stays null until the first successful store.query; its markers are destroyed and the list
	 * emptied on every OperationChange and before each new car-park result is drawn.
	 */
	List<Marker> list_park = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initTable and initControl attach listeners to the fields that initView sets, so they
		// must run after super.onCreate.
		initTable();//顶部选项卡的点击事件
		initControl();//获取控件本身listener对应 click
		initAnimation();//搜索框动画
		if (UISystemBar.setSystemBarTransparent(getActivity())) {
			setSystemBarBg();//透明系统标题栏样式
		}
		// The region request returns asynchronously and fills polygon_map and polygon_list, which
		// getCenterAddress later looks up to price the map centre.
		initPolygon();
		// The screen starts in the parking now-order mode, which hides the search bar;
		// setTable2Pressed then highlights the tab that matches operation % 3.
		OperationChange(UType.NOWPARK);
		setTable2Pressed();
		// A missing gender or gender "0" in the user attributes opens NewUserActivity on top of
		// this screen.
		if(ua.get("gender") == null || "0".equals(ua.get("gender"))){
			go(NewUserActivity.class);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so each return to this screen asks again for an order in progress
		// and can show the dialog again.
		loadOrder();
	}

	@Override
	public int getLayoutID() {
		return R.layout.home;
	}

	@Override
	public int initMapViewId() {
		return R.id.home_map;
	}

	@Override
	public boolean setMarkercenter() {
		return true;
	}

	@Override
	public boolean setDriverRoute() {
		return false;
	}

	// 地图搜索相关
	PoiSearch poiSearch;
	ListView mlistView;
	MyAdapter adapter;
	View park_position_search_la;
	PopupWindow mPopupWindow;
	Button park_back_myposition;
	Animation park_search_la_in, park_search_la_out;
	View search_key_la;
	TextView search_txt;

	@Override
	public void initView() {
		super.initView();
		home_my = (ImageView) $(R.id.home_my);
		homepark_la = $(R.id.home_homepark_la);
		homepark_btn = (Button) $(R.id.home_homepark_btn);
		homepark_detail_la = $(R.id.home_homepark_detail_la);
		homepark_name = (TextView) $(R.id.home_homepark_detail_name_txt);
		homepark_time = (TextView) $(R.id.home_homepark_detail_time_txt);
		homepark_stopable = (TextView) $(R.id.home_homepark_detail_stopable_txt);
		homepark_address = (TextView) $(R.id.home_homepark_detail_address_txt);
		homepark_distance = (TextView) $(R.id.home_homepark_detail_distance_txt);

		systemBar = $(R.id.home_sysyem_bg);

		table1_laView = $(R.id.home_table1_la);
		table1_park = (UITableBanner) $(R.id.home_table1_park);
		table1_wash = (UITableBanner) $(R.id.home_table1_wash);

		table2_home_la = $(R.id.home_table2_home_la);
		table2_now_la = $(R.id.home_table2_now_la);
		table2_reserve_la = $(R.id.home_table2_reserve_la);

		table2_home_txt = (TextView) $(R.id.home_table2_home_txt);
		table2_now_txt = (TextView) $(R.id.home_table2_now_txt);
		table2_reserve_txt = (TextView) $(R.id.home_table2_reserve_txt);

		table2_home_view = $(R.id.home_table2_home_view);
		table2_now_view = $(R.id.home_table2_now_view);
		table2_reserve_view = $(R.id.home_table2_reserve_view);

		go = (TextView) $(R.id.home_go);
		park_back_myposition = (Button) $(R.id.home_back_myposition);
		mlistView = (ListView) $(R.id.home_position_search_list);
		park_position_search_la = $(R.id.home_position_search_la);

		search_key_la = $(R.id.home_search_key_la);

		my_address_la = $(R.id.home_my_address);
		my_address_home_la = $(R.id.home_my_address_home_la);
		my_address_company_la = $(R.id.home_my_address_company_la);

		my_address_home_img = (ImageView) $(R.id.home_my_address_home_img);
		my_address_company_img = (ImageView) $(R.id.home_my_address_company_img);

		search_txt = (TextView) $(R.id.home_search_key);
	}

	/**
	 * 设置系统标题栏样式
	 */
	public void setSystemBarBg() {
		// Adds the status bar height to the existing top padding so the header sits below a
		// transparent system bar; a second call would add the height again.
		int top = UISystemBar.getSystembarHeight(getActivity());
		systemBar.setPadding(systemBar.getPaddingLeft(), systemBar.getPaddingTop() + top, systemBar.getPaddingRight(), systemBar.getPaddingBottom());
	}

	// 上面tab的状态定义
	UITableBanner table1_park, table1_wash;
	List<UITableBanner> list_table1;
	View table1_laView;
	View systemBar;
	TextView go;

	public void initTable() {
		// Both banners receive the same list, so each banner has its sibling group; the park
		// banner starts pressed to match the initial operation_type of 0.
		list_table1 = new ArrayList<UITableBanner>();

		list_table1.add(table1_park);
		list_table1.add(table1_wash);

		table1_park.setTableBanner(list_table1);
		table1_wash.setTableBanner(list_table1);

		table1_park.setOnClickListener(this);
		table1_wash.setOnClickListener(this);
		table1_park.setPressStatus();

		table2_reserve_la.setOnClickListener(this);
		table2_now_la.setOnClickListener(this);
		table2_home_la.setOnClickListener(this);
	}

	View table2_reserve_la, table2_now_la, table2_home_la;
	TextView table2_reserve_txt, table2_now_txt, table2_home_txt;
	View table2_reserve_view, table2_now_view, table2_home_view;

	View my_address_la, my_address_home_la, my_address_company_la, my_address_fav_la;
	ImageView my_address_home_img, my_address_company_img, my_address_fav_img;

	private void setMyAddressImg() {
		// Type 0 uses the _m icons and any other type uses the _m_b icons, matching the colour
		// chosen by getMainColor.
		if (operation_type == 0) {
			my_address_home_img.setBackgroundResource(R.drawable.my_address_home_m);
			my_address_company_img.setBackgroundResource(R.drawable.my_address_company_m);
		} else {
			my_address_home_img.setBackgroundResource(R.drawable.my_address_home_m_b);
			my_address_company_img.setBackgroundResource(R.drawable.my_address_company_m_b);
		}
	}

	ImageView home_my;//个人

	private void setTable2Normal() {
		// Clears all three sub-tabs to the normal text colour and a white underline before one is
		// highlighted.
		table2_reserve_txt.setTextColor(getNormalTextColor());
		table2_now_txt.setTextColor(getNormalTextColor());
		table2_home_txt.setTextColor(getNormalTextColor());

		table2_reserve_view.setBackgroundResource(R.color.w);
		table2_now_view.setBackgroundResource(R.color.w);
		table2_home_view.setBackgroundResource(R.color.w);
	}

	private void setTable2Pressed() {
		setTable2Normal();

		// Only the tab index matters here, for example operation 5 gives 2 and highlights the home
		// tab in the current type's main colour.
		switch (operation % 3) {
		case 0:
			setTable2Normal();
			table2_reserve_txt.setTextColor(getMainColor());
			table2_reserve_view.setBackgroundColor(getMainColor());
			break;
		case 1:
			setTable2Normal();
			table2_now_txt.setTextColor(getMainColor());
			table2_now_view.setBackgroundColor(getMainColor());
			break;
		case 2:
			setTable2Normal();
			table2_home_txt.setTextColor(getMainColor());
			table2_home_view.setBackgroundColor(getMainColor());
			break;
		}
	}

	public int getNormalTextColor() {
		return getResources().getColor(R.color.txtcolor2);
	}

	private int getMainColor() {
		// Type 0 gives the m colour and any other type gives m_b.
		return operation_type == 0 ? getResources().getColor(R.color.m) : getResources().getColor(R.color.m_b);
	}

	private void initControl() {
		park_back_myposition.setOnClickListener(this);
		search_key_la.setOnClickListener(this);
		home_my.setOnClickListener(this);
		go.setOnClickListener(this);
		homepark_btn.setOnClickListener(this);
		homepark_detail_la.setOnClickListener(this);
		my_address_home_la.setOnClickListener(this);
		my_address_company_la.setOnClickListener(this);
	}

	private void initAnimation() {
		// The in animation is played by searchPosion and the out animation by hideSearch on the
		// search result panel.
		park_search_la_in = AnimationUtils.loadAnimation(getActivity(), R.anim.park_position_search_in);
		park_search_la_out = AnimationUtils.loadAnimation(getActivity(), R.anim.park_position_search_out);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		//停车--表头
		case R.id.home_table1_park:
			((UITableBanner) v).setPressStatus();
			// The style is switched before OperationChange so the button, colours and tab labels
			// already match the new type when the operation is applied.
			setMainStyle(0);
			OperationChange(UType.REVIEWPARK);
			setTable2Pressed();
			break;
		//洗车--表头
		case R.id.home_table1_wash:
			((UITableBanner) v).setPressStatus();
			setMainStyle(1);
			OperationChange(UType.REVIEWWASH);
			setTable2Pressed();
			break;

		case R.id.home_my:
			go(MyActivity.class);
			break;
		//预约服务
		case R.id.home_table2_reserve_la:
			// Keeps the current type and selects tab 0, for example washing gives 1 * 3 + 0 = 3.
			OperationChange(operation_type * 3 + 0);
			setTable2Pressed();
			break;
			//实时订单
		case R.id.home_table2_now_la:
			OperationChange(operation_type * 3 + 1);
			setTable2Pressed();
			break;
		case R.id.home_table2_home_la:
			OperationChange(operation_type * 3 + 2);
			setTable2Pressed();
			break;
		case R.id.home_back_myposition:
			setMyPosition(aMap);
			break;
		case R.id.home_my_address_home_la:
			// With no saved home marker, a dialog offers the address page; otherwise the camera
			// centres on the marker and zooms to max minus min level, for example levels 3 to 19
			// give zoom 16.
			if (home_marker == null) {
				goSetAddress("家");
			} else {
				aMap.moveCamera(CameraUpdateFactory.newLatLng(home_marker.getPosition()));
				aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - aMap.getMinZoomLevel()));
			}
			break;
		case R.id.home_my_address_company_la:
			// Same as the home case, but for the work marker and the company label.
			if (work_marker == null) {
				goSetAddress("公司");
			} else {
				aMap.moveCamera(CameraUpdateFactory.newLatLng(work_marker.getPosition()));
				aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - aMap.getMinZoomLevel()));
			}
			break;
		//提交信息到下一页面
		case R.id.home_go:
			// A fresh bundle is built from the map centre; coordinates are sent as strings made by
			// concatenation.
			ctl.bundle = new Bundle();
			String lat_str = center_lat + "";
			String lng_str = center_lng + "";
			String address_str = center_address;

			ctl.bundle.putString("price", region_price);
			ctl.bundle.putString("regionno", regionno);
			ctl.bundle.putString("lng", lng_str);
			ctl.bundle.putString("lat", lat_str);
			// Without a resolved centre address a tip is shown and nothing is opened; the next
			// click builds a new bundle anyway.
			if (address_str != null && !"".equals(address_str)) {
				ctl.bundle.putString("address", address_str);
			} else {
				tips("定位中，请稍后再试");
				return;
			}
			ctl.bundle.putInt("operation", operation);
			go(CommitOrderActivity.class);
			break;
		case R.id.home_search_key_la:
			intent = new Intent();
			intent.setClass(getActivity(), LocationActivity.class);
			// Request code 0 is the value onActivityResult checks before moving the map to the
			// picked location.
			startActivityForResult(intent, 0);
			break;
		//点击进入停车场的详细信息页面
		case R.id.home_homepark_detail_la:
			// Opens the detail page of the car park last tapped, with the operation and the
			// distance text from its marker.
			ctl.bundle = new Bundle();
			ctl.bundle.putInt("operation", operation);
			ctl.bundle.putString("storeid",park_storeid);
			ctl.bundle.putString("distance", park_distance);
			go(ParkDetailActivity.class);
			break;
			//提交信息到下一页面 停车
		case R.id.home_homepark_btn:
			// Unlike the go button, this order uses the user's own position and address rather
			// than the map centre, together with the selected car park's time and price.
			ctl.bundle = new Bundle();
			ctl.bundle.putInt("operation", operation);
			ctl.bundle.putString("storeid", park_storeid);
			ctl.bundle.putString("park_time", park_time);
			ctl.bundle.putString("park_price", park_price);
			ctl.bundle.putString("storeid",park_storeid);
			ctl.bundle.putString("lng", my_lng+"");
			ctl.bundle.putString("lat", my_lat+"");
			ctl.bundle.putString("address",my_address);
			go(CommitOrderActivity.class);
			break;
		}
	}

	public void OperationChange(int operation) {
		// Each call first restores the common state: go visible, car-park panel hidden, button
		// text taken from the operation, and all car-park markers destroyed.
		this.operation = operation;
		go.setVisibility(View.VISIBLE);
		homepark_la.setVisibility(View.GONE);
		go.setText(UType.getOperationBtnName(operation));

		if (list_park != null) {
			for (int i = 0; i < list_park.size(); i++) {
				Marker marker = list_park.get(i);
				marker.destroy();
			}
			list_park.clear();
		}

		// Operations not listed here get only that common reset; the home-park case calls
		// initPark, which hides go again and shows the search bar.
		switch (operation) {
		case UType.NOWPARK:
			search_key_la.setVisibility(View.GONE);
			// The now modes hide the search bar and call getMyAddress instead of pricing the map
			// centre.
			getMyAddress();
			break;
		case UType.NOWWASH:
			search_key_la.setVisibility(View.GONE);
			getMyAddress();
			break;
		case UType.HOMEPARK:
			initPark();
			getCenterAddress();
			break;
		case UType.REVIEWPARK:
			search_key_la.setVisibility(View.VISIBLE);
			getCenterAddress();
			break;
		case UType.REVIEWWASH:
			search_key_la.setVisibility(View.VISIBLE);
			getCenterAddress();
			break;
		case UType.NIGHTWASH:
			search_key_la.setVisibility(View.VISIBLE);
			getCenterAddress();
			break;
		}
	}

	// 根据button change
	public void setMainStyle(int operation_type) {
		// While the area is serviceable, type 0 gets the pink drawable and type 1 the blue one,
		// and other values leave the drawable as it was; if the area is not serviceable the button
		// is gray.
		this.operation_type = operation_type;
		if (isServiceable) {
			if (operation_type == 0) {
				MainColorSettings.initMainDrawableSet(R.drawable.park_round_pink_shape, go);
			} else if (operation_type == 1) {
				MainColorSettings.initMainDrawableSet(R.drawable.park_round_blue_shape, go);
			}
		} else {
			MainColorSettings.initMainDrawableSet(R.drawable.park_round_gray_shape, go);
		}
		setMyAddressImg();
		// Recolours the system bar and the top tab bar, then relabels the three sub-tabs for the
		// new type.
		MainColorSettings.initMainColor(operation_type, getChangeColorViewList());
		setWordView(operation_type);
	}

	private ArrayList<View> getChangeColorViewList() {
		ArrayList<View> list_color = new ArrayList<View>();
		list_color.add(systemBar);
		list_color.add(table1_laView);
		return list_color;
	}

	private void setWordView(int operation_type) {
		// Labels come from the encoded operations of the type, for example type 1 reads the labels
		// for 3, 4 and 5.
		table2_reserve_txt.setText(UType.getOperationTableName(operation_type * 3 + 0));
		table2_now_txt.setText(UType.getOperationTableName(operation_type * 3 + 1));
		table2_home_txt.setText(UType.getOperationTableName(operation_type * 3 + 2));
	}

	// 服务区域，对应地图多边形相关
	// =======================================================

	/**
	 * 初始声明服务区域的多边形
	 */
	private void initPolygon() {
		// Sends the user's position; each returned row's "tracks" string is turned by
		// dividePolygon into a polygon on the map, and polygon_map ties that polygon back to its
		// row so getPolygonPrice can read price and "no".
		AppRequest areq = requestAPI("region.query");
		areq.pushVar("lat", my_lat);// 纬度
		areq.pushVar("lng", my_lng);// 经度
		areq.progress_display = false;
		areq.request(new AppResponse.ListenerSucceed() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				utilJSONArray arr = dataObj.queryTableList();
				for (int i = 0; i < arr.size(); i++) {
					utilJSONObject obj = arr.getJSONObject(i);
					Polygon polygon = addPolygon(dividePolygon(obj.getString("tracks")));
					polygon_map.put(polygon, obj);
					polygon_list.add(polygon);
				}
			}
		});
	}

	// =======================================================

	// 附近停车场位置
	// =======================================================

	// 根据中心点坐标获取周边停车场位置
	public void initPark() {
		// Searches around the map centre, not the user's position, and hides the go button because
		// ordering in this mode goes through a tapped car park.
		go.setVisibility(View.GONE);
		search_key_la.setVisibility(View.VISIBLE);
		AppRequest areq = requestAPI("store.query");
		areq.pushVar("action", "list");
		areq.pushVar("lat", center_lat);// 纬度
		areq.pushVar("lng", center_lng);// 经度
		areq.progress_display = false;

		areq.request(new AppResponse.ListenerSucceed() {
			@Override
			public void onSucceed(AppDataI dataObj) {

				utilJSONArray arr = dataObj.queryTableList();
				// A null table is ignored and leaves any existing markers in place; an empty table
				// shows a tip and still clears the old markers.
				if (arr != null) {
					if (arr.size() == 0) {
						tips("周围没有可用的停车场信息，去别地试试吧～～");
					}
					
					// Clearing here as well keeps markers from an earlier response from staying on
					// the map when results arrive one after another.
					if (list_park != null) {
						for (int i = 0; i < list_park.size(); i++) {
							Marker marker = list_park.get(i);
							marker.destroy();
						}
						list_park.clear();
					} else {
						list_park = new ArrayList<Marker>();
					}
					// 停车场标记
					for (int i = 0; i < arr.size(); i++) {
						utilJSONObject obj = (utilJSONObject) arr.get(i);
						Marker marker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_park)).draggable(false));
						// 获得json对象的位置
						marker.setPosition(new LatLng(obj.getDoubleValue("lat") / 1000000, obj.getDoubleValue("lng") / 1000000));
						// The row is attached to the marker so onClickParkMarker can read the car
						// park's fields back from it.
						marker.setObject(obj);
						marker.showInfoWindow();// 显现图片
						list_park.add(marker);
					}
				}
			}
		});
	}

	// =======================================================

	// 获取家和公司的地址
	// =======================================================
	@Override
	public void initMyAddress() {
		// Without a session id no address request is sent and no home or work marker is added.
		if (ua.get("sid") == null || "".equals(ua.get("sid"))) {
			return;
		}

		AppRequest areq = requestAPI("account.address");
		areq.progress_display = false;
		areq.request(new AppResponse.ListenerSucceed() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				// 判断是否有家的位置
				if (dataObj.getString("hasHomeAddress") != null && "1".equals(dataObj.getString("hasHomeAddress"))) {
					utilJSONArray array_home = dataObj.queryTable("home");// 获取home的地位置，将之转化成为JSON对象
					if (array_home != null && array_home.size() > 0) {
						utilJSONObject object_home = (utilJSONObject) array_home.get(0);
						String my_home_address = object_home.getString("address");
						String my_home_id = object_home.getString("id");
						String my_home_lng = object_home.getString("lng");
						String my_home_lat = object_home.getString("lat");
						ua.set("my_home_address", my_home_address);
						ua.set("my_home_id", my_home_id);
						ua.set("my_home_lng", my_home_lng);
						ua.set("my_home_lat", my_home_lat);

						home_marker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_home)).draggable(false));
						home_marker.setPosition(new LatLng(utilCommon.toNum(my_home_lat), utilCommon.toNum(my_home_lng)));
						home_marker.showInfoWindow();
					}
				}
				// 判断是否有公司的位置
				if (dataObj.getString("hasWorkAddress") != null && "1".equals(dataObj.getString("hasWorkAddress"))) {
					utilJSONArray array_work = dataObj.queryTable("work");
					if (array_work != null && array_work.size() > 0) {
						utilJSONObject object_work = (utilJSONObject) array_work.get(0);
						String my_work_address = object_work.getString("address");
						String my_work_id = object_work.getString("id");
						String my_work_lng = object_work.getString("lng");
						String my_work_lat = object_work.getString("lat");
						ua.set("my_work_address", my_work_address);
						ua.set("my_work_id", my_work_id);
						ua.set("my_work_lng", my_work_lng);
						ua.set("my_work_lat", my_work_lat);

						work_marker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_work)).draggable(false));
						work_marker.setPosition(new LatLng(utilCommon.toNum(my_work_lat), utilCommon.toNum(my_work_lng)));
						work_marker.showInfoWindow();
					}
				}
			}
		});
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Marker taps count as car-park selection only in the home-park mode; true is returned in
		// every case, so the map's default marker handling does not run.
		if (operation == UType.HOMEPARK)// 找停车场
		{
			onClickParkMarker(marker);
		}
		return true;
	}

	/**
	 * 选择停车场后显现该停车场相关信息
	 * 
	 * @param marker
	 */
	public void onClickParkMarker(Marker marker) {
		// Markers without an attached row are ignored, so only car-park markers from initPark
		// react here.
		if (marker.getObject() != null) {
			utilJSONObject obj = (utilJSONObject) marker.getObject(); // 强转成JsonObject
			// 改变停车场的图标样式
			if (list_park != null) {
				// Every car-park icon is reset before the tapped one is enlarged, so only one
				// marker shows the big icon at a time.
				for (int i = 0; i < list_park.size(); i++) {
					Marker parkMarker = list_park.get(i);
					parkMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_park));
				}
			}
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_park_big));

			homepark_la.setVisibility(View.VISIBLE);
			homepark_name.setText("" + obj.getString("name"));
			homepark_address.setText("" + obj.getString("location"));
			homepark_stopable.setText("" + obj.getString("spaces"));
			homepark_distance.setText("" + obj.getString("distances"));

			// Opening hours are joined as start "~" end, and this string is also sent as park_time
			// with the order.
			park_time = obj.getString("hours_start") + "~" + obj.getString("hours_end");
			homepark_time.setText("" + park_time);
			park_storeid = obj.getString("storeid");
			park_price = obj.getString("price");
			park_distance = obj.getString("distances");
		}
	}

	// =======================================================

	// 根据点的位置显现多边形的出租价格
	// =======================================================
	/**
	 * 取得多边形对应区域的价格
	 * 
	 * @param polygon
	 * @param isChangeService
	 * @return
	 */
	public String getPolygonPrice(Polygon polygon, boolean isChangeService) {
		String price_str = null;
		// A null polygon, no region map or a polygon missing from the map all give the unsupported
		// message.
		if (polygon == null || polygon_map == null) {
			price_str = notSupportService(isChangeService);
		} else {
			utilJSONObject obj = polygon_map.get(polygon);
			if (obj == null) {
				price_str = notSupportService(isChangeService);
			} else {
				// For example price 5 and price_max 30 give "5元/小时  30元封顶".
				price_str = obj.getString("price") + "元/小时  " + obj.getString("price_max") + "元封顶";
				regionno = obj.getString("no");
				// The serviceable state is changed only when the caller asks for it, so a price
				// lookup alone does not restyle the go button.
				if (isChangeService) {
					setServiceable(true);
				}
			}
		}
		return price_str;
	}

	/**
	 * 不支持服务的区域
	 * 
	 * @param isChangeService
	 *            设置style
	 * @return
	 */
	public String notSupportService(boolean isChangeService) {
		// When asked, marks the area unserviceable, which makes the go button gray and
		// unclickable, and returns the fixed unsupported text.
		if (isChangeService) {
			setServiceable(false);
		}
		return "该区域暂不支持小蜜服务";
	}

	/**
	 * 设置按钮相关的属性值
	 * 
	 * @param isServiceable
	 */
	public void setServiceable(boolean isServiceable) {
		this.isServiceable = isServiceable;
		// The button is clickable only while serviceable; its colour follows operation_type, so
		// this must be called again after the type changes.
		if (isServiceable) {
			go.setClickable(true);
			if (operation_type == 0) {
				go.setBackgroundResource(R.drawable.park_round_pink_shape);
			} else {
				go.setBackgroundResource(R.drawable.park_round_blue_shape);
			}
		} else {
			go.setClickable(false);
			go.setBackgroundResource(R.drawable.park_round_gray_shape);
		}
	}

	// =======================================================

	@Override
	public void getCenterAddress() {
		// The map centre is matched against the region polygons, and the price text becomes the
		// snippet of the centre marker.
		region_price = getPolygonPrice(isInPolygon(new LatLng(center_lat, center_lng)), true);
		marker_center.setSnippet(region_price);
		// Reapplies the current state so the button drawable matches the current operation_type
		// even when the serviceable state did not change.
		setServiceable(isServiceable);
		// In the now modes the search bar is hidden, so its text is left alone there.
		if (operation != UType.NOWPARK && operation != UType.NOWWASH) {
			search_txt.setText("" + center_address);
		}
	}

	// =======================================================

	@Override
	public void getMyAddress() {
	}

	@Override
	public int initSearchTextViewId() {
		return 0;
	}

	@Override
	public void setSearchList(utilJSONArray arr) {
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
	}

	@Override
	public void searchPosion() {
		// A missing or blank search text returns without a tip; otherwise the trimmed text becomes
		// keyWord.
		if (search_txt != null) {
			if (search_txt.getText() != null) {
				if (!search_txt.getText().toString().trim().equals("")) {
					keyWord = search_txt.getText().toString().trim();
				} else {
					return;
				}
			} else {
				return;
			}
		} else {
			return;
		}

		if ("".equals(keyWord)) {
			tips("请输入搜索关键字");
			return;
		} else {
			// The result panel slides in before the query starts, so it is visible while results
			// load.
			park_position_search_la.setAnimation(park_search_la_in);
			park_position_search_la.setVisibility(View.VISIBLE);
			doSearchQuery();
		}
	}

	// 取消搜索
	public void hideSearch() {
		// Hiding waits 500 ms so the out animation can play before the panel is set to GONE.
		park_position_search_la.setAnimation(park_search_la_out);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				park_position_search_la.setVisibility(View.GONE);
			}
		}, 500);
	}

	/**
	 * Lists search results from a JSON array whose elements must be PoiItem objects, one row each
	 * showing the title and area name on two lines.
	 */
	class MyAdapter extends BaseAdapter {
		utilJSONArray arr;
		Context context;
		int layout;

		public MyAdapter(utilJSONArray arr, Context context, int layout) {
			this.arr = arr;
			this.context = context;
			this.layout = layout;
		}

		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public Object getItem(int position) {
			return arr.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the list cannot tell rows apart by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, and only a new one is inflated from the given layout.
			if (convertView == null) {
				convertView = (View) LayoutInflater.from(context).inflate(layout, null);
			}
			PoiItem poiItem = (PoiItem) arr.get(position);

			ViewHolder holder = new ViewHolder();
			holder.item_txt = (TextView) convertView.findViewById(R.id.park_search_item_txt);
			holder.item_txt.setText(poiItem.getTitle() + "\n" + poiItem.getAdName());

			return convertView;
		}
	}

	class ViewHolder {
		TextView item_txt;
	}

	public void goSetAddress(String txt) {
		// The dialog is shown first and its window content is then replaced with the custom
		// layout, which is why the views are found through getWindow.
		final AlertDialog myDialog = new AlertDialog.Builder(getActivity()).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.ui_alertdialog);
		TextView title = (TextView) myDialog.getWindow().findViewById(R.id.ui_alertdialog_txt);
		title.setText("您还没有" + txt + "的位置，是否前往设置");
		myDialog.getWindow().findViewById(R.id.ui_alertdialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.getWindow().findViewById(R.id.ui_alertdialog_sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming opens the address page, where the missing home or company place can
				// be set.
				go(AddressActivity.class);
				myDialog.dismiss();
			}
		});
	}

	private void loadOrder() {
		// Asks for one current order only, page 1 with one row, so at most the newest one is
		// offered.
		AppRequest areq = requestAPI("order.manage");
		areq.progress_display = false;
		areq.pushVar("type", "now");
		areq.pushVar("page", 1);
		areq.pushVar("listnum", 1);
		areq.request(new AppResponse.ListenerSucceed() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				utilJSONArray array = dataObj.queryTableList();
				int rows = utilCommon.toInt(dataObj.getString("rows"));
				// The row count comes from "rows"; when it is above zero the first row is taken,
				// and a null row shows no dialog.
				if (rows > 0) {
					final utilJSONObject object = array.getJSONObject(0);
					if (object != null) {
						goOrder(object);
					}
				}
			}
		});
	}

	public void goOrder(final utilJSONObject object) {
		int txt_color = getResources().getColor(R.color.m);
		final AlertDialog myDialog = new AlertDialog.Builder(getActivity()).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.ui_alertdialog);
		TextView title = (TextView) myDialog.getWindow().findViewById(R.id.ui_alertdialog_txt);
		title.setText("您有订单正在进行中,是否直接进入?");
		title.setTextColor(txt_color);
		Button cancel = (Button) myDialog.getWindow().findViewById(R.id.ui_alertdialog_cancel_btn);
		cancel.setTextColor(txt_color);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		Button check = (Button) myDialog.getWindow().findViewById(R.id.ui_alertdialog_sure_btn);
		check.setTextColor(txt_color);
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// The order's "types" value is its operation code in the same encoding as this
				// screen's operation field.
				int operation = object.getIntValue("types");
				int actionNum = UType.ActionNum(object);
				String actionType = UType.ActionType(object);
				String orderno = object.getString("orderno");
				int ispay = utilCommon.toInt(object.getString("ispay"));
				int isreview = utilCommon.toInt(object.getString("isreview"));
				int wash = utilCommon.toInt(object.getString("wash"));
				int iswash = utilCommon.toInt(object.getString("iswash"));
				int ispark = utilCommon.toInt(object.getString("ispark"));
				int return_num = utilCommon.toInt(object.getString("return"));

				ctl.bundle = new Bundle();
				ctl.bundle.putString("orderno", orderno);
				ctl.bundle.putInt("operation", operation);

				// Home-park orders go to payment while unpaid and to the shuttle page once paid.
				if (operation == UType.HOMEPARK) {
					if (ispay == 0) {
						go(OrderPayActivity.class);
					} else {
						go(ShuttleCarActivity.class);
					}
				} else if (iswash == 1 && ispark == 0 && (wash == 1 || wash == 3) && return_num != 1) {
					go(FitDriverActivity.class);
				} else {
					// Reserve-tab orders (operation % 3 == 0) handle some action states here and
					// return early, for example draw with action number 2 opens
					// SystemResponseActivity.
					if (operation % 3 == 0) {
						if ("draw".equals(actionType)) {
							if (actionNum == 2) {
								go(SystemResponseActivity.class);
								return;
							}
						} else if ("return".equals(actionType)) {
							if (actionNum == 0) {
								go(OrderDetailActivity.class);
								return;
							}
							if (actionNum == 2) {
								go(SystemResponseActivity.class);
								return;
							}
						}
					}
					// The remaining routing follows the action type; for example "complete" with
					// ispay 1 and isreview 0 opens ReviewDriverActivity, and any other type opens
					// no page.
					switch (actionType) {
					case "return":
						if (actionNum == 0) {
							go(OrderDetailActivity.class);
						} else if (actionNum == 2) {
							go(SystemResponseActivity.class);
						} else {
							go(FitDriverActivity.class);
						}
						break;
					case "complete":
						if (ispay == 0) {
							go(OrderPayActivity.class);
						} else if (isreview == 0) {
							go(ReviewDriverActivity.class);
						} else {
							go(OrderCompleteActivity.class);
						}
						break;
					case "draw":
						go(FitDriverActivity.class);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the location search started from the search bar.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// The search page returns lat and lng as strings, which are parsed with toNum before
			// the camera moves and zooms to max minus min level.
			Bundle bundle = data.getExtras();
			String lng_str = bundle.getString("lng");
			String lat_str = bundle.getString("lat");
			aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(utilCommon.toNum(lat_str), utilCommon.toNum(lng_str))));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - aMap.getMinZoomLevel()));
		}
	}
}
