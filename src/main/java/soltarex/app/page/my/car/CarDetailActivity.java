/*
 * Shows the details of one car. On every resume it reads the plate number from the launching
 * intent's extras and asks the car.manage API for action info on that plate. It then fills four
 * text views with the model, plate, engine number and colour from the reply. The header's
 * right-hand action opens CarCreateActivity with action modify and the same plate. Because loading
 * happens in onResume, returning from that screen fetches the data again.
 */
package soltarex.app.page.my.car;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.utils.UFullScreen;

import vdcs.app.AppActivity;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UISystemBar;

/**
 * 车辆信息详情
 * //extras: carno:   车辆牌照号
 *
 */
public class CarDetailActivity  extends AppActivity {

	@Override
	public int getLayoutID(){return R.layout.my_car_detail;}

    TextView mCarType;
    TextView mCarNum;
    TextView mCarengineNum;
    TextView mCarcolor;   
    int pos;
    String carno ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview( );
		// The system bar view is passed to UFullScreen only when the bar was actually made
		// transparent.
		if(UISystemBar.setSystemBarTransparent(getActivity())){
			UFullScreen.setSystemBarBg(getActivity(),findViewById(R.id.my_car_detail_systembar));
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		initdata();
	}



	private void initview() {
		ctl.headbar.setTitle("我的爱车");
		ctl.headbar.backDisplay(true);
		ctl.headbar.backBind();
		ctl.headbar.setInfo("修改");
        ctl.headbar.infoClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh bundle is built on each click, so only action and carno are handed to
				// the edit screen; carno is the value stored by the most recent initdata.
				ctl.bundle = new Bundle();
				ctl.bundle.putString("action","modify");
				ctl.bundle.putString("carno",carno);
				go(CarCreateActivity.class);
			}
		});
		 mCarType = (TextView) findViewById(R.id.tv_cartype);
         mCarNum = (TextView) findViewById(R.id.tv_carnum);
         mCarengineNum = (TextView) findViewById(R.id.tv_enginenum);
         mCarcolor = (TextView) findViewById(R.id.tv_carcolor);
	}
	
	private void initdata() {
		// The launching intent must carry extras with a carno entry. It is read again on every
		// resume, so the same plate is requested each time.
		carno = getIntent( ).getExtras( ).getString("carno");

		AppRequest areq = requestAPI("car.manage");
		areq.pushVar("action", "info");
		areq.pushVar("carno", carno);
		areq.request(new AppResponse.ListenerSucceed( ) {
			@Override
			public void onSucceed(AppDataI dataObj) {
				mCarType.setText(dataObj.getString("model"));
				mCarNum.setText(dataObj.getString("lp"));
				mCarengineNum.setText(dataObj.getString("engineno"));
				mCarcolor.setText(dataObj.getString("color"));
			}
		});

	}

	
}
