/*
 * Runs three start-up jobs at once: auto login, share text and start ad. Each job ends in exactly
 * one call to done(), which counts pending down from 3 and stops the service at 0. onStartCommand
 * starts the jobs only once per service instance, so later starts while they run do nothing. Auto
 * login writes its result into the user preferences, marks SingletonData and sends the login
 * broadcast; the other two jobs store what they receive.
 */
package com.brinetor.mobile.wom.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.brinetor.mobile.utils.AppInfo;
import com.brinetor.mobile.utils.HashAlgorithms;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MobileInfoUtils;
import com.brinetor.mobile.utils.ShareContentUtils;
import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.wom.LoginActivity;
import com.brinetor.mobile.wom.bean.comm.LoginReqBean;
import com.brinetor.mobile.wom.bean.comm.LoginResBean;
import com.brinetor.mobile.wom.bean.comm.NumReqBean;
import com.brinetor.mobile.wom.bean.comm.ShareMsgResBean;
import com.brinetor.mobile.wom.db.SingletonData;
import com.brinetor.mobile.wom.hb.HeartBeatUtil;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 启动时的数据初始化 (由首页启动):
 * 1. 有保存的账号密码且未退出登录时自动登录, 完成后置 mAutoLoginComplete 并发送登录状态广播;
 * 2. 分享文案 (/womthr/main_getShareMsg.cst) 写入 share_msg.txt, spwd 存为 "pwd_help_spwd";
 * 3. 返回广告 (/womthr/main_getStartAd.cst: duration, img1 下图, img2 上图, st 服务器时间) 下载到 adimg 目录,
 *    写 "ad_image_url" = {duration, flag1, flag2}, 服务器时间存为 "current_system_time"。
 * 三项都结束后自行停止。
 */
public class DataInitService extends Service {
	private static final String TAG = DataInitService.class.getSimpleName();
	public static final String SHARE_TAG = "/womthr/main_getShareMsg.cst";
	public static final String START_AD_TAG = "/womthr/main_getStartAd.cst";

