/*
 * Lets the user pick a car pickup point on the map, and in reserve mode a time, then submits an
 * order.manage "reserve" request for the order passed in. onCreate reads orderno and operation
 * from ctl.bundle, then uses the "action" value to set the title, the button text and the default
 * time. It also asks the region.query API for service areas and draws them as polygons. When the
 * map center moves, getCenterAddress finds the containing polygon, and getPolygonPrice stores its
 * regionno and builds the price snippet. setServiceable then enables or greys out the pick button.
 * commit checks the region, the time and the address before sending, then opens FitDriverActivity
 * for "now" or SystemResponseActivity otherwise.
 */
package soltarex.app.page.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.base.AppAMapFragmentActivity;
import soltarex.app.page.driver.FitDriverActivity;
import soltarex.app.utils.UFullScreen;
import soltarex.app.widget.textview.DatePicker;
import soltarex.app.widget.textview.TimePicker;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

/**
 * 取车界面
 * 
 */
public class GetCarActivity extends AppAMapFragmentActivity implements View.OnClickListener {

	// 预约自取车界面
	// action : now 立即取车 , reserve 预约
	int operation = 0;
	/**
	 * Overwritten from ctl.bundle in initAction; "now" means immediate pickup and "reserve" means
	 * a scheduled one.
	 */
	String action = "now";
	String orderno = "";
	String choose_time = "";
	/**
	 * Stays null until the map center falls inside a known region polygon; commit refuses to send
	 * while it is null or empty.
	 */
	String regionno = null;
	String region_price = "";
	/**
	 * Mirrors the pick button's enabled state; getCenterAddress reapplies it through
	 * setServiceable.
	 */
	boolean isServiceable = false;// 当前区域是否支持服务

	// 头部系统栏
	View systemBar;
	View headbar;
	View search_la;
	View review_la;
	View address_la;
	View time_la;
	TextView address_txt;
	// 时间选择对话框
	Dialog dialog;
	DatePicker datepick;
	TimePicker timepick;

	TextView time_txt;
	/**
	 * mMonth holds the 1-based month, because the Calendar value is shifted by one when a time is
	 * confirmed.
	 */
	int mYear, mMonth, mDay, mHour, mMinute;
	TextView pick_txt;

	// 地址搜索结果列表
	XListView mXlistView;

