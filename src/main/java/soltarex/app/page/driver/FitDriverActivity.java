/*
 * Shows the progress of matching a driver to an order, then the matched driver's card, route and a
 * QR code. onCreate reads the order number and operation from the bundle, binds views and
 * listeners, colours the bars and requests order.info. The reply sets actionType and actionNum,
 * which every later click and callback branches on. While actionNum is not 6 a rotating search
 * image shows. At 6, initOrderData fills the driver panel, draws the route and shows the route
 * layout. In the return flow, opening the QR popup starts repeated checks through repeatDo, which
 * opens the payment page once the order reports complete, and the lifecycle methods stop those
 * checks.
 */
package soltarex.app.page.driver;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.base.AppAMapFragmentActivity;
import soltarex.app.page.order.OrderPayActivity;
import soltarex.app.page.qrcode.ScanQrcodeActivity;
import soltarex.app.page.qrcode.encode.CodeCreator;
import soltarex.app.utils.AppRepeatCheck;
import soltarex.app.utils.UFullScreen;
import soltarex.app.utils.UType;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.util.DCS;
import vdcs.util.code.utilJSONArray;
import vdcs.util.utilCommon;

public class FitDriverActivity extends AppAMapFragmentActivity implements View.OnClickListener,AppRepeatCheck.AppCheckRepeatDo{
	/**
	 * Comes from the bundle and is passed on to the scan and payment pages. Integer division by 3
	 * picks the colour theme.
	 */
	int operation = 0;
	
	View systemBar;//沉浸式状态栏
	View headbar;//导航栏
	View search_la;  
	View route_la;  
	ImageView search_img;//搜索动画图片
	TextView search_txt;
	ImageView driver_avatar;//司机头像
	ImageView driver_phone;//司机电话
	TextView driver_name;//司机名字
	TextView driver_ex;//多少经验
	ImageView qrcode_img;//弹出钥匙二维码图片
	TextView scan_txt;//页面下方按钮，在没有钥匙二维码的时候显示扫描进度
	View qrcode_la;//二维码弹窗
	Button my_position;//重新定位我的位置

	/**
	 * Built read-only in initDriverData once a driver is matched; it only shows the driver's score
	 * as stars.
	 */
	AppControlRating<Object> controlRating;//评星参数
	
	/**
	 * Holds "draw" or "return" from each order.info reply. Any other value makes initDriverData
	 * return early and the cancel dialog use its default wording.
	 */
	String actionType = "draw";//动作类型
	/**
	 * A value of 6 means the driver has arrived and the driver panel is shown. getMyAddress polls
	 * only at 2 or 5, and repeatDo compares it with UType.SComplete.
	 */
	int actionNum = 0;//订单状态
	/**
	 * Records that the QR popup is open, so onResume can restart polling after a pause.
	 */
	boolean isShowQr = false;//是否显示二维码
	String orderno = null;//订单号
	/**
	 * Replaced by the server's qrcode field on every order.info reply, and encoded into the popup
	 * image by encode.
	 */
	String qrcode = "orderno=123456789";//动态获取二维码的字段
	String driverPhone = "";
	String draw_lat = "";//用户预约点
	String draw_lng = "";
	String return_lat = "";//还车点点
	String return_lng = "";
	
