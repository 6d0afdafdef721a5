/*
 * Hosts the two-tab order screen: a pager backed by MyOrderFragmentAdapter holds one page per tab,
 * and tapping a tab header recolours both headers and switches the pager page. onCreate runs in a
 * fixed order. It builds the views, then wires the tab listeners, then pads the system bar if it
 * was made transparent, and last applies the main colour to the system bar and head bar. Only the
 * view lookups in initView make the later steps possible, so they must stay first.
 */
package soltarex.app.page.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.style.MainColorSettings;
import soltarex.app.widget.scrollview.NoScrollViewPager;

import java.util.ArrayList;

import vdcs.app.AppPageFragmentActivity;
import vdcs.app.ui.UISystemBar;

public class MyOrderActivity extends AppPageFragmentActivity implements View.OnClickListener {

	NoScrollViewPager viewpage;
	View order_myorder_systembar;
	View headbar;
	
	View order_myorder_now_la;
	View order_myorder_history_la;

	TextView order_myorder_now_txt;
	TextView order_myorder_history_txt;
	View order_myorder_now_view;
	View order_myorder_history_view;

	@Override
	public int getLayoutID() {
		return R.layout.order_myorder;
	}

	MyOrderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initControl();

		// The bar view is padded only when setSystemBarTransparent reports success; otherwise the
		// layout keeps its original padding.
		if (UISystemBar.setSystemBarTransparent(this.getActivity())) setSystemBarBg(findViewById(R.id.order_myorder_systembar));

		setMainStyle();
	}
	
	public void setSystemBarBg (View systemBar) {

		// Adds the status bar height to the existing top padding, e.g. top 0 and a bar of 72 px
		// gives 72; a second call would add another 72.
		int systembarHeight = UISystemBar.getSystembarHeight(this.getActivity());
		systemBar.setPadding(systemBar.getPaddingLeft(), systemBar.getPaddingTop() + systembarHeight,systemBar.getPaddingRight(), systemBar .getPaddingBottom());
	}
	
	public void setMainStyle () {
		// Colour mode 0 is the default handed to MainColorSettings.
		setMainStyle (0);
	}

	public void initView() {
		ctl.headbar.setTitle("我的订单");

		order_myorder_now_la = $(R.id.order_myorder_now_la);
		order_myorder_history_la = $(R.id.order_myorder_history_la);

		order_myorder_now_txt = $(R.id.order_myorder_now_txt);
		order_myorder_history_txt = $(R.id.order_myorder_history_txt);

		order_myorder_now_view = $(R.id.order_myorder_now_view);
		order_myorder_history_view = $(R.id.order_myorder_history_view);
		viewpage = (NoScrollViewPager) findViewById(R.id.order_myorder_viewpage);
		// A limit of 2 keeps both tab pages alive, so switching tabs does not rebuild the other
		// page.
		viewpage.setOffscreenPageLimit(2);
		MyOrderFragmentAdapter adapter = new MyOrderFragmentAdapter(
				getSupportFragmentManager());

		viewpage.setAdapter(adapter);
	}

	private void initControl() {
		order_myorder_now_la.setOnClickListener(this);
		order_myorder_history_la.setOnClickListener(this);
	}

	public void setMainStyle(int operation_type) {
		MainColorSettings.initMainColor(operation_type, setChangeColorViewList());
	}

	/**
	 * Looks the system bar and head bar up here rather than in initView, so this works when called
	 * on its own; MainColorSettings receives the two views in this order.
	 */
	public ArrayList<View> setChangeColorViewList() {

		order_myorder_systembar = $(R.id.order_myorder_systembar);
		headbar = $(R.id.headbar);

		ArrayList<View> list = new ArrayList<View>();
		list.add(order_myorder_systembar);
		list.add(headbar);

		return list;
	}
	
	/**
	 * Puts both tab headers back to the unselected text colour and background before onClick marks
	 * one of them as selected.
	 */
	private void setTableNormal() {

		order_myorder_now_txt.setTextColor(getResources().getColor(R.color.txtcolor2));
		order_myorder_history_txt.setTextColor(getResources().getColor(R.color.txtcolor2));

		order_myorder_now_view.setBackgroundResource(R.color.w);
		order_myorder_history_view.setBackgroundResource(R.color.w);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_myorder_now_la:
			setTableNormal();
			order_myorder_now_txt.setTextColor(getResources().getColor(R.color.m));
			order_myorder_now_view.setBackgroundResource(R.color.m);

			// Page index 0 pairs with the now header and index 1 with the history header.
			viewpage.setCurrentItem(0);

			break;
		case R.id.order_myorder_history_la:
			setTableNormal();
			order_myorder_history_txt.setTextColor(getResources().getColor(R.color.m));
			order_myorder_history_view.setBackgroundResource(R.color.m);

			viewpage.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	


}
