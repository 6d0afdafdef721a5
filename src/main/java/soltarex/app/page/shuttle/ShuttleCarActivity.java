/*
 * Shows a shuttle-car map screen: onCreate sets the title, then reads "operation" from the bundle
 * and recolours the system bar and head bar from it. The map view id and the marker-centring and
 * driver-route switches are handed to the base class through overrides, no search text view is
 * given (0), and search results are ignored.
 */
package soltarex.app.page.shuttle;

import android.os.Bundle;
import android.view.View;

import soltarex.app.R;
import soltarex.app.base.AppAMapFragmentActivity;
import soltarex.app.style.MainColorSettings;

import java.util.ArrayList;

import vdcs.util.code.utilJSONArray;

public class ShuttleCarActivity extends AppAMapFragmentActivity {
	View systemBar, headbar;
	int operation = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initOperation();
	}

	@Override
	public void setSearchList(utilJSONArray arr) {

	}

	@Override
	public void initView() {
		ctl.headbar.setTitle("短驳车");
	}

	private void initOperation() {
		operation = ctl.bundle.getInt("operation");
		initMainStyle(operation);
	}

	private void initMainStyle(int operation) {
		// Integer division groups operations in threes: 0 to 2 give 0, 5 gives 1.
		int operation_type = operation / 3;
		MainColorSettings.initMainColor(operation_type, setChangeColorViewList());
	}

	public ArrayList<View> setChangeColorViewList() {
		systemBar = this.$(R.id.shuttle_car_systembar);
		headbar = this.$(R.id.headbar);
		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		list.add(headbar);
		return list;
	}

	@Override
	public int initMapViewId() {
		return R.id.shuttle_car_map;
	}

	@Override
	public int initSearchTextViewId() {
		return 0;
	}

	@Override
	public boolean setMarkercenter() {
		return true;
	}

	@Override
	public boolean setDriverRoute() {
		return true;
	}

	@Override
	public int getLayoutID() {
		return R.layout.shuttle_car;
	}
}
