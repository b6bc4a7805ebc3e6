/*
 * Wraps the private user_info preferences file, which holds the logged-in user's phone number,
 * password, token, name, type and login flags. Each instance looks the file up once in its
 * constructor; the static helpers build a throwaway instance on every call. String getters return
 * "" for an absent key and boolean getters return false.
 */
package com.brinetor.mobile.wom.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录用户信息。用户类型 type："1" 2G，"2" 3G，"3" 4G。
 */
public class UserInfoSharedPreferences {
	public static final String PREFS_NAME = "user_info";
	private static final String PHONE_NUMBER = "phoneNumber";
	private static final String PASSWD = "passwd";
	private static final String TOKEN = "token";
	private static final String USER_NAME = "userName";
	private static final String TYPE = "type";
	private static final String IS_LOGIN = "isLogin";
	private static final String IS_LOGIN_OUT = "isLoginOut";
	private static final String IS_AUTO_LOGIN = "isAutoLogin";
	private static final String LOGIN_TIME = "loginTime";

	/**
	 * Only the 2G and 4G codes have constants; is2GUser and is4GUser compare the stored type
	 * against them.
	 */
	public static final String TYPE_2G = "1";
	public static final String TYPE_4G = "3";

	private final SharedPreferences prefs;

	public UserInfoSharedPreferences(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getPhoneNumber(Context context) {
		return new UserInfoSharedPreferences(context).getPhoneNumber();
	}

	public static boolean isLogin(Context context) {
		return new UserInfoSharedPreferences(context).isLogin();
	}

	/**
	 * Every setter writes with commit, so the value is on disk before the setter returns.
	 */
	private void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	private void put(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public String getPhoneNumber() {
		return prefs.getString(PHONE_NUMBER, "");
	}

	public void setPhoneNumber(String phoneNumber) {
		put(PHONE_NUMBER, phoneNumber);
	}

	public String getPasswd() {
		return prefs.getString(PASSWD, "");
	}

	public void setPasswd(String passwd) {
		put(PASSWD, passwd);
	}

	public String getToken() {
		return prefs.getString(TOKEN, "");
	}

	public void setToken(String token) {
		put(TOKEN, token);
	}

	public String getUserName() {
		return prefs.getString(USER_NAME, "");
	}

	public void setUserName(String userName) {
		put(USER_NAME, userName);
	}

	public String getType() {
		return prefs.getString(TYPE, "");
	}

	public void setType(String type) {
		put(TYPE, type);
	}

	/**
	 * Both checks compare against the stored string, so an unset type, which reads as "", makes
	 * both of them false.
	 */
	public boolean is2GUser() {
		return TYPE_2G.equals(getType());
	}

	public boolean is4GUser() {
		return TYPE_4G.equals(getType());
	}

	public boolean isLogin() {
		return prefs.getBoolean(IS_LOGIN, false);
	}

	public void setIsLogin(boolean isLogin) {
		put(IS_LOGIN, isLogin);
	}

	/**
	 * isLoginOut is kept apart from isLogin: DataInitService skips auto login while it is true,
	 * even when a number and password are saved.
	 */
	public boolean isLoginOut() {
		return prefs.getBoolean(IS_LOGIN_OUT, false);
	}

	public void setIsLoginOut(boolean isLoginOut) {
		put(IS_LOGIN_OUT, isLoginOut);
	}

	public boolean isAutoLogin() {
		return prefs.getBoolean(IS_AUTO_LOGIN, false);
	}

	public void setIsAutoLogin(boolean isAutoLogin) {
		put(IS_AUTO_LOGIN, isAutoLogin);
	}

	public void setLoginTime(long loginTime) {
		prefs.edit().putLong(LOGIN_TIME, loginTime).commit();
	}
}
