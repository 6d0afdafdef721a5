/*
 * Shows an upgrade prompt with a release note and binds UpgradeService to start the download once
 * the user confirms. createDialog builds and shows the window and wires both buttons, which
 * dismiss it through closeDialg. The upgrade button first calls gotoUpgrade, whose connection
 * passes path to the service's UpgradeDAO binder once the binding completes.
 */
package soltarex.app.version;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import soltarex.app.R;

public class UpgradeDialog extends AlertDialog.Builder {
	private Context context;
	private String content;
	private String path;
	/**
	 * Set only by createDialog; until then closeDialg does nothing.
	 */
	private AlertDialog dialog;
	/**
	 * Set when the service connects and cleared when it disconnects.
	 */
	UpgradeDAO upgradeDao;

	private WindowManager manager;
	private View view;//承载弹出窗口的自定义view

	public UpgradeDialog(Context context, String content, String path) {
		super(context);
		this.context = context;
		this.content = content;
		this.path = path;
	}

	@SuppressLint("InflateParams")
	public void createDialog() {
		manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		view = LayoutInflater.from(context).inflate(R.layout.upgradedialog, null);
		dialog = new AlertDialog.Builder(context).create();

		dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		// Sized after show(): the width is three quarters of the display width, e.g. 1080 px gives
		// 810, and the height wraps the inflated layout.
		dialog.getWindow().setLayout((int) (manager.getDefaultDisplay().getWidth() * 0.75), LayoutParams.WRAP_CONTENT);
		dialog.setContentView(view);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btn_upgrade = (Button) view.findViewById(R.id.btn_upgrade);
		// Null or blank content leaves the layout's own text; anything else is rendered as HTML.
		if(content!=null&&!"".equals(content.trim())){
			tv_content.setText(Html.fromHtml(content));
		} 
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialg();
			}
		});
		btn_upgrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoUpgrade();
				// bindService returns before the service connects, so the dialog is dismissed
				// before the download begins.
				closeDialg();
			}
		});

	}

	public void closeDialg() {
		if (dialog != null)
			dialog.dismiss();
	}

	public void gotoUpgrade() {
		UpgradeServiceConnection conn = new UpgradeServiceConnection();
		Intent intent = new Intent(context, UpgradeService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; the connection then receives
		// the binder on its own callback.
		context.getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	class UpgradeServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds because UpgradeService.onBind returns a BUpdate, which implements
			// UpgradeDAO.
			upgradeDao = (UpgradeDAO) service;
			upgradeDao.gotoUpgrade(path);

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			upgradeDao = null;

		}
	}

	
}
