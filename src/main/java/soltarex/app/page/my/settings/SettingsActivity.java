/*
 * Builds the settings screen, where onCreate binds the rows, shows the version name and the size
 * of the external cache directory, and routes each row's click through onClick. A click can open
 * another page, put a title and url into ctl.bundle for a web page, show a tip, clear the cache or
 * log out. Clearing the cache runs an animated progress dialog while deleteFile empties the
 * external cache directory, then recomputes the label through getTotalCacheSize, getFolderSize and
 * getFormatSize. Logout calls the account.logout API and removes the stored "sid". checkVersion
 * and alerDialogButtonClickEvent hand version checks and downloads to AppUpdate.
 */
package soltarex.app.page.my.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.base.FullScreenActivity;
import soltarex.app.page.account.LoginActivity;
import soltarex.app.page.account.PasswordActivity;
import soltarex.app.page.my.InfoActivity;
import soltarex.app.widget.imageView.MaterialDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.lib.AppCacheBitmap;
import vdcs.app.ui.UIAlertDialog;
import vdcs.app.update.AppUpdate;

/**
 * 设置页面
 *
 */
public class SettingsActivity extends FullScreenActivity implements View.OnClickListener, UIAlertDialog.AlerDialogButtonClick {
	// 头部
	View headbar;
	// 状态栏
	View systemBar;
	ImageButton ib, back;
	TextView textView;
	Button bt_quit;
	View person, modify_password, common_problem, update, clear_cache, about;
	TextView cache;
	TextView version;
	ProgressBar progressbar;
	File mycache;
	AppCacheBitmap appCacheBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before initControl, because initControl sets listeners on the view
		// fields that initViews assigns; in the reverse order those fields are still null.
		initViews();
		// 调用控件
		initControl();
	}

	/**
	 * 获取布局ID
	 */
	@Override
	public int getLayoutID() {
		return R.layout.my_settings;
	}

	/**
	 * 设置系统栏颜色样式
	 */
	@Override
	public void setMainStyle() {
		setMainStyle(0);
	}

	private void initViews() {
		ctl.headbar.setTitle("设置");
		ctl.headbar.backDisplay(true);
		ctl.headbar.backBind();
		// 创建清除图片缓存的对象
		appCacheBitmap = new AppCacheBitmap(this);
		bt_quit = (Button) $(R.id.bt_quit);// 退出登录按钮
		person = $(R.id.person);// 个人信息
		modify_password = $(R.id.modify_password);// 修改密码
		common_problem = $(R.id.common_problem);// 常见问题
		update = $(R.id.update);// 检测更新
		clear_cache = $(R.id.clear_cache);// 清理缓存
		about = $(R.id.about);// 关于我们
		cache = (TextView) $(R.id.set_cache);
		version = (TextView) $(R.id.update_txt);// 版本号
		// The label is the version name with " V " in front, e.g. " V 1.2".
		version.setText(" V " + AppUpdate.getVersionName(getActivity()));
		mycache = getCacheDir();// 获取缓存目录
		// getTotalCacheSize declares Exception; if it throws, the label keeps the text from the
		// layout.
		try {
			cache.setText(getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绑定点击监听
	 */
	public void initControl() {
		bt_quit.setOnClickListener(this);
		person.setOnClickListener(this);
		modify_password.setOnClickListener(this);
		common_problem.setOnClickListener(this);
		update.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		about.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 修改个人信息
		case R.id.person:
			go(InfoActivity.class);
			break;
		// 修改密码
		case R.id.modify_password:
			// 跳转到修改密码的Activity
			Intent intent = new Intent(this, PasswordActivity.class);
			startActivity(intent);
			break;
		// 常见问题
		case R.id.common_problem:
			// A new bundle replaces any earlier one, so the page opened by go sees only this title
			// and url.
			ctl.bundle = new Bundle();
			ctl.bundle.putString("title", "常见问题");
			ctl.bundle.putString("url", "common/help.html");
			go("help");

			break;
		// 检测更新
		case R.id.update:// 检测更新
			tips("当前为测试版本，暂不需要更新");
			break;
		// 清理缓存
		case R.id.clear_cache:
			// The dialog animates on its own for 1.5 s while the deletion and the label refresh
			// run straight away on this thread, so the new size shows before the "清除成功！" tip.
			cleandialog();
			deleteFile(this.getActivity().getExternalCacheDir());
			try {
				this.cache.setText(this.getTotalCacheSize(this.getActivity()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 关于我们
		case R.id.about:
			ctl.bundle = new Bundle();
			ctl.bundle.putString("title", "关于我们");
			ctl.bundle.putString("url", "http://m.sample-service.example/apps/common/about.html");
			go("about");

			break;
		// 退出登录
		case R.id.bt_quit:
			Logout();
			break;
		default:
			break;
		}

	}

	/**
	 * 检查版本号
	 */
	public void checkVersion() {

		// Requests the "update" API with action=android and no progress indicator, then passes the
		// returned version and url to AppUpdate.checkUpDate.
		AppRequest areq = requestAPI("update");

		areq.progress_display = false;
		areq.pushVar("action", "android");
		areq.request(new AppResponse.Listeneri() {

			@Override
			public void onSucceed(AppDataI dataObj) {
				dataObj.getString("version.min");
				String version_new = dataObj.getString("version");
				String url = dataObj.getString("url");

				AppUpdate.checkUpDate(getActivity(), version_new, url, true);
			}
		});

	}

	/**
	 * 显示清理缓存的进度动画对话框
	 */

	private void cleandialog() {
		View view = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.inc_clean_dialog, null);
		MaterialDialog materialDialog = new MaterialDialog(SettingsActivity.this);
		materialDialog.setContentView(view);
		materialDialog.show();
		progressbar = (ProgressBar) view.findViewById(R.id.progressBar);
		// Each animated int from 0 to 110 over 1500 ms goes to setProgress; AccelerateInterpolator
		// makes the bar start slowly and move fastest near the end.
		ValueAnimator animator = ValueAnimator.ofInt(0, 110);
		animator.setDuration(1500);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int progress = (int) animation.getAnimatedValue();
				progressbar.setProgress(progress);
			}
		});

		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Dismissing only at the end keeps the dialog visible for the whole animation.
				materialDialog.dismiss();
				tips("清除成功！");
			}
		});
		animator.start();
	}

	/**
	 * 退出登录
	 */
	private void Logout() {
		// Only success goes to LoginActivity; a server failure or a request error goes to the
		// "home" page instead.
		AppRequest areq = requestAPI("account.logout");
		areq.request(new AppResponse.ListenerJ() {
			@Override
			public void onError() {
				tips("退出失败");
				ua.remove("sid");
				go("home", true);
			}

			@Override
			public void onSucceed(AppDataI dataObj) {
				tips("退出成功");
				// The sid is removed on success, on failure and on error, so the local session ends
				// even when the server logout fails. Only the destination page differs.
				ua.remove("sid");
				go(LoginActivity.class, true);
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				tips("退出失败");
				ua.remove("sid");
				go("home", true);
			}
		});
	}

	/**
	 * UI警告窗处理
	 */
	@Override
	public void alerDialogButtonClickEvent(int buttonIndex) {
		// Only button index 1 acts, starting the update download; every other index does nothing
		// here.
		switch (buttonIndex) {
		// 安装app
		case 1:
			AppUpdate.downloadUpdate();
			break;
		default:
			break;
		}

	}

	@Override
	public ArrayList<View> setChangeColorViewList() {
		// These lookups happen inside this callback, so headbar and systemBar stay null until the
		// base class calls it.
		systemBar = $(R.id.my_settings_systembar);
		headbar = $(R.id.headbar);
		ArrayList<View> list = new ArrayList<View>();
		list.add(headbar);
		list.add(systemBar);
		return list;
	}

	@Override
	public int setSystemBar() {
		return R.id.my_settings_systembar;
	}

	/**
	 * 转换文件大小
	 * 
	 * @param size
	 * @return B/KB/MB/GB
	 */
	private String formateFileSize(long size) {
		return Formatter.formatFileSize(this, size);
	}

	/**
	 * 迭代删除文件
	 * 
	 * @param oldPath
	 */
	public static void deleteFile(File oldPath) {
		// 将目标文件夹内的文件全部删除
		if (oldPath == null) {
			// getExternalCacheDir returns null when external storage is unavailable, so null input
			// is a no-op.
			return;
		}
		if (oldPath.isDirectory()) {
			File[] files = oldPath.listFiles();
			// listFiles returns null on an I/O error, so an empty array stands in. Each child is
			// emptied by the recursive call before file.delete(), because File.delete fails on a
			// non-empty directory. The top directory itself is kept; only its contents go.
			for (File file : files == null ? new File[0] : files) {
				deleteFile(file);
				file.delete();
			}
		} else {
			oldPath.delete();
		}
	}

	/**
	 * 获取缓存大小
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		// The size is measured on the same external cache directory that the clear action empties.
		long cacheSize = getFolderSize(context.getExternalCacheDir());
		return getFormatSize(cacheSize);
	}

	/**
	 * 获取文件大小
	 * 
	 * @param file
	 * @return
	 * @throws Exception
	 */
	public static long getFolderSize(java.io.File file) throws Exception {
		long size = 0;
		// Sizes of nested directories are added recursively. Any exception, including a null
		// listFiles result, is caught and the total gathered so far is returned, so an unreadable
		// or missing directory gives 0.
		try {
			java.io.File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 转换文件大小
	 * 
	 * @param size
	 * @return
	 */
	public static String getFormatSize(double size) {
		// Each step divides by 1024 until the value drops below 1. For example, 1536 bytes gives
		// 1.5 KB, and its MB value of about 0.0015 is below 1, so the result is "1.50KB". Anything
		// under 1024 bytes gives "0K", and 3145728 bytes gives "3.00MB". BigDecimal built from
		// Double.toString rounds the decimal text half-up to two places.
		double kiloByte = size / 1024;
		String res;
		if (kiloByte < 1) {
			res = "0K";
		} else {
			double megaByte = kiloByte / 1024;
			if (megaByte < 1) {
				BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
				res = result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
			} else {
				double gigaByte = megaByte / 1024;
				if (gigaByte < 1) {
					BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
					res = result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
				} else {
					double teraBytes = gigaByte / 1024;
					if (teraBytes < 1) {
						BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
						res = result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
					} else {
						BigDecimal result4 = new BigDecimal(teraBytes);
						res = result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
					}
				}
			}
		}
		return res;
	}
}