	/**
	 * Only repeatDo sets this, and nothing clears it. Once it is true, repeatDo stops sending
	 * requests and returns true.
	 */
	boolean isReturn = false;//是否还车 还车弹出订单页面，为了避免弹出订单页面不显示，需要设置个标记，在需要的地方调用
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first because later steps and the first request use orderno and operation. finish()
		// does not return from onCreate, so the steps below still run.
		this.initBundle();
		// Loaded before initData, whose reply may start this animation on the search image.
		this.initAnimation();
		// Must run before initControl and initFullScreenBar, which use the views found here.
		this.initView();
		this.initControl();
		this.initFullScreenBar();
		this.initData();//加载接口数据
	}
	
	public void initBundle() {
		// Bundle.getInt gives 0 when the key is absent, which selects the pink theme.
		operation = ctl.bundle.getInt("operation");
		orderno = ctl.bundle.getString("orderno");
		if(orderno == null || "".equals(orderno)){
			finish();//没有订单号则关闭页面
		}
	}
	
	/*按operation设置状态栏和页面颜色*/
	private void initFullScreenBar(){
		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		list.add(headbar);
		UFullScreen.initFullScreenBar(getActivity(), systemBar, list,operation);
		// Integer division groups operation values: 4/3 is 1, so values 3 to 5 get blue, and 0 to
		// 2 get pink. Any other value keeps the layout's default colours.
		if(operation/3 == 1){
			search_img.setBackgroundResource(R.drawable.driver_fitdriver_search_blue);
			scan_txt.setBackgroundResource(R.drawable.park_round_blue_shape);
			search_txt.setTextColor(getResources().getColor(R.color.m_b));
		}else if(operation/3 == 0){
			search_img.setBackgroundResource(R.drawable.driver_fitdriver_search_pink);
			scan_txt.setBackgroundResource(R.drawable.park_round_pink_shape);
			search_txt.setTextColor(getResources().getColor(R.color.m));
		}
	}

	@Override
	public int getLayoutID() {
		return R.layout.driver_fitdriver;
	}
	
	@Override
	public void initView() {
		ctl.headbar.setTitle("适配司机");
		search_img = (ImageView) $(R.id.driver_fitdriver_search_img);
		driver_phone = (ImageView) $(R.id.driver_fitdriver_phone);
		driver_avatar = (ImageView) $(R.id.driver_fitdriver_avatar);
		qrcode_img = (ImageView) $(R.id.driver_fitdriver_qrcode_img);
		my_position = (Button) $(R.id.driver_fitdriver_myposition);
		search_txt = (TextView) $(R.id.driver_fitdriver_search_txt);
		driver_name = (TextView) $(R.id.driver_fitdriver_name);
		driver_ex = (TextView) $(R.id.driver_fitdriver_ex);
		scan_txt = (TextView) $(R.id.driver_fitdriver_scanqrcode);
		qrcode_la = $(R.id.driver_fitdriver_qrcode_la);
		search_la = $(R.id.driver_fitdriver_search_la);
		route_la = $(R.id.driver_fitdriver_route);
		systemBar = $(R.id.driver_fitdriver_sysyem_bg);
		headbar = $(R.id.headbar);
	}
	
	public void initControl() {
		my_position.setOnClickListener(this);
		driver_phone.setOnClickListener(this);
		scan_txt.setOnClickListener(this);
		qrcode_la.setOnClickListener(this);
	}

	/* 发送请求 获取数据 */
	private void initData() {
		// progress_display is off, so this request runs without a visible progress indicator.
		AppRequest areq = requestAPI("order.info");
		areq.progress_display = false;
		areq.pushVar("orderno", orderno);
		areq.request(new AppResponse.ListenerSucceed() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				actionType = UType.ActionType(dataObj);// return、draw
				actionNum = UType.ActionNum(dataObj);
				qrcode = dataObj.get("qrcode");
				// toInt converts the string flag; only a nonzero value counts as parked.
				int ispark = utilCommon.toInt(dataObj.getString("ispark"));//是否已经完成了还车落停操作 只限还车
				//判断取消逻辑，不是之间退出
				if("draw".equals(actionType)){
					initCancleOrder();
				}else if("return".equals(actionType)){
					if(ispark != 0){//已经完成还车落停
						initCancleMatch();
					}
				}
				// Until the driver arrives, the search panel spins and the route panel stays
				// hidden.
				if(actionNum == 6){//司机到位
					initOrderData(dataObj);//初始化订单信息
				}else{//司机未到位
					search_la.setVisibility(View.VISIBLE);
					search_img.startAnimation(rotating);
					route_la.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/*加载数据*/
	private void initOrderData(AppDataI dataObj){
		if("draw".equals(actionType)){//取车
			// Coordinates arrive as degrees times a million, so 39915000 becomes 39.915, stored as
			// a string.
			draw_lat = dataObj.getDouble("draw_lat")/1e6 + "";//用户预约点
			draw_lng = dataObj.getDouble("draw_lng")/1e6 + "";
			scan_txt.setText("扫码\n交车");
		}else if("return".equals(actionType)){
			return_lat = dataObj.getDouble("return_lat")/1e6 + "";//还车点点
			return_lng = dataObj.getDouble("return_lng")/1e6 + "";////还车点点
			scan_txt.setText("取车\n凭证");
			setParkMarker(dataObj);
		}
		initDriverData(dataObj);//加载司机信息
		setFitComplete();//匹配结束
	}

	/*还车状态设置*/
	private void setParkMarker(AppDataI dataObj){
		// The marker is added only when the park flag is nonzero. Its position comes from park_lat
		// and park_lng, scaled by 1e6 like the other coordinates.
		int park = utilCommon.toInt(dataObj.getString("park"));//已经落停标识
		if(park != 0)//已经落停
		{
			MarkerOptions options = new MarkerOptions()
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_park_big))//图标
			.draggable(false);//是不是可拖拽，false为不可以
			// The marker is created without a position and placed right after, before its info
			// window is opened.
			Marker marker = aMap.addMarker(options);
			
			marker.setPosition(new LatLng(dataObj.getDouble("park_lat")/1e6,dataObj.getDouble("park_lng")/1e6));//设置坐标
			marker.setTitle("您的爱车停放位置");//气泡标题
			marker.setSnippet(dataObj.getString("park_address") + "");//气泡内容
			marker.showInfoWindow();//立即显示气泡
		}
	}
	
	/*取消订单*/
	private void initCancleOrder(){
		ctl.headbar.setInfo("取消订单");
		ctl.headbar.infoClick(new View.OnClickListener() {
			public void onClick(View v) {
				doCancel();
			}
		});
	}
	
	/*取消预约*/
	private void initCancleMatch(){
		ctl.headbar.setInfo("取消预约");
		ctl.headbar.infoClick(new View.OnClickListener() {
			public void onClick(View v) {
				doCancel();
			}
		});
	}
	
	/*弹出撤单询问*/
	private void doCancel(){
		// The dialog is shown first so its window exists before the custom layout replaces its
		// content.
		final AlertDialog myDialog = new AlertDialog.Builder(getActivity()).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.ui_alertdialog);
		// 取消按钮
		myDialog.getWindow().findViewById(R.id.ui_alertdialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		// 确定按钮
		myDialog.getWindow().findViewById(R.id.ui_alertdialog_sure_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
				/**
				 * 	取消预约
					orderno:16072917261607352
					action:cancel
				 * */
				if("draw".equals(actionType)){//撤单
					// A confirmed draw cancel sends action=cancel. On success the server's message
					// is shown and the page closes.
					AppRequest areq = requestAPI("order.manage");
					areq.pushVar("action", "cancel");
					areq.pushVar("orderno", orderno);
					areq.request(new AppResponse.ListenerSucceed() {
						@Override
						public void onSucceed(AppDataI dataObj) {
							tips(dataObj.getHead("message"));
							getActivity().finish();//关闭当前页
						}
					});
				}else if("return".equals(actionType)){
					/**
					 * 	取消还车预约
						orderno:16072917261607352
						action:cancelReserve 
					 * */
					AppRequest areq = requestAPI("order.manage");
					// A return reservation is cancelled with action=cancelReserve instead. On
					// success this page also closes.
					areq.pushVar("action", "cancelReserve");
					areq.pushPost("orderno", orderno);
					areq.request(new AppResponse.ListenerSucceed() {
						@Override
						public void onSucceed(AppDataI dataObj) {
							tips(dataObj.getHead("message"));
							getActivity().finish();
						}
					});
				}
			}
		});
		TextView title = (TextView) myDialog.getWindow().findViewById(R.id.ui_alertdialog_txt);
		// Any action other than return gets the cancel-order wording.
		String topic = "";
		if("draw".equals(actionType)){//提车
			topic = "是否确认取消当前订单？";
		}else if("return".equals(actionType)){
			topic = "是否确认取消当前预约？";
		}else{
			topic = "是否确认取消当前订单？";
		}
		title.setText(topic);
	}
	
	/*加载司机信息 头像网址 名字 手机号 信用分 司机接单次数*/
	private void initDriverData(AppDataI dataObj){
		// 初始化图片设置
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Sets up the shared loader with default settings before the avatar request below.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ua_avatar)// 设置图片下载期间显示的图片
		.showImageOnFail(R.drawable.ua_avatar)// 设置图片加载或解码过程中发生错误显示的图片
		.cacheOnDisc(false)// 设置下载的图片是否缓存在SD卡中
		.cacheInMemory(true)// 启用内存缓存
		.bitmapConfig(Bitmap.Config.RGB_565)// 图片处理信息
		.imageScaleType(ImageScaleType.EXACTLY)//图片大小适配
		.build();
		String avatarString = "";//司机头像网址
		// Left unassigned here: both known branches set it, and the else branch returns before it
		// is read.
		int driver_score;
		String driver_order_num = "";
		double driver_lng;//司机当前经度
		double driver_lat;//司机当前纬度
		// In the return branch these hold the return point, so the route always ends at the
		// user's point for the current action.
		double target_lng;//用户预约点经度
		double target_lat;//用户预约点纬度
		if("draw".equals(actionType)){//取车
			avatarString = dataObj.getString("draw_driver_avatar");
			driver_name.setText(dataObj.getString("draw_driver_names") + "");
			driverPhone = dataObj.getString("draw_driver_phone");
			driver_score = dataObj.getInt("draw_driver_score");
			driver_order_num = dataObj.getString("draw_driver_orders_num");
			driver_lng = dataObj.getDouble("draw_driver_lng")/1e6;//司机当前位置
			driver_lat = dataObj.getDouble("draw_driver_lat")/1e6;///司机当前位置
			target_lng = dataObj.getDouble("draw_lng")/1e6;//用户预约点
			target_lat = dataObj.getDouble("draw_lat")/1e6;////用户预约点
		}else if("return".equals(actionType)){//还车
			avatarString = dataObj.getString("return_driver_avatar");//头像
			driver_name.setText(dataObj.getString("return_driver_names") + "");//名字
			driverPhone = dataObj.getString("return_driver_phone");//电话
			driver_score = dataObj.getInt("return_driver_score");//信用分
			driver_order_num = dataObj.getString("return_driver_orders_num");//接单次数
			driver_lng = dataObj.getDouble("return_driver_lng")/1e6;//司机当前位置
			driver_lat = dataObj.getDouble("return_driver_lat")/1e6;////司机当前位置
			target_lng = dataObj.getDouble("return_lng")/1e6;//用户预约点
			target_lat = dataObj.getDouble("return_lat")/1e6;////用户预约点
		}else{
			return;
		}
		// The order count is shown with the unit appended, so "12" becomes "12单".
		driver_ex.setText(driver_order_num + "单");
		
		// false makes the stars read-only, and setStarLevel shows the driver's score.
		controlRating = new AppControlRating<Object>(this, Application(), false);//false为只读
		controlRating.setStarLevel(driver_score);
		// The route runs from the driver's current position to the user's point for this action.
		setDriverPath(new LatLonPoint(driver_lat, driver_lng), new LatLonPoint(target_lat, target_lng));//画路线
		// The avatar path is resolved against the server entry named picuri. The stub avatar shows
		// while loading and on failure.
		imageLoader.displayImage(DCS.url(avatarString,AppCommon.getServer("picuri")), driver_avatar, options);// 请求司机头像
	}
	
	/* 取消搜车引导 */
	public void setFitComplete() {
		// The animation is cleared before the search panel is hidden, and the route panel takes
		// its place.
		search_img.clearAnimation();//清空动画
		search_la.setVisibility(View.GONE);//搜车引导
		route_la.setVisibility(View.VISIBLE);//底部排队信息
	}

	Animation rotating;

	public void initAnimation() {//匹配司机动画
		rotating = AnimationUtils.loadAnimation(getActivity(), R.anim.driver_fitdriver_rotating);// 动画集
	}
	
	// 点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.driver_fitdriver_myposition://重新定义我的位置
			setMyPosition(aMap);
			break;
		case R.id.driver_fitdriver_phone://给司机打电话
			callDriver();
			break;
		case R.id.driver_fitdriver_scanqrcode://扫描
			// The button does something only once the driver has arrived. Draw orders go to the
			// scanner, while return orders show the pickup QR code.
			if("draw".equals(actionType) && actionNum == 6){//扫码交车
				// A fresh bundle replaces the shared one, so the next page gets only operation and
				// orderno.
				ctl.bundle = new Bundle();
				ctl.bundle.putInt("operation", operation);
				ctl.bundle.putString("orderno", orderno);
				go(ScanQrcodeActivity.class, true);
			}
			else if("return".equals(actionType) && actionNum == 6){//取车出示二维码接口
				// Polling runs only while the QR popup is meant to be visible. It stops when the
				// popup is tapped or the activity pauses, stops or is destroyed, and onResume
				// starts it again while the popup is open.
				AppRepeatCheck.repeatCheck(-1, 2000, getActivity());
				// The flag is set before the popup shows, so a pause and resume brings polling
				// back.
				isShowQr = true;//轮询
				// The current qrcode string is encoded before the popup becomes visible.
				encode();
				qrcode_la.setVisibility(View.VISIBLE);//开门二维码弹窗
			}
			break;
		case R.id.driver_fitdriver_qrcode_la://点击关闭去车二维码
			// Tapping the popup clears the flag, so onResume will not restart polling.
			isShowQr = false;
			AppRepeatCheck.cancel_repeat();
			qrcode_la.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/*拨打司机电话*/
	private void callDriver() {
		final AlertDialog myDialog = new AlertDialog.Builder(getActivity()).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.ui_alertdialog);
		// 取消按钮
		myDialog.getWindow().findViewById(R.id.ui_alertdialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		// 确定按钮
		myDialog.getWindow().findViewById(R.id.ui_alertdialog_sure_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_CALL places the call directly rather than opening the dialer. driverPhone
				// comes from the last initDriverData.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + driverPhone));
				startActivity(intent);
				myDialog.dismiss();
			}
		});
		TextView title = (TextView) myDialog.getWindow().findViewById(R.id.ui_alertdialog_txt);
		title.setText("拨打司机电话:" + driverPhone);
	}

	// 适配时间过程
	public void getMyAddress() {
		// Polls for the driver's arrival only while the order is in state 2 or 5.
		if (actionNum == 2 || actionNum == 5) {
			checkDriver();
		}
	}
	
	
	// 设置司机到位
	private void checkDriver() {
		AppRequest areq = requestAPI("order.info");
		areq.progress_display = false;
		areq.pushVar("orderno", orderno);
		areq.request(new AppResponse.ListenerSucceed() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				// Only actionNum is refreshed; actionType keeps the value from the last initData.
				actionNum = UType.ActionNum(dataObj);
				if("draw".equals(actionType)){//取车
					if(actionNum == 6){//司机到位
						initOrderData(dataObj);//初始化订单信息
					}
				}else if("return".equals(actionType)){
					if(actionNum == 6){//司机到位
						initOrderData(dataObj);//初始化订单信息
					}
				}
			}
		});
	}
	
	// 查询是否已取车，取车成功则进入支付页面
	private void checkReturn() {
		AppRequest areq = requestAPI("order.info");
		areq.progress_display = false;
		areq.pushVar("orderno", orderno);
		areq.request(new AppResponse.ListenerSucceed() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				actionNum = UType.ActionNum(dataObj);
				// When the order reaches the complete state, the payment page opens with operation
				// and orderno.
				if(actionNum == UType.SComplete){
					tips("取车成功");
					ctl.bundle = new Bundle();
					ctl.bundle.putInt("operation", operation);
					ctl.bundle.putString("orderno", orderno);
					go(OrderPayActivity.class, true);
				}
			}
		});
	}
    
	/*生成二维码*/
	private void encode(){
		try {
			// If encoding throws WriterException, the stack trace is printed and the image keeps
			// its previous bitmap.
			Bitmap bitmap = CodeCreator.createQRCode(qrcode);
			qrcode_img.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

//	设置搜索entity
	@Override
	public void setSearchList(utilJSONArray arr) {
		
	}

//	是否要规划司机路线
	@Override
	public boolean setDriverRoute() {
		// True tells the base map activity to plan a driver route on this page.
		return true;
	}
	
//	设置mapview
	public int initMapViewId(){
		// The map view id the base class uses to find its map.
		return R.id.driver_fitdriver_map;
	}
	
//	设置搜索框
	public int initSearchTextViewId(){
		// Returns 0 instead of a view id, since no resource id is 0.
		return 0;
	}    
	
	public boolean setMarkercenter(){
		// False for this page.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate also calls initData, so a first launch sends order.info twice. Returning to
		// this page refreshes the state, and restarts polling while the QR popup is open.
		this.initData();//加载接口数据
		// Polling restarts every 2000 ms only if the QR popup was left open.
		if (isShowQr) {
			AppRepeatCheck.repeatCheck(-1, 2000, getActivity());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// onResume starts polling again if the QR popup is still open.
		AppRepeatCheck.cancel_repeat();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops polling when the activity is destroyed.
		AppRepeatCheck.cancel_repeat();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops polling when the page is no longer visible.
		AppRepeatCheck.cancel_repeat();
	}

	@Override
	public void repeatResult(boolean isSuccessed) {
		
	}

	// 轮询是否已取车
	@Override
	public boolean repeatDo() {
		// This local copy shadows the field; the field keeps the lasting result.
		boolean isReturn = false;
		if(this.isReturn){
			isReturn = this.isReturn;
		}else{
			// Asks for the order state on each poll. On success it sets the field, shows a tip and
			// opens the payment page.
			AppRequest areq = requestAPI("order.info");
			areq.progress_display = false;
			areq.pushVar("orderno", orderno);
			areq.request(new AppResponse.ListenerSucceed() {
				@Override
				public void onSucceed(AppDataI dataObj) {
					actionNum = UType.ActionNum(dataObj);
					if(actionNum == UType.SComplete){
						FitDriverActivity.this.isReturn = true;
						tips("取车成功");
						ctl.bundle = new Bundle();
						ctl.bundle.putInt("operation", operation);
						ctl.bundle.putString("orderno", orderno);
						go(OrderPayActivity.class, true);
					}
				}
			});
			// Reads the field just after sending the request. It returns true only if the field
			// was already set by the time the call returns.
			isReturn = this.isReturn;
		}
		return isReturn;
	}
}
