/*
 * Runs the personal center page: it shows the account and avatar from ua, sends each row tap to
 * its own page, opens a share sheet, and replaces the avatar. Replacing the avatar runs from a
 * bottom dialog to the camera or gallery, through the system crop screen, to onActivityResult,
 * which displays the crop and uploads it with account.modify.avatar. All these steps share the uri
 * field, which initData points at a file in the bitmap cache folder, so initData has to run before
 * any of them. onCreate creates the views before the data and listeners that use them.
 */
package soltarex.app.page.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.page.my.address.AddressActivity;
import soltarex.app.page.my.car.CarActivity;
import soltarex.app.page.my.coupon.CouponActivity;
import soltarex.app.page.my.settings.SettingsActivity;
import soltarex.app.page.order.MyOrderActivity;
import soltarex.app.utils.UFullScreen;
import soltarex.app.widget.imageView.ImageAssist;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import vdcs.app.AppActivity;
import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.lib.AppAssistGPS;
import vdcs.app.lib.AppAssistImage;
import vdcs.app.lib.AppCacheBitmap;
import vdcs.app.lib.AppIO;
import vdcs.app.share.AppShare;

public class MyActivity extends AppActivity implements View.OnClickListener {
	AppShare share;
	/**
	 * Both share ids come from the app configuration and are handed to AppShare in initShare.
	 */
	String APP_ID = AppCommon.getVar("share.qq.appid");
	String WX_APP_ID = AppCommon.getVar("share.wx.appid");
	/**
	 * Title, summary, link and picture are passed unchanged to every share call in onClick.
	 */
	String title = "小蜜停车";
	String url = "http://www.parkapp.example";
	String summary = "小蜜停车";
	String picurl = "http://www.parkapp.example/images/share_icon.png";

	ImageView avatar;
	Uri uri;
	private AlertDialog dialog;
	TextView account_txt;

	private View setting_la;
	PopupWindow pop;
	private View headbar;
	private View share_la;
	private View systemBar;
	private View order_la;
	private View car_la;
	private View message_la;
	private View coupon_la;
	private View address_la;

	// 微博Open API实例
	private IWeiboShareAPI mWeiboShareAPI;
	public static final String APP_KEY = "WEIBO_APP_KEY";
	/**
	 * Request codes for onActivityResult: 21 for a camera shot or a gallery pick on older systems,
	 * 22 for a picked document that still needs cropping, 23 for a finished crop.
	 */
	public static final int REQ_LOCAL = 21;
	public static final int REQ_LOCAL2 = 22;
	public static final int REQ_PHOTOZOOM = 23;

