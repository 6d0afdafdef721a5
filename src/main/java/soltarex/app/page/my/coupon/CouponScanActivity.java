/*
 * Scans a QR code and sends the coupon number from its query string to "coupon.query" with action
 * "scan". Every outcome, whether a malformed code, success, server failure or network error, shows
 * a message and closes the activity.
 */
package soltarex.app.page.my.coupon;

import android.graphics.Bitmap;
import android.os.Bundle;

import soltarex.app.R;
import soltarex.app.page.qrcode.ScanQrcodeActivity;

import com.google.zxing.Result;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

public class CouponScanActivity extends ScanQrcodeActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctl.headbar.setTitle("扫描代金券");
	};

	public void handleDecode(Result result, Bitmap barcode) {
		playBeepSoundAndVibrate();
		inactivityTimer.onActivity();
		viewfinderView.drawResultBitmap(barcode);
		final String qrcodeUrl = result.getText();
		if (qrcodeUrl != null && !qrcodeUrl.equals(null)) {
			// For "a?no=123", splitting on "?" gives ["a","no=123"], then splitting on "=" gives
			// ["no","123"], so couponno is "123". Only the first "=" pair after "?" is read.
			String[] qrcode = qrcodeUrl.split("[?]");
			if (qrcode.length < 2) {
				errorQrCode();
			} else {
				String[] value = qrcode[1].split("[=]");
				if (value.length < 2) {
					errorQrCode();
				} else {
					String couponno = value[1];
					AppRequest areq = requestAPI("coupon.query");
					areq.progress_display = false;	
					areq.pushVar("action","scan");
					areq.pushVar("no",couponno);
					areq.request(new AppResponse.Listener() {

						@Override
						public void onSucceed(AppDataI dataObj) {
							tips(dataObj.getHead("message"));
							getActivity().finish();
						}

						@Override
						public void onFailed(AppDataI dataObj) {
							tips(dataObj.getHead("message"));
							getActivity().finish();

						}

						@Override
						public void onError() {
							tips(getResources().getString(
									R.string.error_request));
							getActivity().finish();
						}
					});
				}
			}
		}
	}

	/**
	 * Shows the format error and closes the scanner, so the user returns to the previous screen.
	 */
	public void errorQrCode() {
		this.tips("二维码格式不正确");
		getActivity().finish();
	}
}
