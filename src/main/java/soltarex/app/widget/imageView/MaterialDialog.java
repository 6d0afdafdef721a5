/*
 * Wraps a title-less Dialog whose layout holds a card, and puts one caller view into the card's
 * contentView.
 */
package soltarex.app.widget.imageView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import soltarex.app.R;

/**
 * 卡片样式的对话框，内容视图放在卡片中
 */
public class MaterialDialog {
	private Dialog dialog;
	private ViewGroup contentView;

	public MaterialDialog(Context context) {
		dialog = new Dialog(context);
		// Must run before setContentView, since window features cannot be requested once content
		// is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_materialdialog);
		contentView = (ViewGroup) dialog.findViewById(R.id.contentView);
	}

	public void setContentView(View view) {
		// Only one view is kept; a later call replaces the earlier one.
		contentView.removeAllViews();
		contentView.addView(view);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
