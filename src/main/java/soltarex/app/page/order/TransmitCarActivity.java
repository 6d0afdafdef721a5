/*
 * Shows a completion page for one order and moves on to OrderDetailActivity, either when the
 * header's info button is tapped or when a timer fires. onCreate binds the header and views, reads
 * orderno from ctl.bundle, and builds the notice text, whose trailing agreement title opens
 * ContractActivity. onResume starts the timer; its task posts message 1 to the handler, so the
 * navigation runs on the thread the handler was created on. onPause and onDestroy cancel the
 * timer, so leaving the page stops the automatic jump.
 */
package soltarex.app.page.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.base.FullScreenActivity;
import soltarex.app.page.common.ContractActivity;
import soltarex.app.widget.textview.MyClickableSpan;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TransmitCarActivity extends FullScreenActivity {
	String orderno = "";
	View headbar , system_bg;
	TextView txt;
	ImageView img;
	
	Timer timer;
	Handler handler = new Handler(){

		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			// Only message code 1 navigates. It first rebuilds ctl.bundle with operation and
			// orderno so OrderDetailActivity receives this order, the same way the header button
			// does.
			if(msg.what == 1){
				ctl.bundle = new Bundle();
				ctl.bundle.putInt("operation", operation);
				ctl.bundle.putString( "orderno" , orderno );
				go(OrderDetailActivity.class,true);
			}
			super.handleMessage(msg);
		};
	};
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initView runs before initBundle, but its click listener reads orderno only when tapped,
		// by which time initBundle has set it.
		initView();
		initBundle();
		
		initSPText();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		autoJump();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(timer != null){
			timer.cancel();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer != null){
			timer.cancel();
		}
	}
	
	//================初始化赋值=================//
	public void initView(){
		ctl.headbar.setTitle( "交车完成" );
		ctl.headbar.setInfo( "订单详情" );
		ctl.headbar.infoClick( new View.OnClickListener(){
			public void onClick(View v) {
				ctl.bundle = new Bundle();
				ctl.bundle.putInt("operation", operation);
				ctl.bundle.putString( "orderno" , orderno );
				go(OrderDetailActivity.class,true);
			}
		});
		
		this.txt = ( TextView ) this.$( R.id.order_transmitcar_txt );
		this.img = ( ImageView ) this.$( R.id.order_transmitcar_img );
	}
	
	public void initBundle(){
		// Only a missing bundle closes the page. A bundle without orderno leaves orderno null, and
		// null is passed on to the detail page.
		if(ctl.bundle != null){
			this.orderno = ctl.bundle.getString( "orderno" );
		}else{
			this.finish();
		}
	}
	
	public void initSPText(){
		SpannableString sp = new SpannableString("交车完成，如果您的爱车内有贵重物品，请妥善安置，以防带来不必要的财产纠纷，如有疑问，请查看《服务协议》");
		final MyClickableSpan myClickableSpan = new MyClickableSpan(){

			
			public void onClick(View widget) {
				ctl.bundle = new Bundle();
				ctl.bundle.putInt("operation", operation);
				ctl.bundle.putString("title", "服务协议");
				ctl.bundle.putString("url", "common/contract.html");
				go(ContractActivity.class);
			}
			
		};
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(getResources().getColor(R.color.m));
		myClickableSpan.updateDrawState(textPaint);
		// 末尾的《服务协议》可点击
		sp.setSpan(myClickableSpan, sp.length() - 6, sp.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.txt.setText( sp );
        // LinkMovementMethod makes the TextView pass taps to the clickable span; without it
        // onClick never fires.
        this.txt.setMovementMethod(LinkMovementMethod.getInstance());
	}
	//================业务处理 start=================//
	// 每 5 秒通知 handler 跳转到订单详情
	private void autoJump(){
		// A new Timer is made on each resume. The one from the previous resume was already
		// cancelled in onPause, so only one timer is running at a time.
		timer = new Timer();
		TimerTask task = new TimerTask() {
			
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}; 
		// The first message comes after 5000 ms, then one every 5000 ms until the timer is
		// cancelled.
		timer.schedule(task, 5000, 5000);
	}
	//================业务处理 end=================//
	@Override
	public int getLayoutID() {
		return R.layout.order_transmitcar;
	}

	@Override
	public ArrayList<View> setChangeColorViewList() {
		this.headbar = ( View ) this.$( R.id.headbar );
		this.system_bg = ( View ) this.$( R.id.order_transmitcar_sysyem_bg );
		ArrayList<View> list = new ArrayList<View>();
		list.add(headbar);
		list.add(system_bg);
		return list;
	}

	@Override
	public int setSystemBar() {
		return R.id.order_transmitcar_sysyem_bg;
	}

}
