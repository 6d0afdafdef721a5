/*
 * Shows an order's payment page and carries out its payment. The order number arrives in
 * ctl.bundle, order.info fills the detail rows, and the submit button posts order.prep with the
 * current coupon. When that reply marks the order as free and already paid, the page goes on to
 * PayResponseActivity; otherwise the checked radio picks an AppPayTool channel. Results come back
 * through disposeResult, through a "wxcode" entry read in onResume, or through the handler. The
 * fields orderno, couponno and total_fee are shared by the load, the coupon result and the submit.
 * Submit's clickable flag blocks a repeat submission until a result path turns it back on.
 */
package soltarex.app.page.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import soltarex.app.R;
import soltarex.app.base.FullScreenActivity;
import soltarex.app.page.common.ContractActivity;
import soltarex.app.page.my.coupon.CouponUseActivity;
import soltarex.app.utils.Utils;
import soltarex.app.utils.UType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.payment.AppPayTool;
import vdcs.app.payment.PayResult;
import vdcs.util.utilCommon;

/*
 * 订单-支付
 *
 *	1、提交准备信息
 *	2、执行支付
 *	3、如果无需支付则跳过第二步骤，直接完成支付
 */

public class OrderPayActivity extends FullScreenActivity implements View.OnClickListener,AppPayTool.AppPayResult {
	TextView orderno_txt,plate_txt,account_txt,pay_fee_txt;			//信息列表
	TextView give_time_txt,get_time_txt,address_txt,address_key;
	TextView wash_fee_txt,wash_type_txt;
	TextView park_time_txt,park_fee_txt;
	TextView total_fee_txt,driver_fee_txt;
	TextView coupon_topic_txt,coupon_price_txt;
	ImageView coupon_add_img;
	View wash_fee_la,park_la;
	RadioButton alipay_radio,wx_radio;
	Button submit;
	TextView service_agreement;
	View give_address_la, give_time_la, get_time_la, driver_fee_la, coupon_la, alipay_la, wxpay_la;
	
	/**
	 * orderno comes from the bundle and goes with both requests made here and into the AppPayTool;
	 * couponno is set from order.info, then replaced by a coupon picked in CouponUseActivity, and
	 * is sent with order.prep and the payment call.
	 */
	String orderno			="";
	String couponno			="";
	/**
	 * Holds the order amount from order.info; onActivityResult subtracts the coupon from a local
	 * copy for display only, so this field keeps the undiscounted amount.
	 */
	double total_fee		= 0;
	AppPayTool appPayTool;
	
	View systemBar,headBar;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initView must run before initControl so the listeners attach to views that have been
		// found, and initBundle must run before the pay tool and initData because both read
		// orderno.
		initView();
		initControl();
		initBundle();
		appPayTool = new AppPayTool(getActivity(),orderno, AppCommon.getVar("share.wx.appid") );
	    
