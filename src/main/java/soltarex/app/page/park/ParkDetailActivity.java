/*
 * Shows the details of one parking lot. onCreate binds the views, reads the store id and distance
 * from the extras bundle, wires the review row, then requests "store.query" with action "info" and
 * fills the text fields in the success callback. The distance is shown as passed in by the caller,
 * not taken from the response. setChangeColorViewList returns the header bar and system bar views.
 */
package soltarex.app.page.park;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.base.FullScreenActivity;

import java.util.ArrayList;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

public class ParkDetailActivity extends FullScreenActivity implements View.OnClickListener {
	
	View headbar;
	View systembar;
	View park_review_la; 
	
	
	TextView park_name_txt; 
	TextView park_addresse_txt; 
	TextView park_distance_txt; 
	TextView park_time_txt; 
	TextView park_price_night_txt; 
	TextView park_price_normal_txt; 
	TextView park_review_txt; 
	
	String storeid="";
	String distance="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		// Runs before initData so that storeid is already set when the request is built.
		initBundle();
		initControl();
		initData();
	}
	

	private void initView(){
		ctl.headbar.setTitle("停车场详情");
		park_review_la =$(R.id.park_parkdetail_review_la);
		
		park_name_txt =(TextView) $(R.id.park_parkdetail_name_txt);
		park_addresse_txt =(TextView) $(R.id.park_parkdetail_address_txt);
		park_distance_txt =(TextView) $(R.id.park_parkdetail_distance_txt);
		park_time_txt =(TextView) $(R.id.park_parkdetail_time_txt);
		park_price_night_txt =(TextView) $(R.id.park_parkdetail_price_night_txt);
		park_price_normal_txt =(TextView) $(R.id.park_parkdetail_price_normal_txt);
		park_review_txt =(TextView) $(R.id.park_parkdetail_review_txt);
		
	}
	private void initBundle(){
		storeid = ctl.bundle.getString("storeid");
		if(storeid==null || "".equals(storeid)){
			// finish() does not end onCreate, so initControl and initData still run afterwards
			// with the missing id.
			this.getActivity().finish();
		}
		distance=ctl.bundle.getString("distance");
	}
	public void initControl(){
		park_review_la.setOnClickListener(this);
	}
	
	public void initData(){
		AppRequest areq = this.requestAPI("store.query");
		areq.pushVar("action", "info");
		areq.pushVar("storeid", storeid);
		areq.request(new AppResponse.ListenerSucceed() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				park_name_txt.setText(dataObj.getString("name"));
				park_addresse_txt.setText(dataObj.getString("location"));
				park_distance_txt.setText(distance);
				// Opening hours are joined as start~end, e.g. "08:00" and "22:00" give
				// "08:00~22:00".
				park_time_txt.setText(dataObj.getString("hours_start")+"~"+dataObj.getString("hours_end"));
				park_price_night_txt.setText(dataObj.getString("price"));
				// The normal price is a fixed label, not a value from the response.
				park_price_normal_txt.setText("按实际情况决定");
			}
		});
	}


	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		// The review row only shows a tip message and opens nothing.
		case R.id.park_parkdetail_review_la:
			tips("暂未开放，敬请期待");
			break;
		default:
			break;
		}
	}

	@Override
	public int getLayoutID() {						return R.layout.park_parkdetail;
	}

	@Override
	public int setSystemBar() {
		return R.id.park_parkdetail_systembar;
	}
	
	@Override
	public ArrayList<View> setChangeColorViewList(){
		systembar = $(R.id.park_parkdetail_systembar);
		headbar =$(R.id.headbar);
		ArrayList<View> list = new ArrayList<View>();
		list.add(headbar);
		list.add(systembar);
		return list;
	}
	
	
}