	// 选择地址（search输入搜索）
	Button search_btn, my_position_btn;
	Button back_myposition;
	MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 控件实例化
		initView();
		// 获取用户指向性
		initBundle();
		// 初始化用户行为，用于片段处理
		initAction();
		// 调用控件
		initControl();
		// The region request uses my_lat and my_lng as they are when the screen is created.
		initPolygon();
		// 需要系统栏跟随整体主题背景色的执行该方法
		initFullScreenBar();

	}

	/**
	 * 读取上一个界面传入的参数
	 */
	public void initBundle() {

		// 获取上一个界面的参数
		if (ctl.bundle != null) {
			// 获取外部传入的订单号
			orderno = ctl.bundle.getString("orderno");

			// 获取操作类型
			operation = ctl.bundle.getInt("operation");
		} else {
			// Without an incoming bundle there is no order number, so the screen closes.
			finish();
		}
	}

	/**
	 * 控件绑定
	 */
	@Override
	public void initView() {

		systemBar = $(R.id.order_getcar_sysyem_bg);
		headbar = $(R.id.headbar);
		search_la = $(R.id.order_getcar_search_la);
		review_la = $(R.id.order_getcar_review);
		address_la = $(R.id.order_getcar_address_la);
		time_la = $(R.id.order_getcar_time_la);
		address_txt = (TextView) $(R.id.order_getcar_address_txt);
		time_txt = (TextView) $(R.id.order_getcar_time_txt);
		pick_txt = (TextView) $(R.id.order_getcar_pick);
		search_btn = (Button) $(R.id.order_getcar_search_btn);
		back_myposition = (Button) $(R.id.order_getcar_back_myposition);
		mXlistView = (XListView) $(R.id.order_getcar_position_search_list);
	}

	/**
	 * 系统状态栏同步主题色变化
	 */
	private void initFullScreenBar() {
		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		list.add(headbar);
		UFullScreen.initFullScreenBar(this.getActivity(), systemBar, list, operation);
	}

	/**
	 * 点击事件处理器
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 日期确认
		case R.id.bt_conftime:

			mYear = this.datepick.getCalendar().get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so January becomes 1.
			mMonth = this.datepick.getCalendar().get(Calendar.MONTH) + 1;
			mDay = this.datepick.getCalendar().get(Calendar.DAY_OF_MONTH);

			mHour = timepick.getHour();
			mMinute = timepick.getMinute();
			// The parts are joined without zero padding, for example minute 5 stays "5".
			// TimeControl parses this with a lenient SimpleDateFormat, which accepts single-digit
			// fields.
			choose_time = mYear + "-" + mMonth + "-" + mDay + " " + mHour + ":" + mMinute;

			time_txt.setText(choose_time);

			dialog.dismiss();

			try {
				// TimeControl may replace choose_time and the label with the earliest allowed
				// time.
				TimeControl(choose_time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;

		// 日期取消
		case R.id.bt_cancel:
			dialog.dismiss();
			break;
		// 地址搜索
		case R.id.order_getcar_address_la:
			search_la.setVisibility(View.VISIBLE);
			break;
		// 预约时间
		case R.id.order_getcar_time_la:
			// Prevents a second picker dialog from opening while one is showing.
			if (dialog == null || !dialog.isShowing()) {
				showtimeselect();
			}
			break;
		case R.id.order_getcar_back_myposition:
			setMyPosition(aMap);
			break;
		// 立即取车
		case R.id.order_getcar_pick:
			commit();
			break;
		case R.id.order_getcar_search_btn:
			searchPosion();
		default:
			break;
		}

	}

	/**
	 * 取车按钮点击之后
	 */
	private void commit() {

		// 判断是否该区域是否支持服务
		if (regionno == null || "".equals(regionno)) {
			tips("请等待获取当前区域后再试");
			return;
		}

		AppRequest areq = requestAPI("order.manage");
		areq.pushVar("action", "reserve");

		// 参数
		areq.pushPost("orderno", orderno);
		areq.pushPost("type", action);
		areq.pushPost("regionno", regionno);
		String return_lng = center_lng + "";
		String return_lat = center_lat + "";
		String return_address = center_address;

		// Only the non-"now" mode needs a time and sends return_time. Any validation failure
		// returns before request(), so nothing is sent.
		if (!this.action.equals("now")) {
			if (choose_time == null || "".equals(this.choose_time)) {
				tips("请选择预约时间");
				return;
			}
			// 取车时间-预约
			areq.pushPost("return_time", this.choose_time);
		}

		// 取车地点
		if (return_address == null || "".equals(return_address)) {
			tips("请在定位成功后，再进行操作。");
			return;
		}
		areq.pushPost("return_lng", return_lng);
		areq.pushPost("return_lat", return_lat);
		areq.pushPost("return_address", return_address);

		areq.request(new AppResponse.ListenerSucceed() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				// 立即取车跳转到匹配司机，预约取车跳转到系统响应界面
				ctl.bundle = new Bundle();
				ctl.bundle.putInt("operation", operation);
				ctl.bundle.putString("orderno", orderno);
				ctl.bundle.putString("action", "get");
				if (action.equals("now")) {
					go(FitDriverActivity.class, true);
				} else {

					go(SystemResponseActivity.class, true);
				}
			}
		});

	}

	/**
	 * 监听事件
	 */
	public void initControl() {
		search_btn.setOnClickListener(this);
		time_la.setOnClickListener(this);
		address_la.setOnClickListener(this);
		pick_txt.setOnClickListener(this);
		back_myposition.setOnClickListener(this);
	}

	/**
	 * 初始化用户操作，决定预约，与及时
	 */
	public void initAction() {

		// 获取行为数据
		action = ctl.bundle.getString("action");

		if (action.equals("now")) {

			// 隐藏预约层
			review_la.setVisibility(View.GONE);
			// 修改按钮文字
			ctl.headbar.setTitle("立即取车");
			pick_txt.setText("立即\n取车");

		} else if (action.equals("reserve")) {

			// 显示预约层
			review_la.setVisibility(View.VISIBLE);

			// 修改按钮文字
			ctl.headbar.setTitle("预约取车");
			pick_txt.setText("预约\n取车");

			// 初始化为当前时间加一小时
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());// 设置日期格式
			// 60 * 60 * 1000 is 3,600,000 ms, one hour, which is well within int range. This gives
			// the same earliest time that TimeControl enforces.
			java.util.Date earliestTime = new java.util.Date(System.currentTimeMillis() + 60 * 60 * 1000);
			choose_time = df.format(earliestTime);
			time_txt.setText("" + choose_time);

		}
	}

	// 重写父类，该抽象类的方法
	/**
	 * 返回搜索列表结果
	 */
	@Override
	public void setSearchList(utilJSONArray arr) {

		// 创建自定义Adapter，绑定内容
		adapter = new MyAdapter(arr, this.getActivity(), R.layout.park_search_item);

		mXlistView.setAdapter(adapter);
		mXlistView.setPullRefreshEnable(false);
		// 列表内容点击事件
		mXlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Row 0 is the list header, so taps on it are ignored, and getItem maps position n
				// to array index n - 1.
				if (position != 0) {
					PoiItem pointItem = (PoiItem) adapter.getItem(position);
					searchText.setText(pointItem.getTitle());
					LatLonPoint point = pointItem.getLatLonPoint();
					LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());

					// 实现点击某个条目后，地图自动滑动到该位置
					moveToPosition(aMap, latLng);

					// 点击某个条目后，条目列表自动消失
					search_la.setVisibility(View.GONE);
				}
			}

		});
		// Invalidating the adapter and forcing a new layout makes the new result set redraw at
		// once.
		adapter.notifyDataSetInvalidated();
		mXlistView.invalidate();
		mXlistView.requestLayout();
	}

	@Override
	public int initMapViewId() {
		return R.id.order_getcar_map;
	}

	@Override
	public int initSearchTextViewId() {
		return R.id.order_getcar_search_key;
	}

	/***************** 自定义方法 ************************************/

	/**
	 * 自定义内容适配器
	 * 
	 * 
	 */
	class MyAdapter extends BaseAdapter {

		Context context;
		utilJSONArray arr;
		int layout;

		public MyAdapter(utilJSONArray arr, Context context, int layout) {
			this.arr = arr;
			this.context = context;
			this.layout = layout;
		}

		/**
		 * 获取数量
		 */
		@Override
		public int getCount() {
			return arr.size();
		}

		/**
		 * 获取指定数据（位置含列表头，故减一）
		 */
		@Override
		public Object getItem(int position) {
			return arr.get(position - 1);
		}

		/**
		 * 获取ID
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// A recycled row view is reused, so only the first bind of a row inflates the
				// layout.
				convertView = LayoutInflater.from(context).inflate(layout, null);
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

	/***************************************************************************************/

	/**
	 * 日期选择
	 */
	@SuppressLint("InflateParams") private void showtimeselect() {
		dialog = new Dialog(this, R.style.add_dialog);
		dialog.setTitle(null);
		// 设置内容区域
		View view;
		// 普通用户（非商务）
		if (operation / 3 == 0) {
			view = LayoutInflater.from(this).inflate(R.layout.timeselect, null);
		} else {
			view = LayoutInflater.from(this).inflate(R.layout.timeselect_b, null);
		}

		dialog.setContentView(view);
		// 显示对话框
		dialog.show();
		// The confirm and cancel buttons feed onClick, which reads the date and time pickers
		// stored just below; each new dialog replaces those fields.
		view.findViewById(R.id.bt_conftime).setOnClickListener(this);
		view.findViewById(R.id.bt_cancel).setOnClickListener(this);
		// 初始化时间控件
		this.datepick = (DatePicker) view.findViewById(R.id.date_picker);
		this.timepick = (TimePicker) view.findViewById(R.id.time_picker);

	}

	/**
	 * 时间控制器：获取选择时间，并且验证有效性
	 * 
	 * @param SelectTime
	 * @throws ParseException
	 */
	@SuppressLint("SimpleDateFormat") public void TimeControl(String SelectTime) throws ParseException {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());// 设置日期格式

		// 最早可预约时间：当前时间加一个小时
		java.util.Date earliestTime = new java.util.Date(System.currentTimeMillis() + 60 * 60 * 1000);

		// A string that cannot be parsed throws ParseException to the caller, which catches it.
		java.util.Date selectedTime = df.parse(SelectTime);

		// 选择的时间早于最早可预约时间时，重置为最早可预约时间
		if (selectedTime.before(earliestTime)) {
			choose_time = df.format(earliestTime);
			time_txt.setText(choose_time);
			tips("预约取车需要提前一个小时");
		}

	}

	private void initPolygon() {
		// Each returned row's "tracks" string goes through dividePolygon into a drawn Polygon.
		// polygon_map links that Polygon back to its row so getPolygonPrice can read price,
		// price_max and no.
		AppRequest areq = requestAPI("region.query");
		areq.pushVar("lat", my_lat);
		areq.pushVar("lng", my_lng);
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

	public String getPolygonPrice(Polygon polygon, boolean isChangeService) {
		String center_txt;
		// With price "10" and price_max "50" the snippet is "       10元/小时  50元封顶"; the leading
		// spaces are part of the shown text.
		if (polygon != null && this.polygon_map != null) {
			utilJSONObject obj = this.polygon_map.get(polygon);
			if (obj == null) {// 异常
				return notSupportService(isChangeService);
			}

			center_txt = "       " + obj.getString("price") + "元/小时  " + obj.getString("price_max") + "元封顶";
			// 设置当前区域
			this.regionno = obj.getString("no");
			if (isChangeService) {
				setServiceable(true);
			}
		} else {
			return notSupportService(isChangeService);
		}
		return center_txt;
	}

	public String notSupportService(boolean isChangeService) {
		// The button state changes only when the caller asks for it, while the "not supported"
		// text is always returned.
		if (isChangeService) {
			setServiceable(false);
		}
		return "       该区域暂不支持小蜜服务";
	}

	/**
	 * Turning service on enables the button and colors it by operation, using the same threshold
	 * of 3 as the time dialog; turning it off disables the button and greys it.
	 */
	public void setServiceable(boolean isServiceable) {
		this.isServiceable = isServiceable;
		if (isServiceable) {
			this.pick_txt.setClickable(true);
			if (operation / 3 == 0) {
				pick_txt.setBackgroundResource(R.drawable.park_round_pink_shape);// 设置按钮颜色为粉色
			} else {
				pick_txt.setBackgroundResource(R.drawable.park_round_blue_shape);// 设置按钮颜色为蓝色
			}
		} else {
			this.pick_txt.setClickable(false);
			pick_txt.setBackgroundResource(R.drawable.park_round_gray_shape);// 设置按钮颜色为灰色
		}
	}

	/**
	 * 拖动改变中心点后，给中心点赋值
	 */
	@Override
	public void getCenterAddress() {
		// 判断点在那个多边形里
		region_price = getPolygonPrice(this.isInPolygon(new LatLng(center_lat, center_lng)), true);
		marker_center.setSnippet(region_price);
		// 判断是否支持服务，并且切换按钮状态
		setServiceable(this.isServiceable);

		this.address_txt.setText(center_address);// 切换详细地址
	}

	/**
	 * 定位到我的位置后的回调
	 */
	@Override
	public void getMyAddress() {
	}

	/**
	 * 是否显示中心点标记
	 */
	@Override
	public boolean setMarkercenter() {
		return true;
	}

	/**
	 * 是否显示司机移动轨迹
	 */
	@Override
	public boolean setDriverRoute() {
		return false;
	}

	/**
	 * 搜索输入地址的文本框提示
	 */
	@Override
	public void searchPosion() {

		// Blank or whitespace-only input returns quietly. Otherwise the trimmed text goes into
		// keyWord for doSearchQuery, and the results come back through setSearchList.
		if (searchText == null || searchText.getText() == null || searchText.getText().toString().trim().equals("")) {
			return;
		} else {
			keyWord = searchText.getText().toString().trim();
			if ("".equals(keyWord)) {
				tips("请输入搜索关键字");
			} else {
				doSearchQuery();
			}
		}
	}

	@Override
	public int getLayoutID() {
		return R.layout.order_getcar;
	}

}
