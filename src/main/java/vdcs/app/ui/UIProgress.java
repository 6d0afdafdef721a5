/*
 * A loading dialog with no title and a transparent background that ignores touches outside it.
 * showDialog and closeDialog check isShowing first, so repeated calls neither show it twice nor
 * dismiss it when it is hidden.
 */
package vdcs.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import vdcs.app.R;

/**
 * 加载中的进度弹窗
 */
public class UIProgress extends Dialog {
	View bar;

	public UIProgress(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_progress_loading);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		bar = findViewById(R.id.ui_process_bar);
	}

	public void showDialog() {
		if (!isShowing()) show();
	}

	public void closeDialog() {
		if (isShowing()) dismiss();
	}

	/** 进度条是否在屏幕上 */
	public boolean isShown() {
		// View.isShown is true only when the bar and all its ancestors are visible and attached to
		// a window.
		return bar.isShown();
	}
}
