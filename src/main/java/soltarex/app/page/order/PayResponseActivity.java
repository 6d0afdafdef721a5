/*
 * Shows the payment-complete page for the order whose number arrives in ctl.bundle from
 * OrderPayActivity. Its review action passes orderno and operation on to ShuttleCarActivity for
 * home parking orders and to ReviewDriverActivity for all others.
 */
package soltarex.app.page.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.base.FullScreenActivity;
import soltarex.app.page.driver.ReviewDriverActivity;
import soltarex.app.page.shuttle.ShuttleCarActivity;
import soltarex.app.utils.UType;

import java.util.ArrayList;

/*
 * 支付完成（界面完成）
 *	接口涉及到评价和分享
 *
 */


public class PayResponseActivity extends FullScreenActivity implements View.OnClickListener {
	TextView review_la,share_la;
	
	String orderno	= "";
	
	View systemBar,headBar;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initBundle();
		// initView must come before initControl, because the listeners are set on the views it
		// finds.
		this.initView();
		this.initControl();
	}
	@SuppressWarnings("deprecation")
	private void initBundle(){
		// With no bundle, orderno stays empty and the page still opens.
		if ( ctl.bundle!=null ) {
			orderno = ctl.bundle.getString("orderno");			       	
        }
	}
	public int getLayoutID() { return R.layout.order_payresponse; }
	public void initView() {
		ctl.headbar.setTitle("支付完成");
		// Home parking orders get an extra header label.
		if (operation==UType.HOMEPARK) {
			ctl.headbar.setInfo("短驳车");
		}
		review_la	= $(R.id.order_payresponse_review_txt);
		share_la	= $(R.id.order_payresponse_share_txt);
	}
	private void initControl(){
		review_la.setOnClickListener(this);
		share_la.setOnClickListener(this);
	}
	public ArrayList<View> setChangeColorViewList() {
		systemBar	= $(R.id.order_payresponse_systembar);
		headBar		= $(R.id.headbar);
		
		ArrayList<View> list_color = new ArrayList<View>();
        list_color.add(systemBar);
        list_color.add(headBar);
        return list_color;
	}
	public int setSystemBar() { return R.id.order_payresponse_systembar;}
	public void onClick(View v) {
		switch ( v.getId() ) {
		case R.id.order_payresponse_review_txt:
			reviewDriver();
			break;
		case R.id.order_payresponse_share_txt:
			share();
			break;
		}
	}
	private void reviewDriver(){
		// A new bundle replaces whatever ctl.bundle held, so only operation and orderno reach the
		// next page.
		ctl.bundle = new Bundle();
		ctl.bundle.putInt("operation", operation);
		ctl.bundle.putString("orderno", orderno);
		if ( operation==UType.HOMEPARK ) {
            go(ShuttleCarActivity.class,true);
		}
		else {
			go(ReviewDriverActivity.class,true);
		}
		
	}
	private void share(){
		
	}
}
