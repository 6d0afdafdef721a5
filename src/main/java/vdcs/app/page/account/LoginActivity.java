package vdcs.app.page.account;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import vdcs.app.AppActivity;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.AppUA;

/**
 * The login page: initID() names the layout and views, initView() finds them, setOnClick() binds
 * them; parse_submit() signs in (account.login) and then calls succeedHandle().
 */
public abstract class LoginActivity extends AppActivity {

	protected int id_layout, id_submit, id_account, id_password, id_register, id_forgot_password, id_dev_server,
			id_dev_server_test, id_dev_server_dev, id_dev_account;
	protected EditText txtAccount, txtPassword;
	protected Button btnSubmit, btnRegister, btnForgotPassword, btnDevAccount;
	protected RadioGroup radioDevServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initID();
		super.onCreate(savedInstanceState);
		initView();
		setOnClick();
	}

	@Override
	public int getLayoutID() {
		return id_layout;
	}

	protected abstract void initID();

	protected abstract void initView();

	protected abstract void setOnClick();

	/** Signs in with the account and password typed; sid, uid, avatar and account go to ua. */
	protected void parse_submit() {
		final String account = txtAccount.getText().toString().trim();
		String password = txtPassword.getText().toString().trim();
		if (account.equals("")) {
			tips("请输入账号");
			return;
		}
		if (password.equals("")) {
			tips("请输入密码");
			return;
		}
		AppRequest areq = requestAPI("account.login");
		areq.pushVar("account", account);
		String hashcode = AppUA.buildHashcode();
		areq.pushVar("password", AppUA.filterPassword(password, hashcode));
		areq.pushVar("hashcode", hashcode);
		areq.request(new AppResponse.ListenerSucceed() {

			@Override
			public void onSucceed(AppDataI dataObj) {
				ua.setSID(dataObj.get("sid"));
				ua.set("uid", dataObj.get("uid"));
				ua.setAvatar(dataObj.get("avatar"));
				ua.set("account", account);
				succeedHandle();
			}
		});
	}

	protected void succeedHandle() {
		go(succeedObject(), true);
	}

	/** The page to open after login: ua's login-back page name. */
	protected String succeedObject() {
		return ua.getLoginBack();
	}

	/** Keeps the development server chosen ("test", "dev", "" for production). */
	protected void serverSave(String server) {
		ua.set("server", server);
	}
}