	    initData();
	}

	public int getLayoutID() { return R.layout.order_orderpay; }
	@SuppressWarnings("deprecation")
	public void initBundle(){
		// Without a bundle the page has no order to pay, so it finishes itself.
		if ( ctl.bundle!=null ) {
			orderno = ctl.bundle.getString("orderno");			       	
        } else {
			finish();
		}
	}
	public void initData(){
		AppRequest areq	= requestAPI("order.info");
		areq.pushVar("orderno", orderno);
		areq.request(new AppResponse.ListenerSucceed(){
			public void onSucceed(AppDataI dataObj) {
				// A flag of 0 hides the wash or parking row further down; any other value shows
				// and fills it.
				int iswash		= utilCommon.toInt(dataObj.getString("iswash"));
				int ispark		= utilCommon.toInt(dataObj.getString("ispark"));
				
				orderno_txt.setText(""+orderno);
				plate_txt.setText( ""+dataObj.getString("car.lp") );
				
				// Home parking orders have no pickup or return time and no driver fee, so those
				// rows are hidden and the address row is relabelled to show the parking address
				// instead.
				if (operation==UType.HOMEPARK) {
					give_time_la.setVisibility(View.GONE);
					get_time_la.setVisibility(View.GONE);
					driver_fee_la.setVisibility(View.GONE);
					address_key.setText("停车地址");
					address_txt.setText( ""+dataObj.getString("park_address") );
				}
				else {
					SimpleDateFormat format	= new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
					// draw_tim and return_tim are in seconds and are multiplied by 1000 to get
					// Date milliseconds, e.g. 90 becomes 90000 ms.
					Date dt					= new Date(Long.parseLong("" + dataObj.getString("draw_tim")) * 1000);
					Date dt_get				= new Date(Long.parseLong("" + dataObj.getString("return_tim")) * 1000);
					give_time_txt.setText(format.format(dt) );
					get_time_txt.setText(format.format(dt_get) );
					address_txt.setText( ""+dataObj.getString("draw_address") );
					driver_fee_txt.setText( ""+Utils.HandleMoney(dataObj.getString("driver.fees")) );				
				}
				
				// The amount is kept as a number for the coupon arithmetic in onActivityResult,
				// while the text views show the server's string.
				total_fee	= dataObj.getDouble("amount");
				total_fee_txt.setText(""+dataObj.getString("amount") );
				
				account_txt.setText( ""+ua.get("account") );
				pay_fee_txt.setText( Utils.HandleMoney(dataObj.getString("amount")) );
				
				//优惠券信息
				couponno	= dataObj.getString("coupon");
				// With no coupon the row offers to add one and stays clickable; with a coupon
				// attached it shows the title and discount and becomes unclickable, so the coupon
				// cannot be swapped.
				if ( couponno==null || "".equals(couponno) ) {
					coupon_topic_txt.setText("添加优惠券");
					coupon_price_txt.setVisibility(TextView.GONE);
					coupon_add_img.setVisibility(ImageView.VISIBLE);
					coupon_la.setClickable(true);
				} else {
					coupon_topic_txt.setText(dataObj.getString("coupon.topic")+"");
					coupon_price_txt.setVisibility(TextView.VISIBLE);
					coupon_price_txt.setText( "-"+dataObj.getString("coupon.money")+"元" );
					coupon_add_img.setVisibility(ImageView.GONE);
					coupon_la.setClickable(false);
				}
				if (iswash==0) {
					wash_fee_la.setVisibility(View.GONE);
				} else {
					wash_type_txt.setText(""+dataObj.getString("wash.type"));
					wash_fee_txt.setText( ""+Utils.HandleMoney( dataObj.getString("wash.fee")) );
					wash_fee_la.setVisibility(View.VISIBLE);
				}
				if (ispark==0) {
					park_la.setVisibility(View.GONE);
				} else {
					park_time_txt.setText( ""+dataObj.getString("park.times") );
					park_fee_txt.setText( ""+Utils.HandleMoney(dataObj.getString("park.fee")) );
					park_la.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * Returns the system bar background and the head bar; both views are looked up here rather
	 * than in initView.
	 */
	public ArrayList<View> setChangeColorViewList() {
		systemBar	= $(R.id.order_orderpay_sysyem_bg);
		headBar		= $(R.id.headbar);
		
		ArrayList<View> list = new ArrayList<View>();
        list.add(systemBar);
        list.add(headBar);
        return list;
	}
	public int setSystemBar() { return R.id.order_orderpay_sysyem_bg; }
	private void initView(){
		ctl.headbar.setTitle("支付");
		give_address_la		= $(R.id.order_orderpay_give_address_la);
		give_time_la		= $(R.id.order_orderpay_give_time_la);
		get_time_la			= $(R.id.order_orderpay_get_time_la);
		driver_fee_la		= $(R.id.order_orderpay_driver_fee_la);
		coupon_la			= $(R.id.order_orderpay_coupon_la);
		alipay_la			= $(R.id.order_orderpay_alipay_la);
		wxpay_la			= $(R.id.order_orderpay_wx_la);
		park_la				= $(R.id.order_orderpay_park_la);
		wash_fee_la			= $(R.id.order_orderpay_wash_fee_la);
		alipay_radio		= (RadioButton)$(R.id.order_orderpay_alipay_r);
		wx_radio			= (RadioButton)$(R.id.order_orderpay_wx_r);
		submit				= (Button)$(R.id.order_orderpay_pay_fee_btn);
		coupon_add_img		= (ImageView)$(R.id.order_orderpay_coupon_add_img);
		pay_fee_txt			= (TextView)$(R.id.order_orderpay_pay_fee);
		service_agreement	= (TextView)$(R.id.order_orderpay_systemagreenment);
		coupon_topic_txt	= (TextView)$(R.id.order_orderpay_coupon_topic);
		coupon_price_txt	= (TextView)$(R.id.order_orderpay_coupon_txt);
		orderno_txt			= (TextView)$(R.id.order_orderpay_no_txt);
		account_txt			= (TextView)$(R.id.order_orderpay_account_txt);
		plate_txt			= (TextView)$(R.id.order_orderpay_plate_txt);
		give_time_txt		= (TextView)$(R.id.order_orderpay_give_time_txt);
		get_time_txt		= (TextView)$(R.id.order_orderpay_get_time_txt);
		address_txt			= (TextView)$(R.id.order_orderpay_give_address_txt);
		address_key			= (TextView)$(R.id.order_orderpay_give_address_key);
		park_time_txt		= (TextView)$(R.id.order_orderpay_time_txt);
		park_fee_txt		= (TextView)$(R.id.order_orderpay_park_fee_txt);
		wash_fee_txt		= (TextView)$(R.id.order_orderpay_wash_fee_txt);
		wash_type_txt		= (TextView)$(R.id.order_orderpay_wash_type_txt);
		total_fee_txt		= (TextView)$(R.id.order_orderpay_total_fee_txt);
		driver_fee_txt		= (TextView)$(R.id.order_orderpay_driver_fee_txt);
		this.initSystemAgreement(service_agreement);
	}
	public void initControl(){
		alipay_la.setOnClickListener(this);
		wxpay_la.setOnClickListener(this);
		submit.setOnClickListener(this);
		coupon_la.setOnClickListener(this);
	}
	public void initSystemAgreement(TextView service_agreement){
		// Character offsets 17 to 23 (end exclusive) cover exactly 《服务协议》 in this text, so any
		// change to the wording must move the span bounds with it.
		SpannableString sp = new SpannableString("以上为本次消费金额,若有疑问请查看《服务协议》或联系客服55501234");
		sp.setSpan(
			new ClickableSpan() {
				public void onClick(View widget) {
					// A fresh bundle carries operation plus the agreement title and page url to
					// ContractActivity.
					ctl.bundle = new Bundle();
					ctl.bundle.putInt("operation", operation);
					ctl.bundle.putString("title", "服务协议" );
					ctl.bundle.putString("url", "common/contract.html" );	
					go(ContractActivity.class);
				}
				public void updateDrawState (TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.m)); //设置文字颜色
                    ds.setUnderlineText(false);//不显示下划线
                }
			}, 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        service_agreement.setText(sp);
        // LinkMovementMethod is what passes taps on the text through to the ClickableSpan.
        service_agreement.setMovementMethod(LinkMovementMethod.getInstance());
	}
	public void onClick(View v) {
		switch (v.getId()) {
    	case R.id.order_orderpay_coupon_la:
    		// Request code 0 is the one onActivityResult checks to pick up the chosen coupon.
    		Intent intent	= new Intent();
    		intent.setClass(getActivity(), CouponUseActivity.class);
    		Bundle bundle	= new Bundle();
    		bundle.putString("orderno", orderno);
    		bundle.putInt("operation", operation);
    		intent.putExtras(bundle);  
    		startActivityForResult(intent, 0);
    		break;
    	case R.id.order_orderpay_alipay_la:
			// The two rows act as a radio group by clearing the other choice before checking their
			// own.
			wx_radio.setChecked(false);
			alipay_radio.setChecked(true);
			break;
		case R.id.order_orderpay_wx_la:
			alipay_radio.setChecked(false);
			wx_radio.setChecked(true);
			break;
		case R.id.order_orderpay_pay_fee_btn:
			// Disabled at once so a repeat tap cannot send a second order.prep; the success,
			// failure and error paths below turn it back on.
			submit.setClickable(false);
			AppRequest areq	= requestAPI("order.prep");
			areq.pushVar("orderno", orderno);
			areq.pushVar("couponno", couponno);
			areq.request(new AppResponse.Listener(){
				public void onSucceed(AppDataI dataObj) {
					if( utilCommon.toInt( dataObj.getString("isfree") )==1 ){
						//若实付金额为零则跳过支付
						if( utilCommon.toInt(dataObj.getString("ispay"))==1 ){
							submit.setClickable(true);
							
							ctl.bundle = new Bundle();
							ctl.bundle.putString("orderno", orderno);
							ctl.bundle.putInt("operation", operation);
				    		go(PayResponseActivity.class,true);
						} else {
							submit.setClickable(true);
							tips( dataObj.getHead("message") );
						}
				    }else{
			    		if ( alipay_radio.isChecked() ) {
							// The channel name ("alipay" or "wxpay") and the current coupon are
							// handed to the pay tool, whose outcome comes back through
							// disposeResult.
							appPayTool.payment("alipay", couponno);
			    		} else if ( wx_radio.isChecked() ) {
			    			appPayTool.payment("wxpay", couponno);
			    		}
				    }
				}
				public void onFailed(AppDataI dataObj) {
					submit.setClickable(true);
					tips( dataObj.getHead("message") ); 
				}
				public void onError() {
					submit.setClickable(true);
					tips(getResources().getString(R.string.error_request));
				}
			});
			break;
		}
	}
	protected void onResume() {
		super.onResume();
		// The "wxcode" entry carries the WeChat result. "0" asks the server to check the payment
		// and keeps submit disabled, while "-1" and "-2" turn it back on. The entry is removed
		// afterwards so the same result is not handled again on the next resume.
		if(ua.get("wxcode") != null && !ua.get("wxcode").equals("")){
		    String wxcode = ua.get("wxcode");
			switch (wxcode) {
			case "0":
			    tips("微信支付成功，请等待后台校验");
			    //请求后台进行一次检测
			    appPayTool.payCheck();
				submit.setClickable(false);
			    break;
			case "-1":
			    tips("微信支付失败");
			    submit.setClickable(true);
			    break;
			case "-2":
			    tips("微信支付已取消");
			    submit.setClickable(true);
			    break;
			}
			ua.remove("wxcode");
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the coupon picker's request code 0 with RESULT_OK is handled, and its extras supply
		// couponno, topic and money.
		if(requestCode == 0 && resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			couponno	= bundle.getString("couponno");
			String coupon_topic	=bundle.getString("topic");
			String money		=bundle.getString("money");
			coupon_topic_txt.setText( coupon_topic+"" );
			coupon_add_img.setVisibility(ImageView.GONE);
			coupon_price_txt.setVisibility(TextView.VISIBLE);
			coupon_price_txt.setText( "-"+money+"元" );
			//计算出实付款
			double now_fee = total_fee - utilCommon.toNum(money);
			now_fee		= now_fee > 0 ? now_fee : 0;
			pay_fee_txt.setText( ""+Utils.HandleMoney(now_fee+"") );
		}
	}
	/**
	 * Values of Message.what that the handler below tells apart.
	 */
	private static final int SDK_PAY_FLAG		= 1;
	private static final int SDK_CHECK_FLAG		= 2;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case SDK_PAY_FLAG: {
				// SDK_PAY_FLAG expects msg.obj to be the raw result string, which PayResult
				// parses. This branch only shows a tip and does not change submit or leave the
				// page.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					tips("支付成功");
				} else {
					// 判断resultStatus 为非9000则代表可能支付失败
					// 8000-待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						tips("支付结果确认中");
					} else {
						tips("支付失败");
						}
					}
				break;
			}
			case SDK_CHECK_FLAG: {
				// SDK_CHECK_FLAG shows whatever msg.obj holds in a short toast.
				Toast.makeText(getActivity(), "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * Callback from AppPayTool.AppPayResult. Any code other than 0 or 1, negative ones included,
	 * falls to the failure branch, which turns submit back on.
	 */
	public void disposeResult(int payResult){
		switch ( payResult ) {
		case 0:
			//微信支付宝支付成功
			this.paySuccess();
			break;
		case 1:
			//已取消支付
			submit.setClickable(true);
			tips("支付已取消");
			break;
		default:
			//支付失败
			submit.setClickable(true);
			tips("支付失败");
			break;
		}
	}
	public void paySuccess(){
		// A fresh bundle passes orderno and operation on; PayResponseActivity reads orderno from
		// it in its initBundle.
		ctl.bundle = new Bundle();
		ctl.bundle.putString("orderno", orderno);
		ctl.bundle.putInt("operation",operation);
		go(PayResponseActivity.class,true);
		submit.setClickable(true);
	}
}
