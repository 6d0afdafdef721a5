/*
 * Lets the user change the password by entering the old password, the new one twice and an SMS
 * code. The code button requests a code for the number from ua.get("account") and starts a
 * 60-second countdown: a Timer thread posts a message each second to a Handler, which updates the
 * button on the UI thread and re-enables it at zero. A row click flips isnomal, and changestatus
 * switches all three password fields between hidden and visible. The header's info action sends
 * account.reset and, on success, passes the new password to ua.set and closes the page.
 */
package soltarex.app.page.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import soltarex.app.R;
import soltarex.app.utils.UFullScreen;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import vdcs.app.AppActivity;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

public class PasswordActivity extends AppActivity implements View.OnClickListener {
    View systemBar,headbar;
	EditText passEditText, newpassEditText, newpassEditText2,code_edt;
    LinearLayout linepassword,mRl;
    Button changepwbutton,code_btn;
    /**
     * true means the passwords are hidden; the rl_change_pw click flips it.
     */
    boolean isnomal = true;
    int operation = 0;
    Timer timer;
    /**
     * Shown on the button as seconds left; reset to 60 when the countdown ends.
     */
    int countdown = 60;
    /**
     * The Timer runs on its own thread, so view changes go through this Handler instead of being
     * made directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Trace: the first tick shows "60S" and leaves 59, ..., a tick shows "1S" and
                // leaves 0, and the next tick cancels the timer, restores the button and resets
                // countdown to 60.
                if (countdown <= 0) {
                    countdown = 0;
                    timer.cancel();
                    code_btn.setBackgroundResource(R.drawable.account_register_vcode_shape);
                    code_btn.setText("获取验证码");
                    code_btn.setClickable(true);
                    countdown=60;
                } else {
                    code_btn.setText(Integer.toString(countdown--) + "S");
                }
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initFullScreenBar();
    }

    @Override
    public int getLayoutID() {
        return R.layout.account_password;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the ticks from posting to the handler after the page is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initViews() {
        ctl.headbar.setTitle("修改密码");
        ctl.headbar.backDisplay(true);
        ctl.headbar.backBind();
        // The header's info action acts as the submit button; its click arrives in onClick as
        // headbar_info.
        ctl.headbar.setInfo("完成");
        ctl.headbar.infoClick(this);
        code_edt = (EditText) findViewById(R.id.account_password_code_edt);
        code_btn = (Button) findViewById(R.id.account_password_code_btn);
        passEditText = (EditText) findViewById(R.id.edit_nowpass);
        newpassEditText = (EditText) findViewById(R.id.edit_newpass);
        newpassEditText2 = (EditText) findViewById(R.id.edit_newpass2);
        linepassword = (LinearLayout) findViewById(R.id.la_modifyp);

        changepwbutton = (Button) findViewById(R.id.changepwbutton);
        mRl = (LinearLayout) findViewById(R.id.rl_change_pw);
        mRl.setOnClickListener(this);
        
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit in any of the three password fields reapplies the current visibility
                // and moves the caret to the end.
                changestatus();
            }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
        };
        
        code_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The button is made unclickable before the countdown starts, so a second tap
				// cannot start another timer while one is running.
				code_btn.setClickable(false);
				code_btn.setBackgroundResource(R.drawable.shape_gray);
				getvcode();
				ChangeTime();
			}
        });
        
        passEditText.addTextChangedListener(watcher);
        newpassEditText.addTextChangedListener(watcher);
        newpassEditText2.addTextChangedListener(watcher);
        systemBar = $(R.id.account_passwork_systembar);
        headbar = $(R.id.headbar);

    }
    private void initFullScreenBar(){
		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		list.add(headbar);
		UFullScreen.initFullScreenBar(getActivity(), systemBar, list, operation);
	}

    private void changestatus() {
        // 密码可见性转换
        Editable etable = passEditText.getText();
        // Each field's caret is put at the end before its input type is changed.
        Selection.setSelection(etable, etable.length());

        Editable etable1 = newpassEditText.getText();
        Selection.setSelection(etable1, etable1.length());

        Editable etable2 = newpassEditText2.getText();
        Selection.setSelection(etable2, etable2.length());
        if (!isnomal) {
            // 可见的密码
            passEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            newpassEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            newpassEditText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            // 隐藏的密码
            passEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            newpassEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            newpassEditText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_change_pw:
                // The row toggles the eye icon and isnomal together, then reapplies visibility to
                // all three fields.
                if (isnomal) {
                    changepwbutton.setBackgroundResource(R.drawable.pwpress);
                    isnomal = false;
                } else {
                    changepwbutton.setBackgroundResource(R.drawable.pwnomal);
                    isnomal = true;
                }
                changestatus();
                break;
            case R.id.headbar_info:
            	final String password = passEditText.getText().toString(); 
                String newpassword = newpassEditText.getText().toString(); 
                String newpassword2 = newpassEditText2.getText().toString();
                // Only the three password fields are checked for emptiness; the code field is sent
                // as typed.
                if("".equals(password)||"".equals(newpassword)||"".equals(newpassword2)){
                	tips("请完整信息");
                	return;
                }
                AppRequest areq = requestAPI("account.reset");
                areq.pushVar("oldpassword",passEditText.getText().toString());
                // The mobile sent is the account value from ua, the same number getvcode uses.
                areq.pushVar("mobile", ua.get("account"));
                areq.pushVar("password", newpassEditText.getText().toString());
                areq.pushVar("password2", newpassEditText2.getText().toString());
                areq.pushVar("vcode", code_edt.getText().toString());
                areq.request(new AppResponse.ListenerJ(){
					@Override
					public void onError() {}
					@Override
					public void onSucceed(AppDataI dataObj) {
                        tips("重置成功！");
                        // The new password is passed to ua.set only after the server reports
                        // success.
                        ua.set("password",newpassword);
                        finish();
                    }
					@Override
					public void onFailed(AppDataI dataObj) {
						// On failure the server's message header is shown and the page stays open;
						// onError does nothing.
						tips(dataObj.getHead("message"));
					}
                });
                break;
            default:
                break;
        }
    }
    private void getvcode(){
    	AppRequest areq = requestAPI("common.vcode");
    	areq.pushVar("mobile", ua.get("account"));
    	// module "reset" is sent with the number from ua.get("account"), and either outcome shows
    	// the server's message header.
    	areq.pushVar("module", "reset");
    	areq.request(new AppResponse.ListenerJ(){
			@Override
			public void onSucceed(AppDataI dataObj) {
				tips(dataObj.getHead("message"));
			}
			@Override
			public void onFailed(AppDataI dataObj) {
				tips(dataObj.getHead("message"));
			}
			@Override
			public void onError() {}
    	});
    }
    private void ChangeTime() {
        // A new Timer replaces the field each time, and onDestroy cancels whichever one is
        // current.
        timer = new Timer();
        // 每秒发送一次消息，由 handler 更新倒计时
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // The first tick fires at once and the rest come every 1000 ms, so "60S" appears as soon
        // as the button is tapped.
        timer.schedule(task, 0, 1000);
    }

}
