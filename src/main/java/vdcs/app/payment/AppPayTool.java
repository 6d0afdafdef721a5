/*
 * Pays an order through PaySDK, or asks the server whether it is paid. In both cases it hands a
 * code to the activity's disposeResult: 0 for success, 1 for cancelled, 2 for failure.
 */
package vdcs.app.payment;

import android.app.Activity;

import stub.pay.PaySDK;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.util.utilCommon;

/**
 * 支付：经支付 SDK 付款（alipay / wxpay），结果交给页面的 AppPayResult；payCheck 向服务端核对订单是否已付
 */
public class AppPayTool {
	public interface AppPayResult {
		/** 0 success, 1 cancelled, other failure. */
		void disposeResult(int payResult);
	}

	Activity activity;
	String orderno;

	public AppPayTool(Activity activity, String orderno, String wxAppId) {
		this.activity = activity;
		this.orderno = orderno;
	}

	public void payment(String channel, String couponno) {
		// PayResult parses the SDK's raw result; status 9000 reports 0, 6001 reports 1, and any
		// other status reports 2.
		PayResult result = new PayResult(PaySDK.pay(channel, "orderno=" + orderno + "&couponno=" + couponno));
		String status = result.getResultStatus();
		report("9000".equals(status) ? 0 : "6001".equals(status) ? 1 : 2);
	}

	/** Asks the server (order.info) whether the order is paid (ispay 1) and reports success or failure. */
	public void payCheck() {
		AppRequest areq = AppRequest.newInstance(activity, "order.info");
		areq.pushVar("orderno", orderno);
		areq.request(new AppResponse.Listener() {
			public void onSucceed(AppDataI dataObj) {
				// toInt parses ispay, and only 1 counts as paid; a failed or errored request also
				// reports 2.
				report(utilCommon.toInt(dataObj.getString("ispay")) == 1 ? 0 : 2);
			}

			public void onFailed(AppDataI dataObj) {
				report(2);
			}

			public void onError() {
				report(2);
			}
		});
	}

	/**
	 * The activity must implement AppPayResult, or this cast throws ClassCastException.
	 */
	void report(int payResult) {
		((AppPayResult) activity).disposeResult(payResult);
	}
}
