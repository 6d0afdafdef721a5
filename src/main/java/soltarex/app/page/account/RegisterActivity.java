/*
 * Drives a sign-up screen where the user enters a phone number, two passwords and a verification
 * code, sets an agreement toggle, and submits. The code button sends a two-step common.vcode
 * request and starts a one-second Timer. Its ticks are posted to a Handler, so the button label
 * counts down on the UI thread. The register button checks the toggle and that the passwords match
 * before calling account.register; on success it stores the credentials and opens the home page. A
 * clickable span in the agreement text opens ContractActivity, passing its settings through
 * ctl.bundle.
 */
package soltarex.app.page.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.page.common.ContractActivity;
import soltarex.app.utils.UFullScreen;

import java.util.Timer;
import java.util.TimerTask;

import vdcs.app.AppActivityi;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UITableBanner;

public class RegisterActivity extends AppActivityi {

    private EditText mPhoneNum;
    private EditText mPassWord;
    private EditText mPassWord2;
    private EditText mCode;
    private Button mBtCode;
    private Button mRegister;
    UITableBanner protocol_table;
    TextView protocol_txt;
    /**
     * Mirrors the agreement toggle and starts true to match the setPress call in initview;
     * registration is refused while it is false.
     */
    boolean isProtocol = true;

    /**
     * Created anew by each ChangeTime call, and cancelled when the countdown ends or the activity
     * is destroyed.
     */
    Timer timer;
    /**
     * Seconds left in the code-button countdown; each tick shows the value and then decrements it,
     * and it is restored to 60 once it reaches 0.
     */
    int countdown = 60;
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from being posted to the handler after the screen is
        // gone; timer is still null if the code button was never pressed.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initFullScreenBar() {
        View systemBar = $(R.id.account_register_systembar);
        UFullScreen.initSystemBar(getActivity(), systemBar);
    }

    private void initview() {
        ctl.headbar.setTitle("注册");
        mPhoneNum = (EditText) findViewById(R.id.etxt_phone_num);
        mPassWord = (EditText) findViewById(R.id.etxt_password);
        mPassWord2 = (EditText) findViewById(R.id.etxt2_password);
        mCode = (EditText)findViewById(R.id.etxt_code);
        mBtCode = (Button) findViewById(R.id.btn_code);
        mRegister = (Button) findViewById(R.id.btn_register);
        mBtCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling and greying the button before the request keeps a second countdown
                // from starting, and the handler re-enables the button when the count runs out.
                mBtCode.setClickable(false);
                mBtCode.setTextColor(getResources().getColor(R.color.txtcolor2));
                seevcode();
                ChangeTime();

            }
        });
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isProtocol) {
                    tips("请阅读并同意服务协议后再进行注册");
                }else {
                    // Inputs are trimmed, so surrounding spaces never affect the password match or
                    // the request; the code field below is sent untrimmed.
                    final String account = mPhoneNum.getText().toString().trim();
                    final String passwordnum = mPassWord.getText().toString().trim();
                    String password2 = mPassWord2.getText().toString().trim();
                    if (passwordnum.equals(password2)) {
                        AppRequest areq = requestAPI("account.register");
                        areq.pushVar("mobile",account);
                        areq.pushVar("password",passwordnum);
                        areq.pushVar("vcode",mCode.getText().toString());
                        areq.request(new AppResponse.ListenerJ() {
                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onSucceed(AppDataI dataObj) {
                                tips("注册成功！");
                                ua.set("account",account);
                                ua.set("password",passwordnum);
                                go("HomeActivity");
                                finish();
                            }

                            // Failures show the message header returned by the server, while
                            // onError above does nothing.
                            @Override
                            public void onFailed(AppDataI dataObj) {
                                tips(dataObj.getHead("message"));
                            }
                        });
                    }else {
                        tips("两次输入密码不一致");
                    }
                }

            }
        });
        protocol_table = (UITableBanner) $(R.id.register_protocol_table);
        // The table starts pressed, in step with isProtocol being true.
        protocol_table.setPress();
        protocol_table.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips both the table's look and isProtocol, so the two stay in sync.
                if (isProtocol) {
                    protocol_table.setNomal();
                    isProtocol = false;
                }else {
                    protocol_table.setPress();
                    isProtocol = true;
                }
            }
        });
        protocol_txt = (TextView) $(R.id.register_protocol_txt);
        initProtocol(protocol_txt);
    }

    /**
     * Asks the server for a code for the entered phone with module register. Only after that
     * succeeds does it send a second common.vcode request with action see. Success of the second
     * call does nothing, and a failure at either step shows the server's message.
     */
    private void seevcode(){
        AppRequest areq = requestAPI("common.vcode");
        areq.pushVar("mobile", mPhoneNum.getText().toString());
        areq.pushVar("module", "register");
        areq.request(new AppResponse.ListenerJ() {
            @Override
            public void onSucceed(AppDataI dataObj) {
                AppRequest areq1 = requestAPI("common.vcode");
                areq1.pushVar("mobile", mPhoneNum.getText().toString());
                areq1.pushVar("module", "register");
                areq1.pushVar("action","see");
                areq1.request(new AppResponse.ListenerJ() {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSucceed(AppDataI dataObj) {

                    }

                    @Override
                    public void onFailed(AppDataI dataObj) {
                        tips(dataObj.getHead("message"));
                    }
                });
            }

            @Override
            public void onFailed(AppDataI dataObj) {
                tips(dataObj.getHead("message"));
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Built as a field on the UI thread, so handleMessage runs there and may update mBtCode, which
     * the timer thread must not touch.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg){
            if(msg.what == 1){
                // Trace from 60: ticks show 60 down to 1 second and leave countdown at 0. The next
                // tick cancels the timer, restores the label, colour and clickability, and resets
                // countdown to 60 for the next press.
                if (countdown <= 0) {
                    countdown = 0;
                    timer.cancel();
                    mBtCode.setTextColor(getResources().getColor(R.color.m));
                    mBtCode.setText("获取验证码");
                    mBtCode.setClickable(true);
                    countdown = 60;
                } else {
                    // Post-decrement means the label shows the current value and the field drops
                    // by one afterwards.
                    mBtCode.setText(Integer.toString(countdown--) + "秒");
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Schedules a tick with no initial delay and then every 1000 ms; the TimerTask runs off the UI
     * thread, so it only posts message 1 to the handler.
     */
    private void ChangeTime(){
        timer = new Timer();
        TimerTask task = new TimerTask(){
            public void run(){
                Message message = new Message();
                message.what=1;
                handler.sendMessage(message);
            }
        };
        timer.schedule(task,0,1000);
    }


    public void initProtocol(TextView service_agreement) {
        SpannableString sp = new SpannableString("请阅读并同意《小蜜停车服务协议》");
                // Indices 6 to 16 cover the bracketed agreement title through the last character
                // of the 16-character string, so only that part is clickable; changing the text
                // means recomputing them.
                sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A fresh bundle in ctl carries the settings to ContractActivity, which reads
                // operation from it.
                ctl.bundle = new Bundle();
                ctl.bundle.putInt("operation", 0);
                ctl.bundle.putString("title","服务协议");
                ctl.bundle.putString("url","common/contract.html");
                go(ContractActivity.class);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.m));    //文本颜色
                ds.setUnderlineText(false);    // 去掉下划线;
            }
        }, 6, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        service_agreement.setText(sp);
        // LinkMovementMethod routes taps on the text to the ClickableSpan; without it, onClick
        // would never fire.
        service_agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