	/**
	 * Used as the crop aspect, where 300:300 gives a square, as the crop output of 300 by 300
	 * pixels, and twice as a size argument to loader_sdcard.
	 */
	public static int portraitSize = 300; // 照片缩放的大小

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initShare();
		initData();
		initControl();
		initFullScreenBar();
	}

	private void initView() {
		ctl.headbar.setTitle("我的小蜜");
		avatar = (ImageView) $(R.id.my_image);
		account_txt = (TextView) $(R.id.my_account);
		setting_la = $(R.id.my_setting_la);
		car_la = $(R.id.my_car_la);
		order_la= $(R.id.my_order_la);
		address_la = $(R.id.modify_address);
		coupon_la = $(R.id.my_coupon_la);
		message_la = $(R.id.my_message_la);
		share_la = $(R.id.my_share_la);
		systemBar = $(R.id.my_systembar);
		headbar = $(R.id.headbar);
	}

	public void initShare() {

		share = new AppShare(getActivity(), APP_ID, WX_APP_ID);

		AppAssistGPS.monitor(this);
		initView();
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端

	}

	public void initControl() {
		avatar.setOnClickListener(this);
		order_la.setOnClickListener(this);
		car_la.setOnClickListener(this);
		setting_la.setOnClickListener(this);
		address_la.setOnClickListener(this);
		coupon_la.setOnClickListener(this);
		message_la.setOnClickListener(this);
		share_la.setOnClickListener(this);
	}

	public void initData() {
		account_txt.setText(""+ua.get("account"));

		AppCacheBitmap bcCache = new AppCacheBitmap(getActivity());
		String fileName =ua.get("avatar");
		// Keeps only the last path segment with a leading slash, so "a/b/c.jpg" becomes "/c.jpg";
		// when no avatar is stored, fileName stays null and the next line appends the text null.
		if (fileName != null){
			String[] arr = fileName.split("/");
			fileName=arr[arr.length - 1];
			fileName = "/" + fileName;
		}

		// uri names the cache file that the camera writes, the crop overwrites and upLoadAvatar
		// reads.
		uri = Uri.parse("file://" + bcCache.toSureFolderExist() + fileName);

		AppAssistImage.setLoadType(false,false);
		AppAssistImage.loader_sdcard(avatar,ua.get("avatar"),fileName,"",getActivity(),portraitSize,portraitSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The share ids exist only inside the popup built by showPopwindow, which also assigns
		// pop, so pop is set whenever these cases run.
		case R.id.share_weixin:
			pop.dismiss();
			share.wechatShare(0, title, summary, url, picurl);
			break;

		case R.id.share_friendcircle:
			pop.dismiss();
			share.wechatShare(1, title, summary, url,
					picurl);
			break;

		case R.id.share_qq:
			pop.dismiss();
			share.QQShare(title, summary, url, picurl, title);
			break;

		// Weibo shows a tip and nothing is shared.
		case R.id.share_weibo:
			pop.dismiss();
			tips("暂未开放，敬请期待");
			break;

		case R.id.bt_cancel:
			pop.dismiss();
			break;

		case R.id.my_image:
			showPortraitDialog();
			break;

		case R.id.my_order_la:
			go(MyOrderActivity.class);
			break;

		// The address, coupon, car and settings pages each receive operation 0 in ctl.bundle;
		// orders and messages get no bundle.
		case R.id.modify_address:
			ctl.bundle = new Bundle();
			ctl.bundle.putInt("operation", 0); // UI展示方式
			go(AddressActivity.class);
			break;
		case R.id.my_coupon_la:
			ctl.bundle = new Bundle();
			ctl.bundle.putInt("operation", 0);
			go(CouponActivity.class);
			break;
		case R.id.my_car_la:
			ctl.bundle = new Bundle();
			ctl.bundle.putInt("operation", 0);
			go(CarActivity.class);
			break;
		case R.id.my_message_la:
			go(MessageActivity.class);
			break;
		case R.id.my_setting_la:
			ctl.bundle = new Bundle();
			ctl.bundle.putInt("operation", 0);
			go(SettingsActivity.class);
			break;

		case R.id.my_share_la:
			showPopwindow();
			break;

		// The camera, album and cancel ids come from the dialog built by showPortraitDialog.
		case R.id.page_my_modify_btn_camera:
			openCamera();
			break;
		case R.id.page_my_modify_btn_album:
			// 打开系统相册
			openGallery();
			break;
		case R.id.page_my_modify_btn_cancel:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		}
	}

	@Override
	public int getLayoutID() {
		return R.layout.my;
	}

	private void initFullScreenBar() {
		ArrayList<View> list = new ArrayList<>();
		list.add(systemBar);
		list.add(headbar);
		UFullScreen.initFullScreenBar(getActivity(), systemBar, list, 0);
	}

	private void showPopwindow() {
		View view = getLayoutInflater().inflate(R.layout.home_share, null);
		View view1 = view.findViewById(R.id.view1);

		// The popup is full-screen and focusable, so it takes touches until it is dismissed, and
		// the dark tint covers the screen behind the sheet.
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		pop.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		pop.showAtLocation(findViewById(R.id.my_la), Gravity.BOTTOM, 0, 0);

		// view1 acts as a dismiss area; the sheet buttons below go to this activity's onClick.
		view1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		view.findViewById(R.id.bt_cancel).setOnClickListener(this);
		view.findViewById(R.id.share_qq).setOnClickListener(this);
		view.findViewById(R.id.share_friendcircle).setOnClickListener(this);
		view.findViewById(R.id.share_weibo).setOnClickListener(this);
		view.findViewById(R.id.share_weixin).setOnClickListener(this);
	}

	public void showPortraitDialog() {

		// 创建对话框创建器

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.my_modifyinfo_avatar, null);

		dialog = new AlertDialog.Builder(getActivity()).create();

		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.shareWindow);
		// requestWindowFeature comes before show, since a window feature must be requested before
		// the window gets its content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		// The width is set after show so the bottom dialog spans the full screen width, and the
		// view is set afterwards because the builder created the dialog with no content.
		dialog.getWindow().setLayout(
				getResources().getDisplayMetrics().widthPixels,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(view);
		Button btn_camera = (Button) view
				.findViewById(R.id.page_my_modify_btn_camera);
		Button btn_album = (Button) view
				.findViewById(R.id.page_my_modify_btn_album);
		Button btn_cancel = (Button) view
				.findViewById(R.id.page_my_modify_btn_cancel);

		btn_camera.setOnClickListener(this);
		btn_album.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

	}

	/**
	 * 打开系统相机
	 */
	public void openCamera() {
		Intent takePhotoIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to uri instead of returning it in the result; the
		// answer arrives as REQ_LOCAL.
		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(takePhotoIntent, REQ_LOCAL);
	}

	// 本地截取
	public void startPhoneZoom(Uri _uri) {
		// 调用系统自带裁剪功能
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The crop output goes to the same uri, and return-data false keeps the image out of the
		// result intent, so onActivityResult reads the file.
		intent.setDataAndType(_uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", portraitSize);// 裁剪框宽高比例
		intent.putExtra("aspectY", portraitSize);
		intent.putExtra("outputX", portraitSize); // 输出图片的大小
		intent.putExtra("outputY", portraitSize);
		intent.putExtra("output", uri);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString()); // 图片格式
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		startActivityForResult(intent, REQ_PHOTOZOOM);
	}

	/**
	 * 打开系统相册
	 */
	public void openGallery() {
		Intent intent;
		// From KitKat on, the document picker returns a content uri that onActivityResult turns
		// into a path and crops; older systems pass uri and the crop extras with the pick request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString()); // 图片格式
			intent.putExtra("return-data", false); // 把相片保存到指定路径
		}

		intent.setType("image/*");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			startActivityForResult(intent, REQ_LOCAL2);
		} else {

			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", portraitSize);
			intent.putExtra("aspectY", portraitSize);
			intent.putExtra("outputX", portraitSize);
			intent.putExtra("outputY", portraitSize);
			startActivityForResult(intent, REQ_LOCAL);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// For a camera shot or an older gallery pick, the file at uri goes through the crop screen
		// before it is shown.
		if (resultCode == Activity.RESULT_OK && requestCode == REQ_LOCAL) {
			// getBitMapByUri is declared to throw FileNotFoundException; if it does, the crop is
			// not started and the dialog stays open.
			try {
				// 将图片压缩成指定大小
				ImageAssist.getBitMapByUri(getActivity(), uri, portraitSize,
						portraitSize); // 压缩图片
				// 跳转裁剪
				startPhoneZoom(uri);

				if (dialog != null) {
					dialog.dismiss();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		} else if (resultCode == Activity.RESULT_OK && requestCode == REQ_LOCAL2) {
			// Turns the picked document's content uri into a file path for the crop screen, whose
			// output still lands in uri.
			String fileName = ImageAssist.getPath(getActivity(), data.getData());
			startPhoneZoom(Uri.fromFile(new File(fileName)));

		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == REQ_PHOTOZOOM) {
			// The cropped file is opened twice, once to display it and once to upload it, and
			// try-with-resources closes each stream.
			try (InputStream in = getContentResolver().openInputStream(uri)) {

				avatar.setImageBitmap(BitmapFactory
						.decodeStream(in));

				if (dialog != null) {
					dialog.dismiss();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			try (InputStream in = getContentResolver().openInputStream(uri)) {
				upLoadAvatar(BitmapFactory.decodeStream(in));

				if (dialog != null) {
					dialog.dismiss();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The bitmap is only shown once the server answers; the upload itself encodes the file at uri
	 * through AppIO.
	 */
	public void upLoadAvatar(final Bitmap bitmap) {

		String basecode = AppIO.file2basecode(uri.getPath());
		// An empty encoding sends no request and only shows a retry tip.
		if ("".equals(basecode)) {
			tips("上传失败请重试");
		} else {
			AppRequest areq = requestAPI("account.modify.avatar");
			areq.pushPost("basecode", basecode);

			System.out.println("===dev="+basecode+"=dev=======");
			
			areq.request(new AppResponse.ListenerSucceed() {
				@Override
				public void onSucceed(AppDataI dataObj) {
					avatar.setImageBitmap(bitmap);
					tips("头像上传成功");
					// Stores the avatar value the server returns, so the next initData derives the
					// cache file name from it.
					ua.set("avatar", dataObj.get("avatar"));
				}
			});

		}

	}
}
