/*
 * Lets the user choose an unused coupon for an order and hands it back to the caller as an
 * activity result. The base list activity drives the requests through getApiname, requestFilter,
 * setmXlistView and parse_succeed, with "coupon.query", action "list" and "isuse" 0 for the given
 * orderno. Tapping a row returns its "no", "topic" and "money" and finishes. The headbar button
 * opens the QR scanner instead.
 */
package soltarex.app.page.my.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import soltarex.app.R;
import soltarex.app.utils.UFullScreen;

import java.util.ArrayList;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppXlistActivity;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;

public class CouponUseActivity extends AppXlistActivity {

	View no_message;
	utilJSONArray arr;
	CouponAdapter adapter;
	String orderno = "";
	String couponno = "";
	int operation = 0;
	View headbar;
	View systemBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These flags are set before super.onCreate so they are already in place while the base
		// class's onCreate runs.
		this.loadListOnCreat = false;
		this.loadListResume = true;
		super.onCreate(savedInstanceState);
		initBundle();
		initView();
		// This must follow initView, which looks up systemBar and headbar; earlier, both would be
		// null.
		initFullScreenBar();
	}

	public void initBundle() {
		// Without a bundle, orderno stays "" and operation stays 0.
		if (ctl.bundle != null) {

			orderno = ctl.bundle.getString("orderno");
			operation = ctl.bundle.getInt("operation");
		}
	}

	private void initFullScreenBar() {
		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		list.add(headbar);
		UFullScreen.initFullScreenBar(getActivity(),systemBar, list, operation);
	}

	private void initView() {
		ctl.headbar.setTitle("代金券选择");
		ctl.headbar.setInfo("二维码");
		ctl.headbar.infoClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ctl.bundle is replaced by one carrying only operation before the scanner is
				// opened.
				ctl.bundle = new Bundle();
				ctl.bundle.putInt("operation",operation);
				go(CouponScanActivity.class);
			}
		});
		no_message = $(R.id.coupon_use_no_message);
		systemBar = $(R.id.my_coupon_use_sysyem_bg);
		headbar=$(R.id.headbar);
	}

	@Override
	public String getApiname() {
		return "coupon.query";
	}

	@Override
	public String getTemplateKey() {
		return null;
	}

	@Override
	public void requestFilter(AppRequest areq) {
		areq.pushVar("orderno",orderno);
		areq.pushVar("action","list");		
		areq.pushVar("isuse","0");
	}

	@Override
	public void setmXlistView() {
		mXListView = (XListView) $(R.id.coupon_use_xlistview);
	}

	@Override
	public void parse_succeed(AppDataI dataObj) {
		arr = dataObj.queryTableList();
		if (arr.isEmpty()) {
			no_message.setVisibility(View.VISIBLE);
		}else{
			no_message.setVisibility(View.GONE);
		}
		// loadMore is inherited and selects appending over replacing, as in the fragment's loader.
		if (loadMore && adapter != null) {
			adapter.additems(arr);
		}else if(adapter != null){
			adapter.setData(arr);
		}else{
			adapter = new CouponAdapter(arr,getActivity(),R.layout.coupon_item);
			mXListView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		mXListView.invalidate();
		mXListView.requestLayout();
		// The listener is set again after every response and replaces the previous one.
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if (position != 0) {
					couponno = adapter.getItem(position-1).getString("no");
					String topic = adapter.getItem(position-1).getString("topic");
					String money = adapter.getItem(position-1).getString("money");
					Intent intent = getActivity().getIntent();
					// This reuses the launching intent's extras, so the caller must have started
					// this activity with extras; the coupon fields are added to them.
					Bundle bundle = intent.getExtras();
					bundle.putString("couponno", couponno);
					bundle.putString("topic", topic);
					bundle.putString("money", money);
					intent.putExtras(bundle);
					getActivity().setResult(Activity.RESULT_OK,intent);
					getActivity().finish();
				}
			}
		});
	}

	@Override
	public int getLayoutID() {
		return R.layout.coupon_use;
	}

}
