/*
 * Scans QR codes from the camera preview and sends the decoded text with the order number to
 * order.manage. The camera opens in openCamera once the preview surface exists, either from
 * onResume or from surfaceCreated, and is released in onPause. Frames come one at a time through
 * one-shot callbacks: onPreviewFrame either asks for the next frame through restartScan or hands
 * the result to handleDecode, which leaves scanning stopped until the server answers.
 */
package soltarex.app.page.qrcode;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import soltarex.app.R;
import soltarex.app.page.order.TransmitCarActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import vdcs.app.AppActivityi;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

/**
 * 扫描二维码：相机预览帧逐帧解码，扫到后调用 handleDecode。
 * 默认用于扫司机的二维码交车（bundle 带 operation、orderno），子类可改写 handleDecode。
 */
public class ScanQrcodeActivity extends AppActivityi implements SurfaceHolder.Callback, Camera.PreviewCallback {
	protected ViewfinderView viewfinderView;
	protected InactivityTimer inactivityTimer;
	Camera camera;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; tells onResume whether to open the
	 * camera now or wait for the callback.
	 */
	private boolean hasSurface = false;
	/**
	 * Preview frame size from the camera parameters, needed to read the raw frame bytes in
	 * onPreviewFrame.
	 */
	private int previewWidth, previewHeight;
	private QRCodeReader reader = new QRCodeReader();
	private SoundPool soundPool;
	private int beepId;

	@Override
	public int getLayoutID() {
		return R.layout.qrcode_scan;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctl.headbar.setTitle("扫码交车");
		ctl.headbar.backDisplay(true);
		ctl.headbar.backBind();
		viewfinderView = $(R.id.viewfinder_view);
		inactivityTimer = new InactivityTimer(this);
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		beepId = soundPool.load(this, R.raw.beep, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) $(R.id.preview_view)).getHolder();
		// 预览界面建好后才能打开相机
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Clearing the callback first stops frames arriving for a camera being released;
			// camera is set to null so restartScan does nothing after pause.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		soundPool.release();
		super.onDestroy();
	}

	private void openCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			// A camera that opened but could not bind to the surface is released before the page
			// shows a message and closes.
			if (camera != null) {
				camera.release();
				camera = null;
			}
			tips("无法打开相机");
			finish();
			return;
		}
		// Only the on-screen preview turns; frames still arrive in sensor orientation at
		// previewWidth x previewHeight.
		camera.setDisplayOrientation(90);
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		camera.startPreview();
		// One-shot: exactly one frame is delivered, so the next frame is decoded only after this
		// one is handled.
		camera.setOneShotPreviewCallback(this);
	}

	// 继续扫描：取下一帧
	void restartScan() {
		// Clearing the image returns the viewfinder to its laser line and frame.
		viewfinderView.drawResultBitmap(null);
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * 预览帧（NV21，前 宽x高 字节为亮度）解码成二维码；没扫到时取下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight, 0, 0,
				previewWidth, previewHeight, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			restartScan();
			return;
		} finally {
			// Runs on success and failure alike, clearing the reader's state before the next
			// frame.
			reader.reset();
		}
		// The thumbnail is a reduced greyscale copy of the frame, shown inside the viewfinder.
		handleDecode(result, Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
	}

	/**
	 * 扫到二维码：把订单号和扫到的文本发给服务器交车（order.manage give），成功后进入交车完成页；
	 * 失败提示后继续扫描
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		playBeepSoundAndVibrate();
		inactivityTimer.onActivity();
		viewfinderView.drawResultBitmap(barcode);
		// No new frame is requested here, so scanning stays paused until the request fails or
		// errors and calls restartScan.
		AppRequest areq = requestAPI("order.manage");
		areq.pushVar("action", "give");
		areq.pushVar("orderno", ctl.bundle.getString("orderno"));
		areq.pushVar("qrcode", result.getText());
		areq.request(new AppResponse.Listener() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				// ctl.bundle 仍是司机页传来的 operation、orderno
				go(TransmitCarActivity.class, true);
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				tips(dataObj.getHead("message"));
				restartScan();
			}

			@Override
			public void onError() {
				tips(getResources().getString(R.string.error_request));
				restartScan();
			}
		});
	}

	protected void playBeepSoundAndVibrate() {
		soundPool.play(beepId, 1, 1, 0, 0, 1);
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200L);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
