/*
 * Shows a two-button confirmation dialog with its own layout. When the caller sets
 * isNeedInterface, the dialog reports which button was pressed to the context. Each button first
 * dismisses the dialog and then calls back.
 */
package vdcs.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import vdcs.app.R;

/**
 * 确认弹窗：确定、取消两个按钮；isNeedInterface 时把按下的按钮（1 确定，0 取消）回传给实现了
 * AlerDialogButtonClick 的 context
 */
public class UIAlertDialog {
	/**
	 * This flag is read only when a button is clicked, so it can be changed at any point before
	 * the press.
	 */
	public boolean isNeedInterface = false;
	Context context;
	String message;

	public interface AlerDialogButtonClick {
		void alerDialogButtonClickEvent(int buttonIndex);
	}

	public UIAlertDialog(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	public void showAlertDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// 先 show 再设内容，否则 AlertDialog 首次显示时会换回自己的布局
		dialog.show();
		dialog.getWindow().setContentView(R.layout.ui_alertdialog);
		((TextView) dialog.getWindow().findViewById(R.id.ui_alertdialog_txt)).setText(message);
		dialog.getWindow().findViewById(R.id.ui_alertdialog_sure_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				callback(1);
			}
		});
		dialog.getWindow().findViewById(R.id.ui_alertdialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				callback(0);
			}
		});
	}

	void callback(int index) {
		// The cast requires the context to implement AlerDialogButtonClick whenever
		// isNeedInterface is true; otherwise the click throws ClassCastException.
		if (isNeedInterface) ((AlerDialogButtonClick) context).alerDialogButtonClickEvent(index);
	}
}
