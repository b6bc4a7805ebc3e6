/*
 * Reads the WeChat app id and secret from the application's manifest meta-data and returns them as
 * a WXBean, or null when no id is set.
 */
package com.umeng.share;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.share.bean.WXBean;

/**
 * 分享配置: 微信 app id 与密钥取自 manifest 的 meta-data "WX_APPID"、"WX_APPSECRET"。
 */
public class ShareHelper {
	public static final String META_WX_APPID = "WX_APPID";
	public static final String META_WX_APPSECRET = "WX_APPSECRET";

	/** 未配置时返回 null, 此时不注册微信分享 */
	public static WXBean getWxAppId(Activity activity) {
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta == null) {
				return null;
			}
			Object id = meta.get(META_WX_APPID);
			Object secret = meta.get(META_WX_APPSECRET);
			// Values are read as Object and turned into strings, so a numeric meta-data value also
			// works. A missing or empty id gives null, while a missing secret becomes an empty
			// string.
			if (id == null || TextUtils.isEmpty(id.toString())) {
				return null;
			}
			return new WXBean(id.toString(), secret == null ? "" : secret.toString());
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
