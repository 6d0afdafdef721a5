/*
 * Launcher that sends the user to the guide screen on first run and otherwise continues the
 * inherited version check. It also tries a silent login with stored credentials. initer reads the
 * account and password from ua. If both are non-empty, it calls account.login and then
 * account.info, stores the session and profile data, and opens HomeActivity. A missing credential
 * or a failed login goes to the page named by "relogin.start".
 */
package soltarex.app.page;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import soltarex.app.App;

import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.AppUA;
import vdcs.app.ui.UISystemBar;

public class LauncherActivity extends vdcs.app.page.LauncherActivity {
    String username = "";
    String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UISystemBar.setSystemBarTransparent(getActivity());
    }

    @Override
    public void checkVersion() {
        // When goGuide returns true, the inherited version check is skipped for this launch.
        if (!goGuide()) {
            super.checkVersion();
        }
    }

    // 导入引导页面
    public boolean goGuide() {
        boolean r = true;
        SharedPreferences sharedPreferences = getSharedPreferences(
                "launcher", Context.MODE_PRIVATE);
        // The key keeps this exact spelling; renaming it would show the guide again to users who
        // already passed it.
        String launched = sharedPreferences.getString("fristlaunch", "");
        // Any stored value other than "true", including the default empty string, counts as a
        // first launch.
        if (!launched.equals("true")) {
            go(GuideActivity.class, true);// 去引导页面
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("fristlaunch", "true");
            editor.commit();
        } else {
            r = false;
        }
        return r;
    }
    
    /**
     * {@inheritDoc}
     * 
     * 检测缓存文件中的用户信息，登录到应用
     */
    @Override
    protected void initer(){
		username = ua.get("account");
        password = ua.get("password");
        ua.setLoginBack("home");// 设置登录前返回title
		if (!"".equals(username) && !"".equals(password)) {
		    // A fresh hashcode is built for each attempt and sent alongside the filtered password;
		    // the plain password is never pushed.
		    String hashcode = AppUA.buildHashcode();
			String password_hash = AppUA.filterPassword(password, hashcode);
			AppRequest areq = requestAPI("account.login");
			areq.progress_display = false;
			areq.pushVar("account", username);
			areq.pushVar("password", password_hash);
			areq.pushVar("hashcode", hashcode);
			areq.request(new AppResponse.ListenerJ() {
				@Override
				public void onSucceed(AppDataI dataObj) {
					ua.setSID(dataObj.get("sid"));
                    ua.setAvatar(dataObj.get("avatar"));
                    ua.set("account", username);

                    // Runs only after login succeeds and the SID, avatar and account have been
                    // stored.
                    AppRequest areq = requestAPI("account.info");
                    areq.progress_display = false;
                    areq.request(new AppResponse.ListenerJ() {

                        @Override
                        public void onSucceed(AppDataI dataObj) {

                            final String names = dataObj.getString("names");
                            final String avatar = dataObj.getString("avatar");
                            // An empty avatar from account.info is replaced below by the app's
                            // "ua.avatar" value.
                            final String registertim = dataObj.getString("tim");

                            // 存储基本信息
                            ua.set("names", names);
                            // 存储头像
                            ua.setAvatar(avatar.equals("") ? App.getVar("ua.avatar") : avatar);
                            ua.set("loginstatus", "yes");
                            ua.set("registertim", registertim);
                            // 获取跳转页面
                            ua.setLoginBack("home");
                            go(HomeActivity.class, true);
                        }

                        // Login has already succeeded here, so a profile fetch that fails or
                        // errors still goes to HomeActivity.
                        @Override
                        public void onFailed(AppDataI dataObj) {
                            // 获取跳转页面
                            go(HomeActivity.class, true);
                        }

                        @Override
                        public void onError() {
                            // 获取跳转页面
                            go(HomeActivity.class, true);
                        }
                    });
				}

				@Override
				public void onFailed(AppDataI dataObj) {
					// A rejected login and a request error both send the user to the page class
					// configured under "relogin.start".
					go(AppCommon.getClass_Page(AppCommon.getValue("relogin.start")), true);
				}

				@Override
				public void onError() {
					go(AppCommon.getClass_Page(AppCommon.getValue("relogin.start")), true);
				}
			});
		}else{
			// Reached when either the stored account or the stored password is empty.
			go(AppCommon.getClass_Page(AppCommon.getValue("relogin.start")), true);
		}

    }
}