	/**
	 * started blocks a second run of the jobs; pending counts the jobs that have not yet reported
	 * through done().
	 */
	private boolean started = false;
	private int pending = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!started) {
			started = true;
			// pending must be set before any job starts, because a job can finish at once:
			// autoLogin calls done() synchronously when no account is saved, and with pending
			// still 0 the service would stop early.
			pending = 3;
			autoLogin();
			loadShareMsg();
			loadStartAd();
		}
		return START_NOT_STICKY;
	}

	/**
	 * Synchronized because the ad job calls it from its own thread while the others call from
	 * network callbacks. Example: after login and share text report, pending is 1, and the ad
	 * thread's call brings it to 0 and stops the service.
	 */
	private synchronized void done() {
		pending--;
		if (pending <= 0) {
			stopSelf();
		}
	}

	/**
	 * Number sent with the share and ad requests: the saved phone number while logged in,
	 * otherwise an empty string.
	 */
	private String phone() {
		UserInfoSharedPreferences user = new UserInfoSharedPreferences(this);
		return user.isLogin() ? user.getPhoneNumber() : "";
	}

	// ---------------- 自动登录 ----------------
	private void autoLogin() {
		final UserInfoSharedPreferences user = new UserInfoSharedPreferences(this);
		final String phone = user.getPhoneNumber();
		final String passwd = user.getPasswd();
		// Without a saved number or password, or after an explicit log-out, the login flag is
		// cleared and the job reports as finished without sending a request.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(passwd) || user.isLoginOut()) {
			user.setIsLogin(false);
			autoLoginFinished();
			return;
		}
		LoginReqBean bean = new LoginReqBean();
		bean.setPhoneNum(phone);
		bean.setPasswd(passwd);
		bean.setOsVersion(MobileInfoUtils.getSysVersion());
		bean.setModel(MobileInfoUtils.getModel());
		bean.setOtherTools(MobileInfoUtils.getInstallAppsList(this));
		bean.setLoginType("1");
		// The token is the absolute FNV hash of the number followed by currentTime; it is kept in
		// aliasHashCode so that the same value can be saved after a successful login.
		String currentTime = StringUtils.timeMillisToString(0, "yyyyMMddHHmmss");
		final int aliasHashCode = Math.abs(HashAlgorithms.FNVHash1(phone + currentTime));
		bean.setToken(aliasHashCode + "");
		bean.setCurrentTime(currentTime);
		bean.setRunningTime(AppInfo.getAppElapsedTime(this) + "");
		bean.setIp(MobileInfoUtils.getIpAddress());
		bean.setIsRandomPasswd(1);
		HttpTools.addRequest(this, bean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				LoginResBean res = new LoginResBean(response);
				// On success the token, name and type from the answer replace the stored ones, the
				// login time is recorded and heartbeat collection starts; on failure only the
				// login flag is cleared.
				if (res.isSuccess()) {
					user.setToken(res.getToken());
					user.setUserName(res.getUserName());
					user.setType(res.getType());
					user.setIsLogin(true);
					user.setLoginTime(System.currentTimeMillis());
					SharedPreferencesUtil.putInt(DataInitService.this, "aliasHashCode", aliasHashCode);
					HeartBeatUtil.startCollectData(DataInitService.this);
				} else {
					MLog.d(TAG, "auto login failed: " + res.getMessage());
					user.setIsLogin(false);
				}
				autoLoginFinished();
			}

			@Override
			public void onErrorResponse(VolleyError error, int code) {
				user.setIsLogin(false);
				autoLoginFinished();
			}
		});
	}

	/**
	 * Marks auto login as complete in SingletonData and sends LOGIN_BROADCAST only to this app's
	 * package, so waiting screens can read the new state; it then reports the job as done.
	 */
	private void autoLoginFinished() {
		SingletonData.getInstance().mAutoLoginComplete = true;
		SingletonData.getInstance().loginStateChanged = true;
		Intent intent = new Intent(LoginActivity.LOGIN_BROADCAST);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		done();
	}

	// ---------------- 分享文案 ----------------
	private void loadShareMsg() {
		HttpTools.addRequest(this, new NumReqBean(SHARE_TAG, phone()), new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				ShareMsgResBean bean = new ShareMsgResBean(response);
				// The raw answer reaches ShareContentUtils only on success, and spwd is stored
				// only when it is non-empty, so an earlier value is otherwise kept.
				if (bean.isSuccess()) {
					new ShareContentUtils(DataInitService.this).update(response);
					if (!TextUtils.isEmpty(bean.getSpwd())) {
						SharedPreferencesUtil.putString(DataInitService.this, "pwd_help_spwd", bean.getSpwd());
					}
				}
				done();
			}

			@Override
			public void onErrorResponse(VolleyError error, int code) {
				done();
			}
		});
	}

	// ---------------- 返回广告 ----------------
	private void loadStartAd() {
		HttpTools.addRequest(this, new NumReqBean(START_AD_TAG, phone()), new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				final JSONObject json;
				try {
					json = new JSONObject(response);
				} catch (Exception e) {
					done();
					return;
				}
				// The server time is saved before the success check and falls back to the device
				// clock when st is missing.
				SharedPreferencesUtil.putLong(DataInitService.this, "current_system_time",
						json.optLong("st", System.currentTimeMillis()));
				if (!json.optBoolean("success")) {
					done();
					return;
				}
				// The downloads use blocking HttpURLConnection, so they run on a separate thread,
				// which calls done() after both images are written or skipped.
				new Thread(new Runnable() {
					@Override
					public void run() {
						saveAdImages(json);
						done();
					}
				}, "ad-image").start();
			}

			@Override
			public void onErrorResponse(VolleyError error, int code) {
				done();
			}
		});
	}

	/** 与 AdverActivity 读取的位置一致: <SD 卡>/<包名>/adimg/ad_img_01 (下), ad_img_02 (上) */
	private void saveAdImages(JSONObject json) {
		String img1 = json.optString("img1");
		String img2 = json.optString("img2");
		// If either image path is missing, the stored ad info is removed and nothing is
		// downloaded.
		if (TextUtils.isEmpty(img1) || TextUtils.isEmpty(img2)) {
			SharedPreferencesUtil.putString(this, "ad_image_url", null);
			return;
		}
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), AppInfo.getPackage(this) + "/adimg/");
		// Each flag records whether its file was downloaded, so a reader can tell which image is
		// usable; duration defaults to 3000 when absent.
		boolean flag1 = download(img1, new File(dir, "ad_img_01"));
		boolean flag2 = download(img2, new File(dir, "ad_img_02"));
		try {
			JSONObject info = new JSONObject();
			info.put("duration", json.optLong("duration", 3000));
			info.put("flag1", flag1);
			info.put("flag2", flag2);
			SharedPreferencesUtil.putString(this, "ad_image_url", info.toString());
		} catch (Exception e) {
			MLog.e(TAG, "ad info", e);
		}
	}

	private boolean download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			// Returns false without connecting when the storage check fails or the adimg directory
			// can neither be found nor created.
			if (!MobileInfoUtils.isSdcardEnable() || (!file.getParentFile().exists() && !file.getParentFile().mkdirs())) {
				return false;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				// Copies in 8 KB chunks; the inner finally closes both streams even when a read or
				// write fails.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			MLog.e(TAG, "download " + url, e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
