/*
 * Adapts the library login screen to this app. It binds the app's layout and view IDs, shows a
 * remember-password checkbox, pre-fills stored credentials, and wires buttons to submit, register,
 * forgot-password and developer shortcuts. initID supplies the IDs that initView and setOnClick
 * read. When succeedHandle runs, it saves or clears the stored password, fetches "account.info"
 * into ua, and then either closes this screen or moves on to the success page. Emptying the
 * account field also empties the password field.
 */
package soltarex.app.page.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import soltarex.app.App;
import soltarex.app.R;
import soltarex.app.utils.UFullScreen;

import java.util.ArrayList;

import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

public class LoginActivity extends vdcs.app.page.account.LoginActivity {

    CheckBox rememberPwd_check;
    View systemBar, headbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // addNewView must run before initPwdDatas and initFullScreenBar, because both use the
        // checkbox, system bar and head bar views that it looks up.
        addNewView();
        initPwdDatas();
        initKeyBordControl();
        ctl.headbar.backDisplay(false);
        ctl.headbar.setTitle("小蜜停车");
        ctl.headbar.moreDisplay(false);
        ctl.headbar.setInfo("注册");
        ctl.headbar.infoClick(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                go("account.RegisterActivity");
            }
        });
        initFullScreenBar();
        initControl();
    }

    @Override
    protected void initView() {
        // These fields and the id_ values are inherited. The id_ values are set in initID, so
        // initID must have run before this method.
        txtAccount = (EditText) findViewById(id_account);
        txtPassword = (EditText) findViewById(id_password);
        btnSubmit = (Button) findViewById(id_submit);
        btnRegister = (Button) findViewById(id_register);
        btnForgotPassword = (Button) findViewById(id_forgot_password);

        radioDevServer = (RadioGroup) findViewById(id_dev_server);

        btnDevAccount = (Button) findViewById(id_dev_account);

        // Hides the developer server selector.
        ctl.display("dev_server", false);
    }

    private void initControl() {
        txtAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the account also clears the password, so a pre-filled password is not
                // left behind without its account.
                if (txtAccount.getText().toString().length() == 0) {
                    txtPassword.setText("");
                }
            }
        });
    }

    @Override
    protected void setOnClick() {
        if (btnSubmit != null) {
            btnSubmit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    parse_submit();
                }
            });
        }

        if (btnRegister != null) {
            btnRegister.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    go("register", true);
                }
            });
        }

        if (btnForgotPassword != null) {
            btnForgotPassword.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    go("account.ForgotPasswordActivity");
                }
            });
        }

        if (btnDevAccount != null) {
            btnDevAccount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    txtAccount.setText(AppCommon.getVar("test.account"));
                    txtPassword.setText(AppCommon.getVar("test.password"));
                }
            });
        }

        if (radioDevServer != null) {
            radioDevServer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // Any checked ID other than the test or dev buttons passes an empty string to
                    // serverSave.
                    String server = "";

                    if (checkedId == id_dev_server_test) {
                        server = "test";
                    } else if (checkedId == id_dev_server_dev) {
                        server = "dev";
                    }

                    serverSave(server);
                }
            });
        }
    }

    private void initKeyBordControl() {
    }

    private void addNewView() {
        rememberPwd_check = (CheckBox) findViewById(R.id.login_checkBox);
        rememberPwd_check.setVisibility(View.VISIBLE);
        systemBar = findViewById(R.id.account_login_systembar);
        headbar = findViewById(R.id.headbar);

    }

    /*
     * 全屏时调整状态栏与标题栏
     */
    private void initFullScreenBar() {
        ArrayList<View> list = new ArrayList<View>();
        list.add(systemBar);
        list.add(headbar);
        UFullScreen.initFullScreenBar(getActivity(), systemBar, list, 0);

    }

    /*
     * 初始化登录数据
     */
    private void initPwdDatas() {
        String rememberPwd = ua.get("password");
        // A non-empty stored password is the sign that remember was chosen. Only in that case are
        // the stored account and a checked box restored.
        if (!rememberPwd.equals("")) {
            txtPassword.setText(rememberPwd);
            txtAccount.setText(ua.get("account"));
            rememberPwd_check.setChecked(true);
        } else {
            txtPassword.setText("");
            txtAccount.setText(ua.get(""));
            rememberPwd_check.setChecked(false);
        }
    }

    private void setDatas() {
        // 记住登陆状态
        if (rememberPwd_check.isChecked()) {
            // The password is trimmed before it is stored, so leading and trailing spaces are
            // dropped. The account itself is not written here.
            String password = txtPassword.getText().toString().trim();
            ua.set("password", password);
        } else {
            ua.remove("password");
        }

        AppRequest areq = requestAPI("account.info");
        // The profile request runs without a progress display.
        areq.progress_display = false;
        areq.request(new AppResponse.ListenerSucceed() {

            @Override
            public void onSucceed(AppDataI obj) {

                String names = obj.getString("names");
                String avatar = obj.getString("avatar");
                String registertim = obj.getString("tim");
                String gender = obj.getString("gender");

                // An empty avatar from the server falls back to the app-level "ua.avatar" value.
                if (avatar.equals("")) {
                    avatar = App.getVar("ua.avatar");
                }

                ua.set("names", names);
                ua.set("gender", gender);
                ua.setAvatar(avatar);
                ua.set("loginstatus", "yes");
                ua.set("registertim", registertim);

                // The login-back target is read and then reset to "home", so a "continue" value
                // applies to one login only. "continue" just finishes this screen; any other value
                // navigates to succeedObject().
                String back = ua.getLoginBack();
                ua.setLoginBack("home");

                if (back.equals("continue")) {
                    getActivity().finish();

                } else {

                    go(succeedObject(), true);
                }

            }

        });
    }

    @Override
    protected void succeedHandle() {
        setDatas();
    }

    @Override
    protected void initID() {
        // Maps the inherited ID fields to this app's resources; the layout and views found in
        // initView come from these values.
        id_layout = R.layout.login;
        id_submit = R.id.btn_submit;
        id_account = R.id.etxt_account;
        id_password = R.id.etxt_password;
        id_register = R.id.btn_register;
        id_forgot_password = R.id.btn_forgot_password;

        id_dev_server = R.id.dev_server;
        id_dev_server_test = R.id.dev_server_test;
        id_dev_server_dev = R.id.dev_server_dev;

        id_dev_account = R.id.dev_account;
    }

}
