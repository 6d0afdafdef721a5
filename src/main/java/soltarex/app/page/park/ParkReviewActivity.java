/*
 * Review list page built on AppXlistActivity. The API name and template key are null, and
 * requestFilter and parse_succeed are empty, so only the list view and layout are provided.
 * onCreate binds the total label and pads the system bar by its height when the bar can be made
 * transparent. It then picks a color style from the "operation" extra.
 */
package soltarex.app.page.park;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.style.MainColorSettings;

import java.util.ArrayList;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppXlistActivity;
import vdcs.app.ui.UISystemBar;
import vdcs.app.ui.XListView;

public class ParkReviewActivity extends AppXlistActivity {
	View headbar;
	View systemBar;

	TextView parkreview_total;

	int operation = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initView();

		if (UISystemBar.setSystemBarTransparent(this.getActivity())) {
			this.setSystemBarBg(this.findViewById(R.id.park_parkreview_systembar));
		}

		this.setMainStyle();
	}

	public void initView() {
		parkreview_total = (TextView) this.$(R.id.park_parkreview_total);
	}

	public void setSystemBarBg(View systemBar) {
		int top = UISystemBar.getSystembarHeight(this.getActivity());
		// Adds the system bar height to the existing top padding, so each call adds it again.
		systemBar.setPadding(systemBar.getPaddingLeft(), systemBar.getPaddingTop() + top, systemBar.getPaddingRight(), systemBar.getPaddingBottom());
	}

	public void setMainStyle() {
		this.operation = ctl.bundle.getInt("operation");
		// Integer division maps operation codes in groups of three: 0–2 give 0, 3–5 give 1, 7
		// gives 2. A missing extra reads as 0.
		this.setMainStyle(this.operation / 3);

	}

	public void setMainStyle(int operation_type) {
		MainColorSettings.initMainColor(operation_type, this.setChangeColorViewList());
	}

	public ArrayList<View> setChangeColorViewList() {
		systemBar = $(R.id.park_parkreview_systembar);
		headbar = $(R.id.headbar);
		ArrayList<View> list = new ArrayList<View>();
		list.add(headbar);
		list.add(systemBar);
		return list;
	}

	@Override
	public String getApiname() {
		return null;
	}

	@Override
	public String getTemplateKey() {
		return null;
	}

	@Override
	public void requestFilter(AppRequest areq) {

	}

	@Override
	public void setmXlistView() {
		mXListView = (XListView) $(R.id.park_parkreview_xlistview);
	}

	@Override
	public void parse_succeed(AppDataI dataObj) {

	}

	@Override
	public int getLayoutID() {
		return R.layout.park_parkreview;
	}

}
