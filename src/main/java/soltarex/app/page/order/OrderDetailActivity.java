/*
 * Shows one order's details with a map: onCreate finds the views, reads orderno and operation from
 * ctl.bundle, then requests "order.info" and fills the text fields, the park and wash sections,
 * the parking marker and the parking photos. While the screen is resumed, AppRepeatCheck drives
 * repeatDo, which polls the driver's location and reloads the order on every sixth call. Clicks
 * switch between the detail and map tabs, dial the shown phone, confirm continued parking through
 * "order.manage", or open GetCarActivity for an immediate or reserved pickup once the wash and
 * park states allow it. The numeric state fields written by the order.info handler are shared by
 * the click handlers and the polling loop, and isLoad gates the actions until the first response
 * arrives.
 */
package soltarex.app.page.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import soltarex.app.R;
import soltarex.app.base.AppAMapFragmentActivity;
import soltarex.app.page.driver.FitDriverActivity;
import soltarex.app.utils.AppRepeatCheck;
import soltarex.app.utils.UFullScreen;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.util.DCS;
import vdcs.util.code.utilJSONArray;
import vdcs.util.utilCommon;

public class OrderDetailActivity extends AppAMapFragmentActivity implements
		View.OnClickListener, AppRepeatCheck.AppCheckRepeatDo {

	ImageLoader imageLoader;
	DisplayImageOptions options;
	Animation pic_left_in;
	Animation pic_right_out;

	TextView orderno_txt;
	TextView plate_txt;
	TextView address_txt;
	TextView phone_txt;
	TextView phone_term_txt;
	TextView park_time_txt;
	TextView wash_txt;
	TextView park_fee_txt;
	TextView continue_txt;

	TextView table_map_txt;
	TextView table_detail_txt;
	View table_detail_view;
	View table_map_view;

	View table_detail_la;
	View table_map_la;
	

	ImageView pic1_img;
	ImageView pic2_img;

	View systemBar;
	View headbar;

	View detail_la;
	View phone_la;
	
	View wash_la;
	View park_la;
	View reserve_la;
	
	TextView getcar_now;
	TextView getcar_review;
	
	/**
	 * Read from the bundle and passed on unchanged to UFullScreen and to every bundle built for
	 * the next screen.
	 */
	int operation = 0;

	String orderno = "";
	int ispark = 0;
	int iswash = 0;
	int wash = 0;
	int park = 0;
	/**
	 * Seconds, not milliseconds: the reserve click multiplies it by 1000 before building a Date.
	 */
	long appt_late = 0;
	/**
	 * Holds the driver phone when the car is parked, otherwise the hotline; callDriver dials
	 * whichever is current.
	 */
	String phone = "";
	String driverId = "";

	/**
	 * Returned from repeatDo; while false, onResume starts the polling loop.
	 */
	boolean unRepeat = false;
	/**
	 * Keeps the parking marker from being added again when initData reruns from polling or after
	 * toPark.
	 */
	boolean has_park = false;

	Marker marker_driver = null;
	String park_pic1 = "";
	String park_pic2 = "";

	/**
	 * Set by the first successful order.info; later reloads run without the progress display, and
	 * the pickup and parking clicks refuse to act until then.
	 */
	boolean isLoad = false;

	boolean isShowPic = false;
	/**
	 * Counts polls so that repeatDo can reload the order on every sixth call.
	 */
	int repeat_num=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initControl, which attaches listeners to the found views;
		// initBundle must run before initFullScreenBar and initData, which use operation and
		// orderno.
		this.initView();
		this.initImageLoader();
		this.initAnimation();
		this.initBundle();
		this.initControl();
		this.initFullScreenBar();
		this.initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!unRepeat) {
			// Polling is cancelled in onPause, onStop and onDestroy, so each resume starts it
			// again.
			AppRepeatCheck.repeatCheck(-1, 5000, getActivity());
		}
	}

	public void initBundle() {
		if (ctl.bundle != null) {
			orderno = ctl.bundle.getString("orderno");
			operation = ctl.bundle.getInt("operation");
		} else {
			// finish only requests closing; the rest of onCreate still runs.
			finish();
		}
	}

	private void initFullScreenBar() {
		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		list.add(headbar);
		UFullScreen.initFullScreenBar(getActivity(), systemBar, list, operation);
	}

	/*** 初始化动画 ***/
	private void initAnimation() {
		pic_left_in = AnimationUtils.loadAnimation(getActivity(),
				R.anim.left_in);
		pic_right_out = AnimationUtils.loadAnimation(getActivity(),
				R.anim.left_out);
	}

	@Override
	public int getLayoutID() {
		return R.layout.order_orderdetail;
	}

	@Override
	public void initView() {
		ctl.headbar.setTitle("订单详情");

		phone_la = $(R.id.order_orderdetail_driver_phone_la);
		wash_la = $(R.id.order_orderdetail_wash_la);
		park_la = $(R.id.order_orderdetail_park_la);
		table_detail_la=$(R.id.order_orderdetail_table_detail_la);
		table_map_la=$(R.id.order_orderdetail_table_map_la);
		

		table_detail_txt=(TextView)$(R.id.order_orderdetail_table_detail_txt);
		table_map_txt=(TextView)$(R.id.order_orderdetail_table_map_txt);
		table_detail_view=$(R.id.order_orderdetail_table_detail_view);
		table_map_view=$(R.id.order_orderdetail_table_map_view);
		systemBar = $(R.id.order_orderdetail_sysyem_bg);
		headbar = $(R.id.headbar);
		orderno_txt = (TextView) $(R.id.order_orderdetail_no_txt);
		address_txt = (TextView) $(R.id.order_orderdetail_address_txt);
		plate_txt = (TextView) $(R.id.order_orderdetail_plate_txt);
		phone_txt = (TextView) $(R.id.order_orderdetail_driver_phone_txt);
		phone_term_txt = (TextView) $(R.id.order_orderdetail_driver_phone_term_txt);
		wash_txt = (TextView) $(R.id.order_orderdetail_wash_txt);
		park_time_txt = (TextView) $(R.id.order_orderdetail_park_time_txt);
		park_fee_txt = (TextView) $(R.id.order_orderdetail_park_fee_txt);
		pic1_img = (ImageView) $(R.id.order_orderdetail_pic1);
		pic2_img = (ImageView) $(R.id.order_orderdetail_pic2);
		detail_la = $(R.id.order_orderdetail_detail_la);
		
		
		getcar_now=(TextView)$(R.id.order_orderdetail_getcar_now);
		getcar_review=(TextView)$(R.id.order_orderdetail_getcar_review);
		
		reserve_la= $(R.id.order_orderdetail_reserve_la);
		
		continue_txt=(TextView)$(R.id.order_orderdetail_continue_txt);
	}

	public void initControl() {
		getcar_now.setOnClickListener(this);
		getcar_review.setOnClickListener(this);
		table_detail_la.setOnClickListener(this);
		table_map_la.setOnClickListener(this);
		phone_la.setOnClickListener(this);
		continue_txt.setOnClickListener(this);
	}

	public void initData() {


		// Reused for the first load and for every reload; only the first one shows a progress
		// display.
		AppRequest areq = this.requestAPI("order.info");
		areq.pushVar("orderno", orderno);
		areq.progress_display = !isLoad;
		areq.request(new AppResponse.ListenerSucceed() {

			@Override
			public void onSucceed(AppDataI dataObj) {
				isLoad = true;
				// Each value is converted from its string form with utilCommon.toInt before it is
				// stored.
				appt_late = utilCommon.toInt(dataObj.getString("appt_late"));
				ispark = utilCommon.toInt(dataObj.getString("ispark"));
				iswash = utilCommon.toInt(dataObj.getString("iswash"));
				wash = utilCommon.toInt(dataObj.getString("wash"));
				phone = dataObj.getString("draw_driver_phone");
				park = utilCommon.toInt(dataObj.getString("park"));
				driverId = dataObj.getString("draw_driverid");

				orderno_txt.setText(""+dataObj.getString("orderno"));

				address_txt.setText(""+dataObj.getString("draw_address"));

				plate_txt.setText(""+dataObj.getString("car.lp"));
				phone_term_txt.setText("司机电话");
				// Provisional text; the non-parked branch below replaces it with the hotline.
				phone_txt.setText(dataObj.getString("draw_driver_phone")+" ("+dataObj.getString("draw_driver_names")+")");

				if (ispark == 1) {
					park_la.setVisibility(View.VISIBLE);
					reserve_la.setVisibility(View.VISIBLE);
					continue_txt.setVisibility(View.GONE);
					
					park_fee_txt.setText(""+ dataObj.getString("park.fee") + "元");
					park_time_txt.setText(dataObj.getString("park.times"));

					// The marker is added only once the car is actually parked (park == 1), and
					// only on the first such response.
					if (park == 1 && !has_park) {
						has_park = true;
						Marker marker = aMap.addMarker(new MarkerOptions()
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.marker_park_big))
								.draggable(false));
						// Coordinates arrive scaled by a million, e.g. park_lat 39904200 becomes
						// 39.9042 degrees.
						marker.setPosition(new LatLng(dataObj
								.getDouble("park_lat") / 1E6, dataObj
								.getDouble("park_lng") / 1E6));
						marker.setTitle("您的爱车停放位置");
						marker.setSnippet("" + dataObj.getString("store.park.name"));
						marker.showInfoWindow();

						aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
								dataObj.getDouble("park_lat") / 1E6, dataObj
										.getDouble("park_lng") / 1E6)));
						// The zoom level is the difference of the map's limits, e.g. max 19 and
						// min 3 give zoom 16.
						aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap
								.getMaxZoomLevel() - aMap.getMinZoomLevel()));
					}

					park_pic1 = dataObj.getString("park_pic1");
					park_pic2 = dataObj.getString("park_pic2");

					// Empty or missing photo names are skipped, so the image view keeps its
					// previous content.
					if (park_pic1 != null && !"".equals(park_pic1)) {
						
						imageLoader.displayImage(
								DCS.url(park_pic1,AppCommon.getServer("picuri")) , pic1_img,
								options);
					}

					if (park_pic2 != null && !"".equals(park_pic2)) {
						imageLoader.displayImage(
								DCS.url(park_pic2,AppCommon.getServer("picuri")), pic2_img,
								options);
					}

				} else {
					// Without parking, the contact switches to the hotline, so the phone row dials
					// the hotline instead of a driver.
					park_la.setVisibility(View.GONE);
					phone = dataObj.getString("hotline");
					phone_txt.setText(""+phone);
					phone_term_txt.setText("客服电话");
					
					if(iswash==1){
						reserve_la.setVisibility(View.GONE);
						continue_txt.setVisibility(View.VISIBLE);
						// A wash state of 0 or 2 offers "continue parking"; any other state
						// forwards to FitDriverActivity with action "get". Because polling reruns
						// initData, this redirect can also fire later.
						if(wash==0||wash==2){
							continue_txt.setText("继续停车");
						}else{
							ctl.bundle = new Bundle();
							ctl.bundle.putInt("operation", operation);
							ctl.bundle.putString("orderno",orderno);
							ctl.bundle.putString("action","get");
							go(FitDriverActivity.class, true);
						}
						
					}
				}

				// The wash row depends only on iswash, so it is updated for both the parked and
				// the non-parked case.
				if(iswash==1){
					wash_la.setVisibility(View.VISIBLE);
					wash_txt.setText(dataObj.getString("wash.type")+"  "+ dataObj.getString("wash.fee") + "元");
				}else{
					wash_la.setVisibility(View.GONE);
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.order_orderdetail_table_detail_la:
			this.showPic();
			break;
			
		case R.id.order_orderdetail_table_map_la:
			this.hidePic();
			break;
			
		// Continuing to park needs the loaded order, so a tip is shown instead until isLoad is
		// set.
		case R.id.order_orderdetail_continue_txt:
			if (!isLoad) {
				this.tips("正在获取订单信息");
				break;
			}
			toParkAlertDialog();
			break;
			
			
		case R.id.order_orderdetail_driver_phone_la:
			// Only a non-empty number opens the dial dialog.
			if(!"".equals(phone)){
				this.callDriver();
			}
			break;
			
		case R.id.order_orderdetail_getcar_review:
			if (!isLoad) {
				this.tips("正在获取订单信息");
				break;
			}
			
			// The hint shows the estimated finish time as day, hour and minute; appt_late is
			// scaled from seconds to milliseconds first.
			SimpleDateFormat df = new SimpleDateFormat("dd日 HH时mm分",Locale.getDefault());
			Date late_date = new Date(appt_late*1000);
			String date=df.format(late_date);
			Toast.makeText(getActivity(),
					"服务完成大约时间为"+date+"，请预约该时间之后",
					Toast.LENGTH_LONG).show();
			
			ctl.bundle = new Bundle();
			ctl.bundle.putInt("operation", operation);
			ctl.bundle.putString("orderno",orderno);
			ctl.bundle.putString("action","reserve");
			go(GetCarActivity.class, true);
			break;
			
		case R.id.order_orderdetail_getcar_now:
			if (!isLoad) {
				this.tips("正在获取订单信息");
				break;
			}
			// Each check applies only when that service is part of the order: a washed order needs
			// wash == 1 and a parked order needs park == 1 before pickup proceeds.
			if(iswash==1){
				if(wash!=1){
					tips("车未洗好，暂不能取车，如果紧急情况，请拨打司机或者客服电话");
					break;
				}
			}
			if(ispark==1){
				if(park!=1){
					tips("车辆未停好，暂时不能取车");
					break;
				}
			}
			ctl.bundle = new Bundle();
			ctl.bundle.putInt("operation", operation);
			ctl.bundle.putString("orderno",orderno);
			ctl.bundle.putString("action","now");
			go(GetCarActivity.class, true);
			break;
			
		}
	}

	
	/**
	 * The dialog is shown first, and then its window content is replaced with ui_alertdialog, so
	 * its buttons and text are looked up in that layout.
	 */
	public void toParkAlertDialog() {
		final AlertDialog myDialog = new AlertDialog.Builder(this.getActivity())
				.create();

		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.ui_alertdialog);

		myDialog.getWindow().findViewById(R.id.ui_alertdialog_cancel_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
		myDialog.getWindow().findViewById(R.id.ui_alertdialog_sure_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toPark();
						myDialog.dismiss();
					}
				});

		TextView title = (TextView)myDialog.getWindow().findViewById(R.id.ui_alertdialog_txt);

		title.setText("继续停车将会产生停车费用，是否选择继续停车？");
	}

	/**
	 * The action goes as a query variable and the order number as a post field.
	 */
	public void toPark() {
		AppRequest areq = this.requestAPI("order.manage");
		areq.pushVar("action", "park");
		areq.pushPost("orderno", orderno);
		areq.request(new AppResponse.ListenerJ() {

			@Override
			public void onSucceed(AppDataI dataObj) {
				tips("操作成功");
				// On success and on failure the order is reloaded so the screen shows the server's
				// state; on a request error nothing is reloaded.
				initData();
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				tips(dataObj.getHead("message"));
				initData();
			}

			@Override
			public void onError() {
				tips(getResources().getString(R.string.error_request));
			}
		});
	}

	/**
	 * Resets both tab labels and underlines, so showPic and hidePic only have to highlight their
	 * own tab.
	 */
	private void setTableNormal() {
		table_detail_txt.setTextColor(getResources().getColor(R.color.txtcolor2));
		table_map_txt.setTextColor(getResources().getColor(R.color.txtcolor2));
		table_detail_view.setBackgroundResource(R.color.w);
		table_map_view.setBackgroundResource(R.color.w);
	}
	
	/**
	 * Uses the same dialog layout as toParkAlertDialog; on confirm, ACTION_CALL places the call
	 * directly instead of opening the dialer, which Android allows only with the CALL_PHONE
	 * permission.
	 */
	public void callDriver() {
		final AlertDialog myDialog = new AlertDialog.Builder(this.getActivity())
				.create();

		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.ui_alertdialog);

		myDialog.getWindow().findViewById(R.id.ui_alertdialog_cancel_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
		myDialog.getWindow().findViewById(R.id.ui_alertdialog_sure_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								Intent.ACTION_CALL,
								Uri.parse("tel:"
										+ phone));
								startActivity(intent);
								myDialog.dismiss();
					}
				});
		
		TextView title = (TextView)myDialog.getWindow().findViewById(R.id.ui_alertdialog_txt);
		
		title.setText("拨打司机电话:"+phone);
	}

	@Override
	public boolean repeatDo() {
		
		// For example, calls 1 to 5 only poll the location; call 6 resets the counter to 0 and
		// also reloads the order.
		repeat_num++;
		if(repeat_num>5){
			repeat_num=0;
			initData();
		}
		
		// The location is requested only after order.info has supplied a driver id.
		if (driverId != null && !"".equals(driverId)) {
			AppRequest areq = this.requestAPI("order.driver");
			areq.progress_display = false;
			areq.pushVar("action", "location");
			areq.pushVar("orderno", orderno);
			areq.pushVar("uid", driverId);
			areq.request(new AppResponse.ListenerSucceed() {

				@Override
				public void onSucceed(AppDataI dataObj) {
					// While the car is not yet parked, the driver marker is created on the first
					// fix and moved on later ones; once park is 1 it is removed from the map.
					if (park == 0) {

						if (marker_driver == null) {
							marker_driver = aMap
									.addMarker(new MarkerOptions()
											.icon(BitmapDescriptorFactory
													.fromResource(R.drawable.driver_fitdriver_driver))
											.draggable(false));
							marker_driver.setPosition(new LatLng(dataObj
									.getDouble("lat") / 1E6, dataObj
									.getDouble("lng") / 1E6));

							marker_driver.showInfoWindow();
						} else {
							marker_driver.setPosition(new LatLng(dataObj
									.getDouble("lat") / 1E6, dataObj
									.getDouble("lng") / 1E6));
							marker_driver.showInfoWindow();
						}

					} else if (park == 1) {
						if (marker_driver != null) {
							marker_driver.remove();
						}
					}
				}
			});
			
			
			//校验订单
			if("0".equals(park)){
				this.initData();
			}
				
			
			
		}
		return unRepeat;
	}

	@Override
	public void repeatResult(boolean isSuccessed) {

	}

	/**
	 * Switches to the map tab by hiding the detail panel; it does nothing if the map tab is
	 * already active.
	 */
	public void hidePic(){
		if(isShowPic){
			this.setTableNormal();
			
			table_map_txt.setTextColor(getResources().getColor(R.color.m));
			table_map_view.setBackgroundResource(R.color.m);
			
			detail_la.setVisibility(View.GONE);
			isShowPic=false;
		}
	}
	
	/**
	 * Switches to the detail tab by showing the detail panel; it does nothing if that tab is
	 * already active.
	 */
	public void showPic() {
		if(!isShowPic){
			this.setTableNormal();
			
			table_detail_txt.setTextColor(getResources().getColor(R.color.m));
			table_detail_view.setBackgroundResource(R.color.m);
			
			detail_la.setVisibility(View.VISIBLE);
			isShowPic=true;
		}
	}
	
	
	/**
	 * Photos are cached on disk only, not in memory, and decoded as RGB_565.
	 */
	public void initImageLoader(){
		imageLoader=ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.cacheInMemory(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling whenever the screen leaves the foreground.
		AppRepeatCheck.cancel_repeat();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppRepeatCheck.cancel_repeat();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AppRepeatCheck.cancel_repeat();
	}
	
	/**
	 * These hooks return fixed values to AppAMapFragmentActivity; the map is attached to
	 * order_orderdetail_map.
	 */
	@Override
	public boolean setDriverRoute() {
		return true;
	}

	@Override
	public void setSearchList(utilJSONArray arr) {
		
	}

	@Override
	public int initMapViewId() {
		return R.id.order_orderdetail_map;
	}

	@Override
	public int initSearchTextViewId() {
		// 0 is returned in place of a search view id, and setSearchList ignores its input.
		return 0;
	}

	@Override
	public boolean setMarkercenter() {
		return false;
	}
}
