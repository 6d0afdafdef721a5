package vdcs.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.MessageDigest;

/** The user's values (session, account, avatar...), kept in SharedPreferences; an unset key reads "". */
public class AppUA {

	final SharedPreferences prefs;

	public AppUA(Context context) {
		prefs = context.getSharedPreferences("ua", Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return prefs.getString(key, "");
	}

	/** A null value removes the key. */
	public void set(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}

	public void setSID(String sid) {
		set("sid", sid);
	}

	public void setAvatar(String avatar) {
		set("avatar", avatar);
	}

	/** Where the login page goes when done: a page name, or "continue" to go back. */
	public void setLoginBack(String back) {
		set("loginback", back);
	}

	public String getLoginBack() {
		return get("loginback");
	}

	public String getUID() {
		return get("uid");
	}

	public static String buildHashcode() {
		return md5(String.valueOf(System.currentTimeMillis()));
	}

	/** The password as sent: md5(md5(password) + hashcode). */
	public static String filterPassword(String password, String hashcode) {
		return md5(md5(password) + hashcode);
	}

	static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
