/*
 * Shows an order that the server is still processing for the "draw" or "return" action and polls
 * it until the step changes. onCreate reads the order number and binds the views. Each onResume
 * loads order.info once, fills in the time and address when the step number is 2, and then starts
 * AppRepeatCheck with a 5000 ms interval, which calls back into repeatDo. Each poll refreshes
 * actionType and actionNum, rebinds the header's cancel entry, and opens FitDriverActivity once
 * the step is neither 0 nor 2. Polling is cancelled in onPause, onStop and onDestroy.
 */
package soltarex.app.page.order;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.base.FullScreenActivity;
import soltarex.app.page.driver.FitDriverActivity;
import soltarex.app.utils.AppDateControl;
import soltarex.app.utils.AppRepeatCheck;
import soltarex.app.utils.UType;

import java.util.ArrayList;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.util.utilCommon;

//系统交车/取车中响应页
public class SystemResponseActivity extends FullScreenActivity implements AppRepeatCheck.AppCheckRepeatDo{

	String orderno = null;
	View systemBar,headBar;

	//===============	控件定义 start ===============//
	ImageView img;
	TextView system_response , review_time_txt , address_txt;
	Handler handler = null;
	Runnable r = null;
	/**
	 * Overwritten by every order.info response. Only "draw" and "return" lead to a cancel request
	 * or dialog text; any other value leaves the dialog title empty and its confirm button only
	 * closing it.
	 */
	String actionType = "draw" ;
	int actionNum = 0;
	//===============	控件定义 end ===============//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBundle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.initData();
	}

	//================数据获取处理 start=================//
	public void initBundle(){
		// finish() only schedules the page to close, so onCreate still goes on to initView after
		// an empty order number.
		this.orderno = ctl.bundle.getString("orderno");
		if( this.orderno == null || this.orderno.equals("")){
			this.finish();
		}
	}

	//================UI交互处理 start=================//
	
	@Override
	public int getLayoutID() {
		return R.layout.order_systemresponse;
	}

	@Override
	public int setSystemBar() {
		return R.id.order_systemresponse_systembar;
	}

	@Override
	public ArrayList<View> setChangeColorViewList() {
		systemBar = $(R.id.order_systemresponse_systembar);
		headBar = $(R.id.headbar);
		
		ArrayList<View> list = new ArrayList<View>();
		list.add(headBar);
		list.add(systemBar);
		
		return list;
	}
	
	// ===========初始化点击事件 start =========== //

	private void initView(){
		this.ctl.headbar.setTitle( UType.getOperationTableName(operation) );

		this.img = (ImageView) this.$( R.id.order_systemresponse_img );
		this.system_response = ( TextView ) this.$( R.id.order_systemresponse_txt );
		this.review_time_txt = ( TextView ) this.$( R.id.order_systemresponse_review_time_txt );
		this.address_txt = ( TextView ) this.$( R.id.order_systemresponse_address_txt );
	}
	
	/**
	 * Called only from repeatDo's responses, so the header's cancel entry first appears after a
	 * poll returns. It is then set again on every poll, with a label and listener that match the
	 * current actionType.
	 */
	private void initCancel(){
		if( "draw".equals(actionType))
		{
			this.initCancleOrder();
		}
		else if ( "return".equals(actionType))
		{
			this.initCancleMatch();
		}
	}
	private void initCancleOrder(){
		this.ctl.headbar.setInfo( "取消订单" );
		this.ctl.headbar.infoClick( new View.OnClickListener(){
			public void onClick(View v)
			{
				doCancel();
			}
		});
	}
	
	private void initCancleMatch(){
		this.ctl.headbar.setInfo( "取消预约" );
		this.ctl.headbar.infoClick( new View.OnClickListener(){
			public void onClick(View v)
			{
				doCancel();
			}
		});
	}
	
	/**
	 * The confirm button reads actionType at the moment it is clicked, not when the dialog opened,
	 * so a poll that lands in between changes which cancel request is sent.
	 */
	private void doCancel(){
		final AlertDialog myDialog = new AlertDialog.Builder( this.getActivity() ).create();
		// The dialog is shown before its window content is replaced with ui_alertdialog, so the
		// lookups below find that layout's buttons and text.
		myDialog.show();
		myDialog.getWindow().setContentView( R.layout.ui_alertdialog );
		myDialog.getWindow().findViewById( R.id.ui_alertdialog_cancel_btn  ).setOnClickListener( new View.OnClickListener () {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.getWindow().findViewById( R.id.ui_alertdialog_sure_btn ).setOnClickListener( new View.OnClickListener(){

			public void onClick(View v) {
				myDialog.dismiss();
				if("draw".equals(actionType)){
					// The order cancel sends orderno with pushVar, while the reservation cancel
					// below posts it. On success, both show the server's head message and close
					// this page.
					AppRequest areq = requestAPI( "order.manage" );
					areq.pushVar( "action" , "cancel" );
					areq.pushVar( "orderno" , SystemResponseActivity.this.orderno );
					areq.request( new AppResponse.ListenerSucceed(){
						public void onSucceed(AppDataI dataObj) {
							tips( dataObj.getHead( "message" ) );
							SystemResponseActivity.this.getActivity().finish();
						}
					});
				}
				else if("return".equals(actionType)){
					AppRequest areq = requestAPI( "order.manage" );
					areq.pushVar( "action" , "cancelReserve" );
					areq.pushPost( "orderno", SystemResponseActivity.this.orderno );
					areq.request( new AppResponse.ListenerSucceed(){
						public void onSucceed(AppDataI dataObj) {
							tips( dataObj.getHead( "message" ) );
							SystemResponseActivity.this.getActivity().finish();
						}
					});	
				}
			}
		});
		
		TextView title = (TextView) myDialog.getWindow().findViewById(  R.id.ui_alertdialog_txt  );
		String topic = "" ;
		if("draw".equals(actionType))
		{
			topic = "是否确认取消当前订单？";
		}
		else if("return".equals(actionType))
		{
			topic = "是否确认取消当前预约？";
		}
		title.setText( topic );
	}
	
	// ===========初始化点击事件 end =========== //
	
	//================网络请求 start=================//
	private void initData(){
		AppRequest areq = requestAPI( "order.info" );
		areq.pushVar( "orderno", this.orderno );
		areq.request( new AppResponse.ListenerSucceed(){
			public void onSucceed(AppDataI dataObj) {
				actionType = UType.ActionType( dataObj );
				actionNum = UType.ActionNum( dataObj );
				
				// The labels are filled only at step 2; at any other step they keep whatever text
				// they already had.
				if( "draw".equals( actionType) && actionNum == 2){
					SystemResponseActivity.this.review_time_txt.setText( "预约时间:" + dataObj.getString( "draw_time" ));
					SystemResponseActivity.this.address_txt.setText( "交车地址:" + dataObj.getString( "draw_address" ));	
				}else if( "return".equals(actionType) && actionNum == 2){
					SystemResponseActivity.this.review_time_txt.setText( "预约时间:" + dataObj.getString( "return_time" ));
					SystemResponseActivity.this.address_txt.setText( "取车地址:" + dataObj.getString( "return_address" ));	
				}
				
				// Polling is started from inside the success callback, so it begins only after
				// this first load has returned.
				AppRepeatCheck.repeatCheck( - 1 , 5000 , getActivity() ); //重复请求
			}
		});
	}

	//================网络请求 end=================//


	@Override
	public boolean repeatDo() 
	{
		AppRequest areq = requestAPI( "order.info" );
		// Polls turn progress_display off, so the repeated 5000 ms refresh does not show progress
		// each time.
		areq.progress_display = false;
		areq.pushVar( "orderno", this.orderno );
		areq.request( new AppResponse.ListenerSucceed(){
			public void onSucceed(AppDataI dataObj) {
				actionType = UType.ActionType( dataObj );
				actionNum = UType.ActionNum( dataObj );
				initCancel();
				String now_tim_str = AppDateControl.getTim( dataObj.getHead( "time" ) );
				utilCommon.toInt( now_tim_str );
				
				// A fresh bundle carrying operation and orderno is built on every poll, so
				// FitDriverActivity gets this order if the jump below happens.
				ctl.bundle = new Bundle();
				ctl.bundle.putInt("operation", operation);
				ctl.bundle.putString( "orderno" , orderno );
				
				// 状态不是 0 或 2 时跳转到司机匹配页
				if( "draw".equals(actionType)){
					utilCommon.toInt( dataObj.getString( "draw_tim" ));
					if( actionNum != 0 && actionNum != 2 ){
						SystemResponseActivity.this.go( FitDriverActivity.class , true );
					}
				}else if( "return".equals(actionType)){
					utilCommon.toInt( dataObj.getString( "return_tim" ));	
					if( actionNum != 0 && actionNum != 2 ){
						SystemResponseActivity.this.go( FitDriverActivity.class , true );
					}
				}
				
			}
		});
		// Returns false on every call, whatever the response; the response arrives only through
		// the callback above.
		return false;
	}


	@Override
	public void repeatResult( boolean isSuccessed ) {}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling here, as well as in onStop and onDestroy, stops polling whenever the page
		// leaves the foreground. The next onResume starts it again through initData.
		AppRepeatCheck.cancel_repeat();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppRepeatCheck.cancel_repeat();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppRepeatCheck.cancel_repeat();
	}
}
