/*
 * Full-screen page that loads the commit_order layout, reports system bar mode 0, gives no views
 * for recolouring, and in onCreate only sets the head bar title.
 */
package soltarex.app.page.order;

import android.os.Bundle;
import android.view.View;

import soltarex.app.R;
import soltarex.app.base.FullScreenActivity;

import java.util.ArrayList;

public class OrderActivity extends FullScreenActivity {

	@Override
	public int getLayoutID() {
		return R.layout.commit_order;
	}

	@Override
	public int setSystemBar() {
		return 0;
	}

	@Override
	public ArrayList<View> setChangeColorViewList() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	View systembar;
	View headbar;

	public void initView() {
		ctl.headbar.setTitle("我的订单");
	}

}
