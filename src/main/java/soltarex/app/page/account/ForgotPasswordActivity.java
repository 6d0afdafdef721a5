/*
 * Lets a user reset a password by phone: the code button asks the server for a "reset"
 * verification code and starts a countdown that keeps that button disabled for about 60 seconds,
 * and the confirm button sends the mobile number, new password and code to "account.reset". The
 * countdown runs on a Timer whose task posts messages to a main-thread Handler, and only that
 * Handler changes the button and the shared countdown field. The timer is cancelled on pause and
 * destroy and restarted on resume while a countdown is still in progress. On success the account
 * and password are stored in ua; on failure or error both are removed.
 */
package soltarex.app.page.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import soltarex.app.R;
import soltarex.app.utils.UFullScreen;

import java.util.Timer;
import java.util.TimerTask;

import vdcs.app.AppActivityi;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

/**
 * 修改界面
 */
@SuppressLint("HandlerLeak")
public class ForgotPasswordActivity extends AppActivityi {
	private EditText mPhoneNum;
	private EditText mPassWord;
	private EditText mCode;
	private Button mBtCode;
	private Button mRegister;
	/**
	 * Seconds left to show. The handler shows it and then decrements it, and puts it back to 60
	 * once it reaches 0, so the next code request starts again from 60.
	 */
	int countdown = 60;// 倒计时

	@Override
	public int getLayoutID() {
		return R.layout.register;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
		initFullScreenBar();

	}

	private void initFullScreenBar() {
		View systemBar = $(R.id.account_register_systembar);
		UFullScreen.initSystemBar(getActivity(), systemBar);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling only stops the ticks and leaves countdown unchanged, so onResume can carry on
		// from the same value.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 离开时停下的倒计时接着走完
		if (timer != null && !mBtCode.isClickable()) {
			// A new Timer is created here because a cancelled Timer cannot schedule tasks again.
			// The button being unclickable is the sign that a countdown was in progress.
			ChangeTime();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	private void initview() {
		mPhoneNum = (EditText) findViewById(R.id.etxt_phone_num);
		mPassWord = (EditText) findViewById(R.id.etxt_password);
		mCode = (EditText) findViewById(R.id.etxt_code);
		mBtCode = (Button) findViewById(R.id.btn_code);
		mRegister = (Button) findViewById(R.id.btn_register);
		mRegister.setText("确认");
		mPassWord.setHint("请输入新密码");
		mBtCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled before the request is sent, so repeated taps cannot send
				// several code requests during the countdown.
				mBtCode.setClickable(false);
				mBtCode.setBackgroundResource(R.drawable.shape_gray);
				seevcode();
				ChangeTime();
			}
		});

		// 确认按钮
		mRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String account = mPhoneNum.getText().toString();
				final String password = mPassWord.getText().toString();
				AppRequest areq = requestAPI("account.reset");
				areq.pushVar("mobile", account);
				areq.pushVar("password", password);
				// password2 is read from the same field as password, so the two values always
				// match.
				areq.pushVar("password2", mPassWord.getText().toString());
				areq.pushVar("vcode", mCode.getText().toString());
				areq.request(new AppResponse.ListenerJ() {

					@Override
					public void onError() {
						ua.remove("account");
						ua.remove("password");
					}

					@Override
					public void onSucceed(AppDataI obj) {
						tips("重置成功！");
						go("home");
						// The credentials are stored after navigating home but before this screen
						// finishes.
						ua.set("account", account);
						ua.set("password", password);
						finish();

					}

					@Override
					public void onFailed(AppDataI obj) {
						ua.remove("account");
						ua.remove("password");
						tips(obj.getHead("message"));
					}
				});
			}
		});
	}

	/* 重置密码 获取验证码 */
	private void seevcode() {
		final AppRequest areq = requestAPI("common.vcode");
		areq.pushVar("mobile", mPhoneNum.getText().toString());
		areq.pushVar("module", "reset");
		areq.request(new AppResponse.ListenerJ() {
			@Override
			public void onError() {

			}

			@Override
			public void onSucceed(AppDataI obj) {
				tips(obj.getHead("message") + "");
			}

			@Override
			public void onFailed(AppDataI obj) {
				tips(obj.getHead("message"));
			}
		});
	}

	Timer timer;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 同样必须重载handler中的回调函数
			if (msg.what == 1) {
				// Example: the first tick shows "60S" and leaves 59, and the tick that shows "1S"
				// leaves 0. The 61st tick, about 60 seconds in, takes this branch and restores the
				// button.
				if (countdown <= 0) {
					countdown = 0;
					timer.cancel();
					mBtCode.setBackgroundResource(R.drawable.account_register_vcode_shape);
					mBtCode.setText("获取验证码");
					mBtCode.setClickable(true);
					countdown = 60;
				} else {
					mBtCode.setText(Integer.toString((countdown--)) + "S");
				}
			}
			super.handleMessage(msg);
		}
	};

	/* 获取验证码倒计时 */
	private void ChangeTime() {
		// The field is replaced on each call. The TimerTask runs off the UI thread, so it only
		// posts a message with what 1 and leaves the view updates to the handler.
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 0, 1000);

	}

}
